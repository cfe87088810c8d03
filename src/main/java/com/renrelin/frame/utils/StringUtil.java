/*
 * Static helpers for text: blank checks, numeric parsing with 0 as the fallback, decimal-exact
 * rounding and addition through BigDecimal, a lowercase hex MD5 digest, and regex checks for phone
 * numbers and e-mail addresses. The parse and validation methods call isEmpty first, so null and
 * blank input never reach the parsers or matchers. The patterns are compiled once and shared.
 */
package com.renrelin.frame.utils;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.util.regex.Pattern;

/**
 * 字符串工具类
 * 
 * 数字转换方法不抛出异常：null、空串或无法解析的文本返回0。
 */
public class StringUtil {

	private static final String TAG = "StringUtil";

	/**
	 * 大陆手机号11位且以1开头；海外号码6-20位数字，可带前缀"+"
	 */
	private static final Pattern MOBILE = Pattern.compile("^(1\\d{10}|\\+?\\d{6,20})$");

	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	private StringUtil() {
	}

	/**
	 * 是否为空：null、长度为0或只含空白返回true。文本"null"不算空。
	 */
	public static boolean isEmpty(String str) {
		// Trimming makes "   " empty, while "0" and "null" are not.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 转换为int。"12.8"这样的小数取整数部分12，无法转换返回0。
	 */
	public static int toInt(String str) {
		if (isEmpty(str)) {
			return 0;
		}
		String s = str.trim();
		try {
			// Integer.parseInt is tried first; the double path takes decimals and out-of-range
			// values.
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			try {
				// The cast truncates toward zero and saturates: "-12.8" gives -12, and
				// "3000000000" gives Integer.MAX_VALUE.
				return (int) Double.parseDouble(s);
			} catch (NumberFormatException e2) {
				LogUtil.d(TAG, "toInt:" + str);
				return 0;
			}
		}
	}

	/**
	 * 转换为double，无法转换返回0
	 */
	public static double toDouble(String str) {
		if (isEmpty(str)) {
			return 0;
		}
		try {
			return Double.parseDouble(str.trim());
		} catch (NumberFormatException e) {
			LogUtil.d(TAG, "toDouble:" + str);
			return 0;
		}
	}

	/**
	 * 转换为float，无法转换返回0
	 */
	public static float toFloat(String str) {
		if (isEmpty(str)) {
			return 0;
		}
		try {
			return Float.parseFloat(str.trim());
		} catch (NumberFormatException e) {
			LogUtil.d(TAG, "toFloat:" + str);
			return 0;
		}
	}

	/**
	 * 四舍五入保留scale位小数，例如round(37.456, 2)为37.46。
	 * 按十进制计算，0.1+0.2这样的二进制误差不会带入结果。
	 */
	public static double round(double value, int scale) {
		// Going through Double.toString keeps the printed digits: round(2.675, 2) gives 2.68,
		// while new BigDecimal(2.675) would hold 2.67499... and give 2.67.
		return new BigDecimal(Double.toString(value)).setScale(scale,
				BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * 精确加法：add(0.1, 0.2)为0.3，而不是0.30000000000000004
	 */
	public static double add(double v1, double v2) {
		BigDecimal b1 = new BigDecimal(Double.toString(v1));
		BigDecimal b2 = new BigDecimal(Double.toString(v2));
		return b1.add(b2).doubleValue();
	}

	/**
	 * 32位小写十六进制MD5，按UTF-8编码计算。
	 */
	public static String getMD5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			// A null str throws inside the try and ends in the "" fallback below.
			byte[] bytes = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking turns the signed byte into 0–255, so -1 becomes ff instead of ffffffff.
				int v = b & 0xff;
				if (v < 16) {
					// Pads a leading zero, so the value 10 prints as "0a" and the result is always
					// 32 characters.
					sb.append('0');
				}
				sb.append(Integer.toHexString(v));
			}
			return sb.toString();
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage());
			return "";
		}
	}

	/**
	 * 验证手机号：大陆手机号11位以1开头，海外号码6-20位数字
	 */
	public static boolean Mobile(String str) {
		if (isEmpty(str)) {
			return false;
		}
		// Surrounding spaces are trimmed before matching, so " +123456 " passes the 6-20 digit
		// branch.
		return MOBILE.matcher(str.trim()).matches();
	}

	/**
	 * 验证邮箱格式
	 */
	public static boolean Email(String str) {
		if (isEmpty(str)) {
			return false;
		}
		// The address must end in a dot and at least two letters, so "a@b" fails.
		return EMAIL.matcher(str.trim()).matches();
	}
}
