/*
 * Builds, without showing it, a small loading dialog in code. It is a rounded dark panel holding
 * either a spinning image or a system ProgressBar, with an optional line of white text below.
 */
package com.pelvenor.demo;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 地区选择用到的小工具
 */
public class Util {

	/**
	 * 得到一个“加载中”对话框（未显示）：转动的图标加一行文字，深色圆角底。
	 *
	 * @param context
	 * @param msg
	 *            提示文字，为空时只显示图标
	 * @param cancelable
	 *            返回键能否关闭
	 * @param imageRes
	 *            转动的图片资源，0 时用系统的圆形进度条
	 * @return 对话框
	 */
	public static Dialog createLoadingDialog(Context context, String msg, boolean cancelable, int imageRes) {
		Dialog dialog = new Dialog(context);
		// This has to precede setContentView, because window features are fixed once content is
		// set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		int padding = dp(context, 20);
		layout.setPadding(padding, padding, padding, padding);
		layout.setMinimumWidth(dp(context, 120));
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xCC000000);
		bg.setCornerRadius(dp(context, 8));
		layout.setBackgroundDrawable(bg);

		View icon;
		if (imageRes != 0) {
			ImageView image = new ImageView(context);
			image.setImageResource(imageRes);
			// Turns about the image's own centre, one full turn per 1000 ms, repeating forever, at
			// constant speed because of the linear interpolator.
			RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			rotate.setDuration(1000);
			rotate.setRepeatCount(Animation.INFINITE);
			rotate.setInterpolator(new LinearInterpolator());
			image.startAnimation(rotate);
			icon = image;
		} else {
			icon = new ProgressBar(context);
		}
		// The icon is a fixed 40 dp square whichever kind it is.
		layout.addView(icon, new LinearLayout.LayoutParams(dp(context, 40), dp(context, 40)));

		// A null or empty msg adds no text, leaving only the icon.
		if (msg != null && msg.length() > 0) {
			TextView text = new TextView(context);
			text.setText(msg);
			text.setTextColor(Color.WHITE);
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.topMargin = dp(context, 10);
			layout.addView(text, lp);
		}

		dialog.setContentView(layout);
		dialog.setCancelable(cancelable);
		// Touches outside never close it. Only the back key does, and only when cancelable is
		// true.
		dialog.setCanceledOnTouchOutside(false);
		Window window = dialog.getWindow();
		if (window != null) {
			// A transparent window background lets the panel's rounded corners show instead of the
			// default dialog frame.
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		return dialog;
	}

	/**
	 * Converts dp to px and truncates; for example, 20 dp at density 2.0 gives 40 px.
	 */
	private static int dp(Context context, float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources()
				.getDisplayMetrics());
	}
}
