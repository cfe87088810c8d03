/*
 * Every method checks DEBUG first and forwards to the android.util.Log call of the same level.
 * Null tags and messages are turned into the text "null" by the two private helpers.
 */
package com.renrelin.frame.utils;

import android.util.Log;

/**
 * 日志工具类，对android.util.Log的封装
 * 
 * 所有日志经由此类输出，DEBUG为false时不输出任何日志。
 */
public class LogUtil {

	/**
	 * 是否输出日志
	 */
	public static boolean DEBUG = true;

	private LogUtil() {
	}

	/**
	 * android.util.Log refuses a null message, so null is printed as the text "null".
	 */
	private static String msg(String msg) {
		return msg == null ? "null" : msg;
	}

	private static String tag(String tag) {
		// Same rule as msg: a null tag is printed as "null".
		return tag == null ? "null" : tag;
	}

	public static void e(String tag, String msg) {
		if (DEBUG) {
			Log.e(tag(tag), msg(msg));
		}
	}

	public static void d(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag(tag), msg(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (DEBUG) {
			Log.i(tag(tag), msg(msg));
		}
	}

	public static void w(String tag, String msg) {
		if (DEBUG) {
			Log.w(tag(tag), msg(msg));
		}
	}

	/**
	 * 输出异常信息及堆栈
	 */
	public static void w(String tag, Throwable tr) {
		if (DEBUG) {
			// The exception and its stack trace form the whole entry; no separate message is
			// logged.
			Log.w(tag(tag), tr);
		}
	}

	public static void w(String tag, String msg, Throwable tr) {
		if (DEBUG) {
			Log.w(tag(tag), msg(msg), tr);
		}
	}
}
