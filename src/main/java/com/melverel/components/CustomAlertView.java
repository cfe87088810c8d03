/*
 * Builds an alert dialog entirely in code: a rounded white card with an optional title, an
 * optional message, a divider, and a row of equal-width buttons. showAlertView assembles the
 * views. makeButton wires each button, buttonParams gives each button an equal share of the row,
 * and addVerticalLine puts dividers between buttons. The window is made transparent so the card's
 * corners show, is sized to 80% of the screen width, and is shown unless the owning activity is
 * finishing.
 */
package com.melverel.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 提示框：标题、内容和一到多个按钮，全部用代码搭建。
 * 确定按钮在右，其余按钮（一般只有“取消”）依次排在左边；点任何按钮都先关闭对话框，再回调各自的监听。
 * 返回的 Dialog 已经显示，关闭后可以再次 show() 复用。
 */
public class CustomAlertView {

	/** 按钮文字颜色 */
	private static final int BUTTON_TEXT_COLOR = 0xFF1E90FF;
	/** 分隔线颜色 */
	private static final int LINE_COLOR = 0xFFDDDDDD;

	public interface OnAlertViewClickListener {
		void OnAlertViewClick();
	}

	/**
	 * 显示提示框
	 *
	 * @param context
	 *            所在界面
	 * @param title
	 *            标题，为空时不显示
	 * @param message
	 *            内容，可以是 Html.fromHtml 的结果
	 * @param okText
	 *            确定按钮的文字，为空时不显示确定按钮
	 * @param okListener
	 *            点确定后的回调，可以为 null（只关闭）
	 * @param otherTexts
	 *            其他按钮的文字（如“取消”），可以为 null
	 * @param otherListener
	 *            点其他按钮后的回调，可以为 null（只关闭）
	 * @param cancelable
	 *            返回键能否关闭
	 * @return 已显示的对话框
	 */
	public static Dialog showAlertView(Context context, String title, CharSequence message, String okText,
			final OnAlertViewClickListener okListener, String[] otherTexts,
			final OnAlertViewClickListener otherListener, boolean cancelable) {
		// A plain Dialog with its title bar removed, so only the card built below is shown.
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(dp(context, 8));
		root.setBackgroundDrawable(bg);

		// 标题
		if (!TextUtils.isEmpty(title)) {
			TextView tvTitle = new TextView(context);
			tvTitle.setText(title);
			tvTitle.setTextColor(0xFF333333);
			tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			tvTitle.setGravity(Gravity.CENTER);
			tvTitle.getPaint().setFakeBoldText(true);
			tvTitle.setPadding(dp(context, 16), dp(context, 18), dp(context, 16), 0);
			root.addView(tvTitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		// 内容
		if (!TextUtils.isEmpty(message)) {
			TextView tvMessage = new TextView(context);
			tvMessage.setText(message);
			tvMessage.setTextColor(0xFF666666);
			tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tvMessage.setGravity(Gravity.CENTER);
			tvMessage.setLineSpacing(dp(context, 3), 1.0f);
			tvMessage.setPadding(dp(context, 18), dp(context, 14), dp(context, 18), dp(context, 18));
			root.addView(tvMessage, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}

		// 横向分隔线
		View line = new View(context);
		line.setBackgroundColor(LINE_COLOR);
		// A height of 1 is one pixel, not one dp, so the line stays hairline on any density.
		root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

		// 按钮行：其他按钮在左，确定在右
		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		// first records whether a button is already in the row, so dividers go only between
		// buttons and never before the first one.
		boolean first = true;
		if (otherTexts != null) {
			for (String text : otherTexts) {
				if (!first) {
					addVerticalLine(context, buttons);
				}
				// Every other button shares the same otherListener, so the callback cannot tell
				// which one was pressed.
				buttons.addView(makeButton(context, dialog, text, otherListener), buttonParams(context));
				first = false;
			}
		}
		// Example: otherTexts {"取消"} with okText "确定" gives 取消 | 确定. If both are empty the row has
		// no buttons, but the divider above still shows.
		if (!TextUtils.isEmpty(okText)) {
			if (!first) {
				addVerticalLine(context, buttons);
			}
			buttons.addView(makeButton(context, dialog, okText, okListener), buttonParams(context));
		}
		root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		dialog.setContentView(root);
		dialog.setCancelable(cancelable);
		// Touches outside the card never close it, whatever cancelable says.
		dialog.setCanceledOnTouchOutside(false);

		Window window = dialog.getWindow();
		if (window != null) {
			// A transparent window background lets the card's rounded corners show in place of the
			// default dialog frame.
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			WindowManager.LayoutParams p = window.getAttributes();
			// 宽度为屏幕的80%
			p.width = (int) (dm.widthPixels * 0.8);
			window.setAttributes(p);
		}
		// 界面已经关闭时不能再显示
		if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
			dialog.show();
		}
		return dialog;
	}

	private static TextView makeButton(Context context, final Dialog dialog, String text,
			final OnAlertViewClickListener listener) {
		TextView button = new TextView(context);
		button.setText(text);
		button.setTextColor(BUTTON_TEXT_COLOR);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		button.setGravity(Gravity.CENTER);
		button.setClickable(true);
		StateListDrawable selector = new StateListDrawable();
		// The pressed state is added first because StateListDrawable uses the first entry that
		// matches, and the empty set matches every state.
		selector.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(0xFFEEEEEE));
		selector.addState(new int[] {}, new ColorDrawable(Color.TRANSPARENT));
		button.setBackgroundDrawable(selector);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 先关闭，回调里可能会结束界面或再弹框
				dialog.dismiss();
				if (listener != null) {
					listener.OnAlertViewClick();
				}
			}
		});
		return button;
	}

	private static LinearLayout.LayoutParams buttonParams(Context context) {
		// A width of 0 with weight 1 splits the row equally among the buttons, each 46 dp tall.
		return new LinearLayout.LayoutParams(0, dp(context, 46), 1);
	}

	private static void addVerticalLine(Context context, LinearLayout parent) {
		View line = new View(context);
		line.setBackgroundColor(LINE_COLOR);
		parent.addView(line, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * The cast truncates. Example: at density 1.5, 8 dp gives 12 px, while 3 dp gives 4.5, which
	 * becomes 4.
	 */
	private static int dp(Context context, float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				context.getResources().getDisplayMetrics());
	}
}
