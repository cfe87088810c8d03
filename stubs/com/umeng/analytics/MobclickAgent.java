// Stand-in for the Umeng analytics SDK (not served): no statistics service here; each call only writes a log line.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	public static void openActivityDurationTrack(boolean track) {
		Log.d(TAG, "openActivityDurationTrack " + track);
	}

	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + name(context));
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + name(context));
	}

	public static void onPageStart(String page) {
		Log.d(TAG, "onPageStart " + page);
	}

	public static void onPageEnd(String page) {
		Log.d(TAG, "onPageEnd " + page);
	}

	/**
	 * Only logs the event id here, ignoring the context; the Umeng SDK records the event and
	 * uploads it for statistics.
	 */
	public static void onEvent(Context context, String eventId) {
		Log.d(TAG, "onEvent " + eventId);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> values) {
		Log.d(TAG, "onEvent " + eventId + " " + values);
	}

	public static void onProfileSignIn(String userId) {
		Log.d(TAG, "onProfileSignIn " + userId);
	}

	public static void onProfileSignOff() {
		Log.d(TAG, "onProfileSignOff");
	}

	private static String name(Context context) {
		return context == null ? "null" : context.getClass().getSimpleName();
	}
}
