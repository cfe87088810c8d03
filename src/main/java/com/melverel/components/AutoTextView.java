/*
 * Shows one line of text and swaps it for a new line with a slide-and-fade. current points at the
 * visible view; setText writes into the other view, flips current, and animates the old view out
 * and the new one in using the animations that next() chose. The constructor builds both views and
 * the upward animations, then calls next() once, so a direction is set before the first swap.
 */
package com.melverel.components;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 竖向滚动的一行文字（公告、消息轮播）。
 * 里面有两行 TextView 轮流使用：每次 setText 把文字放进隐藏的那一行，旧的一行向上移出，
 * 新的一行从下面移入。next() 把下一次换行的方向定为向上滚动。
 */
public class AutoTextView extends FrameLayout {

	/** 动画时长，毫秒 */
	private static final int DURATION = 400;

	/**
	 * Always exactly two views, so current is 0 or 1 and 1 - current picks the hidden one.
	 */
	private TextView[] views = new TextView[2];
	/** 正在显示的那一行 */
	private int current = 0;
	/** setText 过没有：第一次只显示，不做动画 */
	private boolean hasText = false;

	private Animation inUp;
	private Animation outUp;
	private Animation inAnimation;
	private Animation outAnimation;

	public AutoTextView(Context context) {
		this(context, null);
	}

	public AutoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		for (int i = 0; i < views.length; i++) {
			views[i] = makeView();
			addView(views[i]);
		}
		// Only views[0] starts visible, matching current = 0.
		views[1].setVisibility(View.GONE);
		// The values are fractions of the view's own height. The incoming view starts one height
		// below and ends in place; the outgoing view moves one height up. Each fades in or out
		// over the same 400 ms.
		inUp = createAnim(1.0f, 0.0f, 0.0f, 1.0f);
		outUp = createAnim(0.0f, -1.0f, 1.0f, 0.0f);
		next();
	}

	private TextView makeView() {
		TextView t = new TextView(getContext());
		t.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		t.setSingleLine(true);
		t.setEllipsize(TextUtils.TruncateAt.END);
		t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		t.setTextColor(0xFF333333);
		t.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
		return t;
	}

	/**
	 * 换成新的一行文字
	 */
	public void setText(CharSequence text) {
		// The first text goes into the visible view with no animation, since there is nothing yet
		// to move out.
		if (!hasText) {
			hasText = true;
			views[current].setText(text);
			return;
		}
		TextView old = views[current];
		// Example: current 0 becomes 1, so the new text goes into views[1] and views[0] moves out.
		current = 1 - current;
		TextView now = views[current];
		now.setText(text);
		// Clearing stops any animation still running from an earlier call before new ones start on
		// these views.
		old.clearAnimation();
		now.clearAnimation();
		// 先开始移出动画再隐藏，父视图会把它画完
		if (outAnimation != null) {
			old.startAnimation(outAnimation);
		}
		old.setVisibility(View.GONE);
		now.setVisibility(View.VISIBLE);
		if (inAnimation != null) {
			now.startAnimation(inAnimation);
		}
	}

	/**
	 * 下一次 setText 时向上滚动
	 */
	public void next() {
		inAnimation = inUp;
		outAnimation = outUp;
	}

	/**
	 * 竖直方向按自身高度平移，同时淡入或淡出
	 */
	private Animation createAnim(float fromY, float toY, float fromAlpha, float toAlpha) {
		// Passing true makes the move and the fade share one interpolator, so they stay in step.
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY));
		set.addAnimation(new AlphaAnimation(fromAlpha, toAlpha));
		set.setDuration(DURATION);
		return set;
	}
}
