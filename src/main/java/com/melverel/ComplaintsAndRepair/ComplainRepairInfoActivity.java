/*
 * Opens the complaint and repair section: it starts a new request, opens the voice screen, offers
 * the property phone popup and lets the user switch rooms. Room data is loaded through the
 * inherited httpgetRoomData. The chosen room arrives in setNewRoominfo, which stores it in
 * settings and then calls getAttention to fetch the community's repair notice. The notice request
 * is kept in httphandler1, so it is refetched only when the community changes or the previous
 * attempt failed, and an unfinished request is cancelled before a new one starts.
 */
package com.melverel.ComplaintsAndRepair;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrelin.frame.utils.DeviceUtil;
import com.melverel.R;
import com.melverel.common.RoomSelecterActivity;
import com.melverel.components.CallPhonePopup;
import com.melverel.main.NewRoomSelecterActivity;
import com.melverel.me.model.RoomModel;
import com.melverel.util.ApplicationSetting;
import com.melverel.util.ToastUtils;
import com.melverel.util.Tool;
import com.melverel.util.URLWebApi;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComplainRepairInfoActivity extends RoomSelecterActivity {

	private RelativeLayout lComplain = null;
	private RelativeLayout wuyephone = null;// 物业电话
	private TextView change_room;
	private TextView room_name;
	private CallPhonePopup callphone;
	private TextView tv_attention;
	private RelativeLayout relative_voice;
	/**
	 * Holds the community whose notice was last requested. On the first call httphandler1 is null,
	 * so the notice is fetched whatever this value is.
	 */
	private String community = "-1";// 社群id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complain_repair_info);
		set_Title("意见报修");
		initViews();
		initEvents();
	}

	private void initViews() {
		setting = new ApplicationSetting(mContext);
		change_room = (TextView) this.findViewById(R.id.change_room);
		room_name = (TextView) this.findViewById(R.id.room_name);
		relative_voice = (RelativeLayout) this.findViewById(R.id.relative_voice);
		lComplain = (RelativeLayout) this.findViewById(R.id.lComplain);
		wuyephone = (RelativeLayout) this.findViewById(R.id.wuyephone);
		tv_attention = (TextView) findViewById(R.id.tv_attention);
		// A fresh loading dialog is passed in; the room that loads is delivered through
		// setNewRoominfo.
		this.httpgetRoomData(Tool.createLoadingDialog(mContext));
	}

	private void initEvents() {
		lComplain.setOnClickListener(onclick);
		relative_voice.setOnClickListener(onclick);
		wuyephone.setOnClickListener(onclick);
		change_room.setOnClickListener(onclick);
	}

	@Override
	public void onMyClick(View v) {
		super.onMyClick(v);
		if (v == lComplain) {
			Intent intent = new Intent(this, NewComplainAndRepairActivity.class);
			this.startActivity(intent);
		} else if (v == wuyephone) {
			// The phone popup is offered only when a network connection is available; otherwise a
			// toast is shown.
			if (!DeviceUtil.isNetworkAvailable(this)) {
				ToastUtils.showShort(this, R.string.webApi_text_2);
			} else {
				// The popup is built once and reused; onActivityResult calls restartcall on it
				// after a room change.
				if (callphone == null) {
					callphone = new CallPhonePopup(this, "拨打物业电话", "物业电话");
				}
				callphone.showAtLocation(wuyephone, Gravity.BOTTOM, 0, 0);
			}
		} else if (v == relative_voice) {
			Intent intent = new Intent(this, VoiceActivity.class);
			this.startActivity(intent);
		} else if (v == change_room) {
			Intent intent = new Intent(this,
					NewRoomSelecterActivity.class);
			intent.putExtra("room_data", getRoom_data());
			// Request code 18; onActivityResult accepts only result code 19 from this screen.
			this.startActivityForResult(intent, 18);
		}
	}

	// 设置选择的房间
	@Override
	public void setNewRoominfo(JSONArray jsonarray, String room_id) {
		try {
			RoomModel model = new RoomModel();
			// Only the first room in the array is used. An empty array throws JSONException, which
			// leaves the settings and label unchanged.
			model.setDatas(jsonarray.getJSONObject(0));
			setting.putString("jiaofei_community_name",
					model.getCommunity_name());
			setting.putString("jiaofei_community_id",
					model.getCommunity_id());
			setting.putString("jiaofei_room_id",
					model.getRoom_id());
			setting.putString("jiaofei_room",
					model.getRoom_no());
			setting.putString("jiaofei_build_id",
					model.getBuild_id());
			setting.putString("jiaofei_build_name",
					model.getBuild_name());
			// Builds a label such as "Garden-B2-1201(resident)" from community, building, room
			// number and resident name.
			room_name.setText(model.getCommunity_name() + "-"
					+ model.getBuild_name() + "-" + model.getRoom_no() + "("
					+ model.getResidents_name() + ")");
			getAttention();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void getAttention() {
		// Refetches when the community has changed, no request exists yet, or the last one failed;
		// an in-flight or successful request for the same community is kept.
		if (!community.equals(loadCommunity_id())
				|| httphandler1 == null
				|| httphandler1.getState() == HttpHandler.State.FAILURE) {
			tv_attention.setVisibility(View.GONE);
			community = loadCommunity_id();
			getRepairAttention(community);
		}
	}

	// 获取社群报修通告
	private void getRepairAttention(final String community) {
		// Cancels only a request still in progress, that is, one that has not failed, succeeded or
		// been cancelled.
		if (httphandler1 != null
				&& httphandler1.getState() != HttpHandler.State.FAILURE
				&& (httphandler1.getState() != HttpHandler.State.SUCCESS && httphandler1
						.getState() != HttpHandler.State.CANCELLED)) {
			httphandler1.cancel();
		}
		HttpUtils http = new HttpUtils();
		URLWebApi webapi = new URLWebApi(mContext);
		String url = webapi.postParam("/1.0/newPhone");
		RequestParams requesparams = new RequestParams();
		requesparams.addBodyParameter("phonename", "报修提醒");
		requesparams.addBodyParameter("community_id", community);
		httphandler1 = http.send(HttpRequest.HttpMethod.POST, url, requesparams,
				new RequestCallBack<String>() {
					// Failures are ignored, so the notice stays hidden as set in getAttention.
					@Override
					public void onFailure(HttpException arg0, String arg1) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject obj = new JSONObject(arg0.result);
							int result = obj.getJSONObject("result").getInt(
									"resultCode");
							// This endpoint signals success with the integer 1, and the notice
							// text comes from "number" in the first list entry.
							if (result == 1) {
								JSONArray arr = obj.optJSONArray("list");
								if (arr != null) {
									String attention = arr.getJSONObject(0)
											.getString("number");
									tv_attention.setText(attention);
									tv_attention.setVisibility(View.VISIBLE);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 19 from request 18 is handled, and it must carry a "room_name" extra.
		if (requestCode == 18 && resultCode == 19) {
			room_name.setText(data.getStringExtra("room_name"));
			if (callphone != null) {
				callphone.restartcall();
			}
			// Room changes go through the same community check, so the notice reloads only if the
			// community differs.
			getAttention();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("YijianbaoxiuPage"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长

	}

	@Override
	protected void onPause() {

		super.onPause();
		MobclickAgent.onPageEnd("YijianbaoxiuPage"); // 统计页面
		MobclickAgent.onPause(this);
	}
}
