// Stand-in for the JPush SDK (not served): no push service here; it keeps the stopped/resumed state in memory,
// gives the device a registration id, and answers setAliasAndTags with 0 on the main thread.
// The ACTION_* and EXTRA_* names are the broadcast actions and extras that a push receiver (MyReceiver) reads.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Set;
import java.util.UUID;

public class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static final String TAG = "JPush";

	private static boolean stopped = false;
	private static String registrationId = "";

	/** Registers the device: the registration id is made once. */
	public static synchronized void init(Context context) {
		if (registrationId.length() == 0) {
			registrationId = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
			Log.d(TAG, "init, registration id " + registrationId);
		}
	}

	/** "" until init has registered the device. */
	public static synchronized String getRegistrationID(Context context) {
		return registrationId;
	}

	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getSimpleName());
	}

	public static synchronized void stopPush(Context context) {
		stopped = true;
		Log.d(TAG, "stopPush");
	}

	public static synchronized void resumePush(Context context) {
		stopped = false;
		Log.d(TAG, "resumePush");
	}

	public static synchronized boolean isPushStopped(Context context) {
		return stopped;
	}

	/** Calls the callback back with 0 on the main thread. */
	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback) {
		Log.d(TAG, "setAliasAndTags alias=" + alias + " tags=" + tags);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.gotResult(0, alias, tags);
			}
		});
	}
}
