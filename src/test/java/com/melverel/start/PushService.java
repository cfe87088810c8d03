package com.melverel.start;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

/**
 * The push service's plain stand-in: it delivers a notification to the app as the JPush service
 * does, with the broadcasts and extras that the app's receiver (MyReceiver) reads. `push` delivers
 * it (received, and it shows in the phone's notifications), `open` is the user tapping it (opened).
 * Kinds: notice ID, topic, complaint ID (a form entry), repair ID (a voice entry).
 */
public final class PushService {

	/** The extras of the last notification delivered, until it is opened. */
	static String last;

	private PushService() {
	}

	/** Delivers a notification of this kind; returns its title, or why nothing came. */
	public static String push(Context context, String kind, String id) {
		if (JPushInterface.isPushStopped(context)) {
			return "push is off";
		}
		String title;
		if (kind.equals("notice")) {
			title = "新的小区通知";
			last = "{\"notice\":\"" + id + "\"}";
		} else if (kind.equals("topic")) {
			title = "您的话题有新的回复";
			last = "{\"model\":\"topic\"}";
		} else if (kind.equals("complaint") || kind.equals("repair")) {
			title = "您的" + (kind.equals("complaint") ? "投诉" : "报修") + "有新的处理结果";
			last = "{\"model\":\"complain\",\"id\":\"" + id + "\",\"type\":\"" + (kind.equals("complaint") ? "1" : "2") + "\"}";
		} else {
			return "kinds: notice ID | topic | complaint ID | repair ID";
		}
		Intent received = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
		received.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, title);
		received.putExtra(JPushInterface.EXTRA_EXTRA, last);
		context.sendBroadcast(received);
		return title + " " + last;
	}

	/** The user taps the last notification delivered. */
	public static String open(Context context) {
		if (last == null) {
			return "no notification";
		}
		Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
		opened.putExtra(JPushInterface.EXTRA_EXTRA, last);
		context.sendBroadcast(opened);
		String was = last;
		last = null;
		return was;
	}
}
