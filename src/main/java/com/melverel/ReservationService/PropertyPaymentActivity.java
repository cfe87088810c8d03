/*
 * Property-fee hub: shows the current room and leads to the fee detail, advance billing, coupon,
 * phone consultation and room-change screens. Room data is requested at startup through the
 * inherited httpgetRoomData. The overridden setNewRoominfo stores the first room's community,
 * building and room values under "jiaofei_" keys and sets room_category and the room label. The
 * two fee screens open only once room_category is known. Returning from the room picker with
 * result code 19 replaces the label and category.
 */
package com.melverel.ReservationService;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melverel.R;
import com.melverel.common.RoomSelecterActivity;
import com.melverel.components.CallPhonePopup;
import com.melverel.main.NewRoomSelecterActivity;
import com.melverel.me.model.RoomModel;
import com.melverel.util.ApplicationSetting;
import com.melverel.util.Tool;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 物业缴费
 */
public class PropertyPaymentActivity extends RoomSelecterActivity{

	private RelativeLayout rlpropertydetail;
	private RelativeLayout wuyecoupon;
	private ImageButton ibtn_right = null;
	private RelativeLayout relativeManagementFee = null;
	private TextView change_room;

	private TextView room_name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_property_payment);
		set_Title("物业缴费");
		initViews();
		initEvents();
	}
	private CallPhonePopup phonepopup;
	private String room_category;
	private void initEvents() {
		rlpropertydetail.setOnClickListener(onclick);
		relativeManagementFee.setOnClickListener(onclick);
		ibtn_right.setOnClickListener(onclick);
		wuyecoupon.setOnClickListener(onclick);
		change_room.setOnClickListener(onclick);
	}

	private void initViews() {
		setting = new ApplicationSetting(mContext);
		ibtn_right = (ImageButton) findViewById(R.id.btn_send);
		ibtn_right.setVisibility(View.VISIBLE);
		ibtn_right.setImageResource(R.drawable.repair_phone);
		change_room = (TextView) findViewById(R.id.change_room);
		room_name = (TextView) findViewById(R.id.room_name);
		relativeManagementFee =  (RelativeLayout) findViewById(R.id.relativeManagementFee);
		rlpropertydetail = (RelativeLayout) findViewById(R.id.rlpropertydetail);
		wuyecoupon = (RelativeLayout) findViewById(R.id.wuyecoupon);
		httpgetRoomData(Tool.createLoadingDialog(mContext));
	}

	@Override
	public void onMyClick(View v){
		// The parent's handler runs first. The two if-chains below are independent, but each view
		// matches at most one branch.
		super.onMyClick(v);
		if(v == rlpropertydetail){
			// room_category stays null until setNewRoominfo or a room-change result sets it, so
			// taps before then do nothing.
			if(room_category != null){
				Intent detailIntent = new Intent(this,NewPropertyDetailActivity.class);
				detailIntent.putExtra("room_category", room_category);
				startActivity(detailIntent);
			}
		}else if(v == relativeManagementFee){
				if(room_category != null){
					Intent detailIntent = new Intent(this,NewAdvanceBillings.class);
					detailIntent.putExtra("room_category", room_category);
					startActivity(detailIntent);
				}
		}
		
		if(v == ibtn_right){
			// Created on first tap and reused; onActivityResult calls restartcall only if it
			// exists.
			if(phonepopup == null){
				phonepopup = new CallPhonePopup(this, "拨打物业缴费咨询电话","物业缴费咨询");
			}
			phonepopup.showAtLocation(ibtn_right, Gravity.BOTTOM, 0, 0);
		} else if (v == wuyecoupon) {
			startActivity(new Intent(this,PropertyCouponActivity.class));
		} else if(v == change_room){
			Intent intent = new Intent(this, NewRoomSelecterActivity.class);
			intent.putExtra("room_data", getRoom_data());
			// Request code 18 is paired with the check in onActivityResult, which also requires
			// result code 19 from the picker.
			startActivityForResult(intent, 18);
		}
	}
	
	@Override
	public void setNewRoominfo(JSONArray array,String messages) {
		try {
			
			RoomModel model = new RoomModel();
			// Only the first room is used. An empty array throws JSONException, which is caught
			// below and leaves the stored values and the label unchanged.
			model.setDatas(array.getJSONObject(0));
			setting.putString("jiaofei_community_name", model.getCommunity_name());
			setting.putString("jiaofei_community_id",model.getCommunity_id());
			setting.putString("jiaofei_room_id",model.getRoom_id());
			setting.putString("jiaofei_room",model.getRoom_no());
			setting.putString("jiaofei_build_id",model.getBuild_id());
			setting.putString("jiaofei_build_name",model.getBuild_name());
			room_category = model.getRoom_kind();
			// Label format is community-building-room(resident); e.g. community "C", building
			// "B2", room "101", resident "R" give "C-B2-101(R)".
			room_name.setText(model.getCommunity_name()+"-"+model.getBuild_name()+"-"+model.getRoom_no()+"("+model.getResidents_name()+")");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the room-change result updates the label and category; any other result just goes
		// to the parent.
		if(requestCode == 18 && resultCode == 19){
			room_name.setText(data.getStringExtra("room_name"));
			room_category = data.getStringExtra("room_kind");
			if(phonepopup != null){
				phonepopup.restartcall();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("WuyefeiPage");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("WuyefeiPage");
		MobclickAgent.onPause(this);
	}
}
