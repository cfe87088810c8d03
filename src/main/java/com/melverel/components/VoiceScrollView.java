/*
 * Wraps a vertical scroll view with a switch that, while off, makes it neither intercept nor
 * handle touches, so they stay with the child views.
 */
package com.melverel.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 语音报修页的滚动视图：按住录音按钮时用 setScroll(false) 关掉滚动，免得手指一动页面跟着走。
 */
public class VoiceScrollView extends ScrollView {

	private boolean canScroll = true;

	public VoiceScrollView(Context context) {
		super(context);
	}

	public VoiceScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param isScroll
	 *            false 时不滚动，触摸都交给子视图
	 */
	public void setScroll(boolean isScroll) {
		this.canScroll = isScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While canScroll is false the super call is skipped, leaving every touch to the children.
		return canScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return canScroll && super.onTouchEvent(ev);
	}
}
