/*
 * Static helpers that create, configure and show progress dialogs. One shows an indeterminate
 * spinner and the other a horizontal bar the caller drives. A dismiss helper tolerates null,
 * hidden or failing dialogs. Both show methods stop outside touches from closing the dialog.
 */
package com.renrelin.frame.components;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.renrelin.frame.utils.LogUtil;

/**
 * 等待对话框工具类
 */
public class DialogUtil {

	private static final String TAG = "DialogUtil";

	private DialogUtil() {
	}

	/**
	 * 显示转圈的等待对话框
	 * 
	 * @param title
	 *            标题
	 * @param message
	 *            提示内容
	 * @return 已显示的对话框
	 */
	public static ProgressDialog showDialog(Context context, String title, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setTitle(title);
		dialog.setMessage(message);
		// Indeterminate mode keeps the spinner turning without any progress value.
		dialog.setIndeterminate(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}

	/**
	 * 显示水平进度条对话框，进度由调用方通过setMax和setProgress设置
	 * 
	 * @return 已显示的对话框
	 */
	public static ProgressDialog showHoriDialog(Context context, String title, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setTitle(title);
		dialog.setMessage(message);
		// Determinate mode makes the bar follow setProgress measured against setMax.
		dialog.setIndeterminate(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}

	/**
	 * 关闭对话框，对话框为null或未显示时不做任何事
	 */
	public static void dismiss(Dialog dialog) {
		// Checking isShowing first makes repeated dismiss calls do nothing.
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				// 所属页面已关闭时dismiss会出错
				LogUtil.w(TAG, e);
			}
		}
	}
}
