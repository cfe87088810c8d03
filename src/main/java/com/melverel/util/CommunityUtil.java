/*
 * Holds small static helpers: a factory for ApplicationSetting, a name check, and a cleanup step
 * that turns null, empty or "null" array text into "[]" before ApplicationSetting wraps it.
 */
package com.melverel.util;

import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommunityUtil {
	
	public static ApplicationSetting getSetting(Context mContext) {
		return new ApplicationSetting(mContext);
	}
	public static String getCommunity(Context mContext) {
		return "";
	}
	/**
	 * The pattern must match the whole string, so the empty string passes and anything over 50
	 * characters fails.
	 */
	private static final String regex = "[\u4e00-\u9fa5_a-zA-Z_]{0,50}"; // 表示包含0到50个英文字母大小写/汉字
	public static boolean IsName(String value) {
		return match(regex, value);
	}
	private static boolean match(String regex, String str) {
		// The pattern is compiled anew on every call.
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(str);
		return matcher.matches();
	}
	/**
	 * For example, getString("null") returns "[]", while "[{...}]" is returned unchanged.
	 */
	public static String getString(String value){
		if (value==null) {
			value = "[]";
		} else if (value.equals("")) {
			value = "[]";
		} else if (value.equals("null")) {
			value = "[]";
		}
		return value;
	}
}
