/*
 * Screen that shows a repair form and a complaint form as two tabs for a chosen room. onCreate
 * builds the views and starts the room request. The reply reaches setNewRoominfo, which picks a
 * room, saves it to the shared setting, attaches click handlers and opens a tab. Clicks either
 * switch tabs through changState or open the room picker, whose result updates the label and
 * refreshes the current fragment.
 */
package com.melverel.ComplaintsAndRepair;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.melverel.R;
import com.melverel.common.RoomSelecterFragmentActivity;
import com.melverel.main.NewRoomSelecterActivity;
import com.melverel.me.model.RoomModel;
import com.melverel.util.Tool;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class NewMyComplainRepair extends RoomSelecterFragmentActivity {

	/**
	 * The tab now shown; changState checks its type so it does not rebuild the tab that is already
	 * open.
	 */
	private AbstractFragment fragment;
	private int state = 1;// 1 :报修 2:投诉
	private TextView room_name, change_room, tv_upays, tv_shipped;
	private String room_id;
	private View v1, v2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_newcomplanrepair);
		isCheck = false;
		set_Title("我的意见报修");
		initViews();
	}

	private void initEvents() {
		change_room.setOnClickListener(onclick);
		tv_upays.setOnClickListener(onclick);
		tv_shipped.setOnClickListener(onclick);
	}

	private void initViews() {
		room_name = (TextView) findViewById(R.id.room_name);
		change_room = (TextView) findViewById(R.id.change_room);
		tv_upays = (TextView) findViewById(R.id.tv_upays);
		tv_shipped = (TextView) findViewById(R.id.tv_shipped);
		v1 = findViewById(R.id.v1);
		v2 = findViewById(R.id.v2);
		// This only starts loading; listeners and the first tab are set up later in
		// setNewRoominfo, so the tabs do nothing until room data arrives.
		httpgetRoomData(Tool.createLoadingDialog(mContext));
	}

	/**
	 * Picks the room and tab to open from the fetched rooms. The first room in list order that has
	 * a locally stored Complain record wins, and that record's type picks the tab. For example,
	 * rooms [A, B] with the newest record on B of type "2" give index 1 and the complaint tab;
	 * with no record anywhere it stays on room 0 and type "1".
	 */
	@Override
	public void setNewRoominfo(JSONArray data, String result) {
        RoomModel model;
        RoomModel modelIndex = new RoomModel();
        modelIndex.setDatas(data.optJSONObject(0));
        int index = 0;
        String ctype = "1";
        try {
            List<Complain> orders = new ArrayList<Complain>();
            // The user's records, looked up by the id in the "melverel" preferences, only decide
            // whether the room scan runs; the per-room query below filters by room_id alone.
            orders = db.findAll(Selector.from(Complain.class).where("user_id","=",getSharedPreferences("melverel", Context.MODE_PRIVATE).getString("id","")));
            if(orders!=null){
                for(int i =0; i<data.length();i++){
                    RoomModel modelOr = new RoomModel();
                    modelOr.setDatas(data.optJSONObject(i));

                    // With the descending flag on id, this takes the room's record with the
                    // largest id.
                    Complain order = db.findFirst(Selector.from(Complain.class).where("room_id", "=", modelOr.getRoom_id()).orderBy("id",true));

                    if(order!=null){
                        index = i;
                        ctype = order.getType();
                        break;
                    }
                }
            }
        } catch (DbException e) {
            // A database failure falls back to the first room and the repair tab.
            ctype = "1";
            index = 0;
        }

        model = new RoomModel();
        model.setDatas(data.optJSONObject(index));

		// 设置缴费楼盘
		setting.putString("jiaofei_community_name", model.getCommunity_name());
		setting.putString("jiaofei_community_id", model.getCommunity_id());
		setting.putString("jiaofei_room_id", model.getRoom_id());
		setting.putString("jiaofei_room",model.getRoom_no());
		setting.putString("jiaofei_build_id",model.getBuild_id());
		setting.putString("jiaofei_build_name",model.getBuild_name());

		room_name.setText(model.getCommunity_name() + "-" + model.getBuild_name() + "-" + model.getRoom_no() + "(" + model.getResidents_name() + ")");
		initEvents();
		room_id = setting.loadroom_id();
		// Any type other than "2", including the default "1", opens the repair tab.
		if (!ctype.equals("2")) {
			changState(1);
		} else {
			changState(2);
		}
	}

	/**
	 * Case 1 shows the repair form, case 2 the complaint form, and any other value does nothing.
	 * The fragment is replaced only when the current one is of another type, so tapping the active
	 * tab keeps its state. commitAllowingStateLoss lets the switch go through even after the
	 * activity's state was saved, as when the room reply arrives late.
	 */
	private void changState(int state2) {
		switch (state2) {
		case 1:
			if (fragment == null || !(fragment instanceof BiaodanFragment)) {
				tv_upays.setTextColor(getResources().getColor(R.color.seller_top_bg));
				v1.setVisibility(View.VISIBLE);
				tv_shipped.setTextColor(getResources().getColor(R.color.tv_common));
				v2.setVisibility(View.GONE);
				state = 1;
				fragment = new BiaodanFragment();
				getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
			}
			break;

		case 2:

			if (fragment == null || !(fragment instanceof VoiceFragment)) {
				tv_upays.setTextColor(getResources().getColor(R.color.tv_common));
				v1.setVisibility(View.GONE);
				tv_shipped.setTextColor(getResources().getColor(R.color.seller_top_bg));
				v2.setVisibility(View.VISIBLE);
				state = 2;
				fragment = new VoiceFragment();
				getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onMyClick(View v) {
		super.onMyClick(v);
		if (v == tv_upays) {
			changState(1);
		} else if (v == tv_shipped) {
			changState(2);
		} else if (v == change_room) {
			Intent intent = new Intent(this, NewRoomSelecterActivity.class);
			intent.putExtra("room_data", getRoom_data());
			// Request code 18 is matched in onActivityResult, where result code 19 means a room
			// was picked.
			startActivityForResult(intent, 18);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==18){
			if(resultCode==19){
				room_name.setText(data.getStringExtra("room_name"));
				// fragment can still be null if the activity was recreated and room data has not
				// reloaded yet; changState creates it later.
				if (fragment != null) {
					fragment.reflush();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Meyjbx"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Meyjbx"); // 保证 onPageEnd 在onPause
											// 之前调用,因为 onPause
											// 中会保存信息
		MobclickAgent.onPause(this);
	}

}
