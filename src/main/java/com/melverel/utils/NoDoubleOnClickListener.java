package com.melverel.utils;

import android.os.SystemClock;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * 防止重复点击的点击监听：同一个监听对象在 min_click_delay_time 毫秒内只响应第一次点击，
 * 之后的点击被忽略。子类实现 onNoDoubleClick 代替 onClick。
 * One instance is often shared by all the buttons of a screen, so the pause applies to the
 * instance, not to each view; tab bars set a short pause with setMin_click_delay_time(50). The
 * time is SystemClock.elapsedRealtime.
 */
public abstract class NoDoubleOnClickListener implements OnClickListener {

	/** 默认的两次有效点击之间的最短间隔（毫秒） */
	public static final int MIN_CLICK_DELAY_TIME = 1000;

	private int min_click_delay_time = MIN_CLICK_DELAY_TIME;

	/** 上一次有效点击的时间；0 表示还没点过 */
	private long lastClickTime = 0;

	@Override
	public void onClick(View v) {
		long currentTime = SystemClock.elapsedRealtime();
		if (lastClickTime == 0 || currentTime - lastClickTime >= min_click_delay_time
				|| currentTime < lastClickTime) {
			lastClickTime = currentTime;
			onNoDoubleClick(v);
		}
	}

	/**
	 * 设定两次有效点击之间的最短间隔（毫秒）；0 或负数表示不限制
	 */
	public void setMin_click_delay_time(int min_click_delay_time) {
		this.min_click_delay_time = min_click_delay_time;
	}

	/**
	 * 有效点击的处理
	 */
	public abstract void onNoDoubleClick(View v);
}
