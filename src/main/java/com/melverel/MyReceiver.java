/*
 * Receives JPush broadcasts and reacts to two of them. When a notification arrives, its extra JSON
 * decides the outcome: a "complain" payload is first saved as a Complain row in the local
 * database, then a local "fuli.changge.tab" broadcast goes out whose "type" extra is "6" for
 * complain, "7" for topic and "5" otherwise, along with the notification title. When a
 * notification is opened, the same JSON picks the screen to start: complaint or repair details,
 * the topic list, or a notice. Registration events do nothing and custom messages are only logged.
 */
package com.melverel;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.melverel.ComplaintsAndRepair.Complain;
import com.melverel.ComplaintsAndRepair.ComplainInfoActivity;
import com.melverel.ComplaintsAndRepair.ComplaintsModel;
import com.melverel.ComplaintsAndRepair.RepairInfoActivity;
import com.melverel.ReservationService.NoticeInfoActivity;
import com.melverel.me.TopicAndNoticeActivity;
import com.melverel.ui.entity.VoiceRepairModel;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";
	/**
	 * Created anew on each complain notification rather than once per receiver.
	 */
	private DbUtils db;

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d(TAG, "onReceive - " + intent.getAction());
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			LogUtil.e("TGA", "收到了自定义消息");
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			// Title stays empty if reading it throws; the catch covers any exception.
			String title = "";
			try {
				title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
			}catch (Exception e){
				e.printStackTrace();
			}
			String extra_message = bundle.getString(JPushInterface.EXTRA_EXTRA);
			try {
				// Extra text that is not a JSON object raises JSONException, and then nothing is
				// saved or broadcast.
				JSONObject obj = new JSONObject(extra_message);
				if (obj.optString("model") != null
						&& obj.optString("model").equals("complain")) {
					db = DbUtils.create(context);
					Complain model = new Complain();
					model.setComplain_id(obj.optString("id"));
					model.setCommunity_id(obj.optString("community_id"));
					model.setType(obj.optString("type"));
					model.setModel(obj.optString("model"));
					model.setRoom_id(obj.optString("room_id"));
					// The row is tagged with the user id kept under key "id" in the "melverel"
					// preferences, or an empty string when none is stored.
					model.setUser_id(context.getSharedPreferences("melverel", Context.MODE_PRIVATE).getString(
							"id", ""));
					// Saving comes before the broadcast, so a DbException skips the broadcast too.
					db.save(model);
					Intent tabIntent = new Intent("fuli.changge.tab");
					tabIntent.putExtra("type", "6");
					tabIntent.putExtra("title", title);
					// ctype forwards the complaint type converted to an int by StringUtil.toInt.
					tabIntent.putExtra("ctype", StringUtil.toInt(obj.optString("type")));
					LocalBroadcastManager.getInstance(context).sendBroadcast(tabIntent);
				}else if(obj.optString("model") != null
						&& obj.optString("model").trim().equals("topic")){
					Intent tabIntent = new Intent("fuli.changge.tab");
					tabIntent.putExtra("type", "7");
					tabIntent.putExtra("title", title);
					LocalBroadcastManager.getInstance(context).sendBroadcast(tabIntent);
				}else {
					Intent tabIntent = new Intent("fuli.changge.tab");
					tabIntent.putExtra("type", "5");
					tabIntent.putExtra("title", title);
					LocalBroadcastManager.getInstance(context).sendBroadcast(tabIntent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (DbException e) {
				e.printStackTrace();
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			String extra_message = bundle.getString(JPushInterface.EXTRA_EXTRA);
			try {
				JSONObject obj = new JSONObject(extra_message);
				if (obj.optString("model") != null
						&& obj.optString("model").trim().equals("complain")) {
					// Type "1" opens complaint details; any other type, including a missing one,
					// opens the repair screen.
					if(obj.optString("type")!=null
							&& obj.optString("type").equals("1")){
						// The detail screen receives a model with only its id set.
						ComplaintsModel model = new ComplaintsModel();
						model.setId(obj.optString("id"));
						Intent intents = new Intent(context,
								ComplainInfoActivity.class);
						intents.putExtra("model", model);
						// NEW_TASK is required because the receiver's context is not an activity.
						intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intents);
					}else {
						VoiceRepairModel model = new VoiceRepairModel();
						model.setId(obj.optString("id"));
						Intent intents = new Intent(context,
								RepairInfoActivity.class);
						intents.putExtra("model", model);
						intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intents);
					}
				}else if(obj.optString("model") != null
						&& obj.optString("model").trim().equals("topic")){
					Intent intentTopic = new Intent(context, TopicAndNoticeActivity.class);
					intentTopic.putExtra("state",2);
					intentTopic.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intentTopic);
				}
				else {
					Intent noticeintent = new Intent(context,
							NoticeInfoActivity.class);
					noticeintent.putExtra("state", "通知");
					// The notice id is read from the "notice" key, not "id".
					noticeintent.putExtra("id", obj.optString("notice"));
					noticeintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(noticeintent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "Unhandled intent - " + intent.getAction());
		}
	}

	/**
	 * Scans running processes for one named after this package with foreground importance; a null
	 * process list counts as not in the foreground.
	 */
	public boolean isAppOnForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = context.getPackageName();

		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null)
			return false;

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}
}
