package com.melverel.util;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

/**
 * 格式校验与格式化工具：手机号、数字、MD5、金额两位小数。
 */
public class MatcherUtil {

	/** 大陆手机号：1 开头，第二位 3-9，共 11 位数字 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	/** 只含数字（至少一位） */
	private static final Pattern NUMERIC = Pattern.compile("^[0-9]+$");

	/**
	 * 是否为大陆手机号。Spaces around the number are ignored; empty text, a landline or a
	 * number with a country code are not accepted.
	 */
	public static boolean isMobileNO(String mobiles) {
		return MOBILE.matcher(mobiles.trim()).matches();
	}

	/**
	 * 是否全部由数字组成，例如 "123"。Empty text, a sign or a decimal point give false.
	 */
	public static boolean isNumeric(String str) {
		return NUMERIC.matcher(str).matches();
	}

	/**
	 * 32 位小写十六进制的 MD5（UTF-8）。Empty text gives "", so a login with no password
	 * is still seen as empty after hashing.
	 */
	public static String getMD5(String str) {
		if (str.length() == 0) {
			return "";
		}
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				int v = b & 0xff;
				if (v < 16) {
					sb.append('0');
				}
				sb.append(Integer.toHexString(v));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 金额文字保留两位小数（四舍五入），例如 "5" 得 "5.00"，"12.345" 得 "12.35"。
	 */
	public static String getTwoFroDouble(String money) {
		return new BigDecimal(money.trim()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/**
	 * 金额保留两位小数（四舍五入），例如 1.5 得 "1.50"。
	 * The double is read through its shortest decimal text, so 0.125 gives "0.13".
	 */
	public static String ratioTransform2(double money) {
		return BigDecimal.valueOf(money).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/**
	 * 把 oldStr 换成 newStr 并在末尾加上 end，例如 ("2016-05", "-", "年", "月") 得 "2016年05月"。
	 */
	public static String StringReplace(String str, String oldStr, String newStr, String end) {
		return str.replace(oldStr, newStr) + end;
	}
}
