/*
 * Stores one refresh-time string under a fixed key in a private preferences file and reads it
 * back, falling back to the current time as month-day hour:minute.
 */
package com.melverel.swipemenulistview.pulltorefresh;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 下拉刷新的“上次更新时间”：列表每次开始刷新时记下当时的时间，
 * 刷新结束后页面用 getRefreshTime 取出来显示在列表头上。
 */
public class RefreshTime {

	private static final String PREFS_NAME = "swipe_refresh_time";
	private static final String KEY_TIME = "refresh_time";

	/**
	 * @return 上次刷新的时间（如 "06-18 14:30"）；从未刷新过时为现在的时间
	 */
	public static String getRefreshTime(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String time = preferences.getString(KEY_TIME, null);
		// With nothing stored yet, this yields now() instead of null.
		return time != null ? time : now();
	}

	/**
	 * 记下刷新时间
	 */
	public static void setRefreshTime(Context context, String time) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// commit writes synchronously, so the value is saved before this returns.
		preferences.edit().putString(KEY_TIME, time).commit();
	}

	/**
	 * @return 现在的时间，格式 "MM-dd HH:mm"
	 */
	public static String now() {
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
	}
}
