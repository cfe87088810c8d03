/*
 * Shows toasts through two cached Toast objects, one for short and one for long duration. Each
 * show call creates its toast once from the application context and afterwards only replaces the
 * text, so rapid calls update the visible toast instead of queueing new ones. HttpToast maps an
 * error code and a duration flag onto these calls.
 */
package com.melverel.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast工具类
 */
public class ToastUtils {

	/**
	 * Shared by both showShort overloads, so a string message and a resource message replace each
	 * other.
	 */
	private static Toast toast_short;
	private static Toast toast_long;

	/**
	 * 对外公开的显示短时间Toast的方法
	 * 
	 * @param context
	 *            Context对象
	 * @param msg
	 *            显示的消息
	 */
	public static void showShort(Context context, String msg) {
		if (toast_short == null) {
			toast_short = Toast.makeText(context.getApplicationContext(), msg,
					Toast.LENGTH_SHORT);
		} else {
			toast_short.setText(msg);
		}
		toast_short.show();
	}

	public static void showShort(Context context, int msg) {
		if (toast_short == null) {
			// The int is a string resource id, resolved through the caller's context on every
			// call.
			toast_short = Toast.makeText(context.getApplicationContext(),
					context.getResources().getString(msg), Toast.LENGTH_SHORT);
		} else {
			toast_short.setText(context.getResources().getString(msg));
		}
		toast_short.show();

	}

	/**
	 * 对外公开的显示长时间Toast的方法
	 * 
	 * @param context
	 *            Context对象
	 * @param msg
	 *            显示的消息
	 */
	public static void showLong(Context context, String msg) {
		if (toast_long == null) {
			toast_long = Toast.makeText(context.getApplicationContext(), msg,
					Toast.LENGTH_LONG);
		} else {
			toast_long.setText(msg);
		}
		toast_long.show();
	}

	public static void showLong(Context context, int msg) {
		if (toast_long == null) {
			toast_long = Toast.makeText(context.getApplicationContext(),
					context.getResources().getString(msg), Toast.LENGTH_LONG);
		} else {
			toast_long.setText(context.getResources().getString(msg));
		}
		toast_long.show();

	}

	/**
	 * 根据HTTP错误码显示提示，duration为1时显示长Toast，否则显示短Toast
	 */
	public static void HttpToast(int errorCode, Context mContext, int duration) {
		// 400, 401, 403, 404 and 500 all show the same request-failed text, and any other code,
		// including 0 or negative ones, shows the network-unavailable text. A duration of 1
		// selects showLong and any other value selects showShort.
		switch (errorCode) {
		case 400:
			if (duration == 1) {
				ToastUtils.showLong(mContext, "请求失败");
			} else {
				ToastUtils.showShort(mContext, "请求失败");
			}
			break;
		case 401:
			if (duration == 1) {
				ToastUtils.showLong(mContext, "请求失败");

			} else {
				ToastUtils.showShort(mContext, "请求失败");
			}
			break;
		case 403:
			if (duration == 1) {
				ToastUtils.showLong(mContext, "请求失败");

			} else {
				ToastUtils.showShort(mContext, "请求失败");
			}
			break;
		case 404:
			if (duration == 1) {
				ToastUtils.showLong(mContext, "请求失败");

			} else {
				ToastUtils.showShort(mContext, "请求失败");
			}

			break;
		case 500:
			if (duration == 1) {
				ToastUtils.showLong(mContext, "请求失败");

			} else {
				ToastUtils.showShort(mContext, "请求失败");
			}

			break;
		default:
			if (duration == 1) {
				ToastUtils.showLong(mContext, "当前网络不可用，请稍后重试");

			} else {
				ToastUtils.showShort(mContext, "当前网络不可用，请稍后重试");
			}

			break;

		}

	}

}
