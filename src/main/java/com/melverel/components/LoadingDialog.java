/*
 * An indeterminate progress dialog, centred in its window, that the user cannot cancel and that
 * shows the dialog_wait layout each time it appears.
 */
package com.melverel.components;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;

import com.melverel.R;

/**
 * 加载框
 */
public class LoadingDialog extends ProgressDialog {

	/**
	 * 设置ProgressDialog的各种属性
	 */
	public LoadingDialog(Context context) {
		super(context);
		setIndeterminate(true); //设置为不确定显示
		// Back presses do not close the dialog, so the caller must dismiss it.
		setCancelable(false); //设置不可以关闭
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.CENTER); //设置内容位置
	}

	/**
	 * 显示ProgressDialog
	 */
	@Override
	public void show() {
		super.show();
		// Called after super.show(), so this layout replaces the content ProgressDialog builds
		// when it is first shown.
		setContentView(R.layout.dialog_wait); //设置内容
	}

}
