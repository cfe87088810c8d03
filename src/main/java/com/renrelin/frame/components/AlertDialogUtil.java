/*
 * Static helper that builds and shows an alert dialog with a title, a message and a single confirm
 * button that only dismisses it.
 */
package com.renrelin.frame.components;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 提示对话框工具类
 */
public class AlertDialogUtil {

	private AlertDialogUtil() {
	}

	/**
	 * 显示只有"确定"按钮的提示对话框，点击确定关闭
	 * 
	 * @param title
	 *            标题，如"温馨提示"
	 * @param message
	 *            提示内容
	 * @return 显示的对话框；context是已关闭的页面时不显示，返回null
	 */
	public static AlertDialog showDialog(Context context, String title, String message) {
		// An Activity that is finishing gets no dialog, so callers must handle a null return;
		// contexts that are not an Activity always go ahead.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return null;
		}
		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title)
				.setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.show();
		return dialog;
	}
}
