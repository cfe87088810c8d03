/*
 * Shows the water delivery menu for the current room. During view setup it starts loading room
 * data with a loading dialog. setNewRoominfo picks the default room, saves its community, building
 * and room fields under the jiaofei_* settings keys and shows its label. Taps go through onMyClick
 * to a room picker started for a result, a call popup that is created once and reused, the order
 * form, or the ticket purchase screen. When the picker returns, the room label is replaced and any
 * existing call popup restarts its call.
 */
package com.melverel.water;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melverel.R;
import com.melverel.common.RoomSelecterActivity;
import com.melverel.components.CallPhonePopup;
import com.melverel.components.CustomAlertView;
import com.melverel.main.NewRoomSelecterActivity;
import com.melverel.me.model.RoomModel;
import com.melverel.util.Tool;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 送水服务
 */
public class WaterService extends RoomSelecterActivity {
	private RelativeLayout phone_water_ll, biaodan_water_ll,rlBuyTicket;
	/**
	 * Created on the first phone tap and kept for later taps and for restartcall after a room
	 * change.
	 */
	private CallPhonePopup phonepopup;

	private TextView change_room, room_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waterservice);
		set_Title("送水服务");
		initViews();
		initEvents();
	}

	private void initViews() {
		phone_water_ll = (RelativeLayout) findViewById(R.id.phone_water_ll);
		biaodan_water_ll = (RelativeLayout) findViewById(R.id.biaodan_water_ll);

		change_room = (TextView) findViewById(R.id.change_room);
		room_name = (TextView) findViewById(R.id.room_name);
		rlBuyTicket = (RelativeLayout) findViewById(R.id.rlBuyTicket);

		// The views above are found before this call because setNewRoominfo, the override that
		// receives room data here, writes to room_name.
		httpgetRoomData(Tool.createLoadingDialog(mContext));
	}

	private void initEvents() {
		phone_water_ll.setOnClickListener(onclick);
		biaodan_water_ll.setOnClickListener(onclick);
		change_room.setOnClickListener(onclick);
		rlBuyTicket.setOnClickListener(onclick);
	}

	@Override
	protected void onMyClick(View v) {
		super.onMyClick(v);
		// The picker gets the current room data and limite 3, and its answer is read in
		// onActivityResult under request code 18.
		if (v == change_room) {
			Intent intent = new Intent(WaterService.this,
					NewRoomSelecterActivity.class);
			intent.putExtra("room_data", getRoom_data());
			intent.putExtra("limite", 3);
			startActivityForResult(intent, 18);
		} else if (v == phone_water_ll) {
			if (phonepopup == null) {
				phonepopup = new CallPhonePopup(WaterService.this, "拨打送水电话",
						"送水电话");
			}
			phonepopup.showAtLocation(phone_water_ll, Gravity.BOTTOM, 0, 0);
		} else if (v == biaodan_water_ll) {
			startActivity(new Intent(WaterService.this,
					WaterSubmitActivity.class));
		} else if(v == rlBuyTicket) {
			startActivity(new Intent(WaterService.this, WaterTicketSubmitActivity.class));
		}
	}

	/**
	 * 设置默认的房间信息
	 */
	@Override
	public void setNewRoominfo(JSONArray result, String room_id) {
		try {
			RoomModel selecteModel = null;
			// Takes the first entry whose room_kind is not "3". If the array is empty or every
			// entry is kind "3", selecteModel stays null and the alert branch runs.
			for (int i = 0; i < result.length(); i++) {
				String room_kind = result.getJSONObject(i).getString(
						"room_kind");
				if (!room_kind.equals("3")) {
					selecteModel = new RoomModel();
					selecteModel.setDatas(result.getJSONObject(i));
					break;
				}

			}
			if (selecteModel != null) {
				// Saves the chosen room under the jiaofei_* key names that WaterSubmitActivity
				// reads to build its address and order parameters.
				setting.putString("jiaofei_community_name",
						selecteModel.getCommunity_name());
				setting.putString("jiaofei_community_id",
						selecteModel.getCommunity_id());
				setting.putString("jiaofei_room_id", selecteModel.getRoom_id());
				setting.putString("jiaofei_room", selecteModel.getRoom_no());
				setting.putString("jiaofei_build_id", selecteModel.getBuild_id());
				setting.putString("jiaofei_build_name",
						selecteModel.getBuild_name());
				// Label is community-building-room(resident); for example, parts A, 2, 301 and
				// resident R give A-2-301(R).
				room_name.setText(selecteModel.getCommunity_name() + "-"
						+ selecteModel.getBuild_name() + "-"
						+ selecteModel.getRoom_no() + "("
						+ selecteModel.getResidents_name() + ")");
			} else {
				// With no usable room, the page closes once the alert is confirmed.
				CustomAlertView.showAlertView(mContext, "提示", "暂无符合条件的房间" ,
						"确认", new CustomAlertView.OnAlertViewClickListener() {
					@Override
					public void OnAlertViewClick() {
						mContext.finish();
					}

				}, null, null, false);
			}

		} catch (JSONException e) {
			// A missing room_kind or a non-object entry lands here and also closes the page after
			// confirmation.
			e.printStackTrace();

			CustomAlertView.showAlertView(mContext, "提示", "暂无房间信息",
					"确认", new CustomAlertView.OnAlertViewClickListener() {
				@Override
				public void OnAlertViewClick() {
					mContext.finish();
				}

			}, null, null, false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 19 for request 18 is handled; every result is still passed on to the
		// superclass.
		if (requestCode == 18 && resultCode == 19) {
			room_name.setText(data.getStringExtra("room_name"));
			if (phonepopup != null) {
				phonepopup.restartcall();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page name matches the onPageEnd call in onPause, so time on this screen is counted
		// between them.
		MobclickAgent.onPageStart("WaterPage");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("WaterPage");
		MobclickAgent.onPause(this);
	}
}
