/*
 * Full-screen PopupWindow built in code. A translucent mask FrameLayout holds a centred white
 * rounded card with a title, a scrolling text view capped in height and a confirm button. A click
 * on the mask or on the button dismisses the window. settext is the only way to change the content
 * and chooses between the empty placeholder, HTML and plain text.
 */
package com.melverel.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * 场地预约的“预约说明”弹窗：半透明遮罩上一张白色卡片，标题、可滚动的说明文字和“知道了”按钮。
 * 点按钮或卡片外面关闭。
 */
public class ReservationPopup extends PopupWindow {

	private TextView tvContent;

	public ReservationPopup(Context context) {
		super(context);
		FrameLayout mask = new FrameLayout(context);
		mask.setBackgroundColor(0x88000000);
		// The mask fills the whole window, so a tap anywhere outside the card lands here and
		// dismisses.
		mask.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		LinearLayout card = new LinearLayout(context);
		card.setOrientation(LinearLayout.VERTICAL);
		// The card is clickable so taps on it are consumed there and do not fall through to the
		// mask's dismiss handler.
		card.setClickable(true);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.WHITE);
		bg.setCornerRadius(dp(context, 8));
		card.setBackgroundDrawable(bg);

		TextView tvTitle = new TextView(context);
		tvTitle.setText("预约说明");
		tvTitle.setTextColor(0xFF333333);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setPadding(0, dp(context, 16), 0, dp(context, 8));
		card.addView(tvTitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// 说明文字最高占屏幕的 60%，再多就滚动
		final int maxTextHeight = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.6);
		ScrollView scrollView = new ScrollView(context) {
			@Override
			protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
				// Whatever the parent allows, the scroll view asks for at most maxTextHeight, so
				// long text scrolls. Example: a screen 1920px tall caps it at 1152px.
				super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxTextHeight, MeasureSpec.AT_MOST));
			}
		};
		tvContent = new TextView(context);
		tvContent.setTextColor(0xFF666666);
		tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tvContent.setLineSpacing(dp(context, 4), 1.0f);
		tvContent.setPadding(dp(context, 18), dp(context, 4), dp(context, 18), dp(context, 12));
		scrollView.addView(tvContent);
		LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		card.addView(scrollView, scrollParams);

		View line = new View(context);
		line.setBackgroundColor(0xFFDDDDDD);
		// A 1px divider between the text and the button.
		card.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

		TextView btnOk = new TextView(context);
		btnOk.setText("知道了");
		btnOk.setTextColor(0xFF1E90FF);
		btnOk.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		btnOk.setGravity(Gravity.CENTER);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		card.addView(btnOk, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(context, 46)));

		// 卡片宽为屏幕的 80%
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		// Example: a screen 1080px wide gives a card 864px wide, centred in the mask by gravity.
		FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams((int) (screenWidth * 0.8),
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		mask.addView(card, cardParams);

		setContentView(mask);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// Focusable so the popup takes key input, such as back, while it is shown.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * 设置说明文字（可以带简单的 HTML 标签），为空时显示“暂无说明”
	 */
	public void settext(String text) {
		// The literal string "null" is treated as empty too and shows the placeholder.
		if (TextUtils.isEmpty(text) || "null".equals(text)) {
			tvContent.setText("暂无说明");
		} else if (text.contains("<")) {
			tvContent.setText(Html.fromHtml(text));
		} else {
			tvContent.setText(text);
		}
	}

	private static int dp(Context context, float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources()
				.getDisplayMetrics());
	}
}
