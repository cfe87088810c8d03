// Stand-in for the JPush SDK (not served): no push service here; it keeps the stopped/resumed state, the alias and
// the tags in memory, gives the device a registration id, and answers setAliasAndTags with 0 on the main thread.
// The ACTION_* and EXTRA_* names are the broadcast actions and extras that a push receiver (MyReceiver) reads.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashSet;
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
	private static final String PREFS = "jpush_standin";

	private static boolean stopped = false;
	private static String registrationId = "";
	private static String alias = "";
	private static Set<String> tags = Collections.emptySet();

	/** Registers the device: the registration id is made once and kept in the app's preferences. */
	public static synchronized void init(Context context) {
		if (registrationId.length() > 0) {
			return;
		}
		SharedPreferences sp = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = sp.getString("registration_id", "");
		if (id.length() == 0) {
			id = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
			sp.edit().putString("registration_id", id).commit();
		}
		registrationId = id;
		Log.d(TAG, "init, registration id " + id);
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

	/** Keeps the alias and tags and calls the callback back with 0 on the main thread. */
	public static void setAliasAndTags(Context context, String newAlias, Set<String> newTags,
			final TagAliasCallback callback) {
		init(context);
		final String a = newAlias == null ? "" : newAlias;
		final Set<String> t = newTags == null ? Collections.<String>emptySet()
				: Collections.unmodifiableSet(new LinkedHashSet<String>(newTags));
		synchronized (JPushInterface.class) {
			alias = a;
			tags = t;
		}
		Log.d(TAG, "setAliasAndTags alias=" + a + " tags=" + t);
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.gotResult(0, a, t);
				}
			});
		}
	}
}
