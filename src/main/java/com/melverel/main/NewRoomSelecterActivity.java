/*
 * Shows the rooms passed in as a JSON array string and lets the user switch the current billing
 * room. initViews must run before initData, because initData fills the adapter that initViews
 * creates. Depending on the "limite" extra, initData filters the rooms into xiaoqudata. A tap
 * saves the chosen room's fields under the jiaofei_* settings keys, returns a display name and
 * room kind with result code 19, and closes the screen. The adapter reads jiaofei_room_id back
 * from settings to highlight the current room.
 */
package com.melverel.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrelin.frame.adapters.CommonListAdapter;
import com.melverel.R;
import com.melverel.common.CommonActivity;
import com.melverel.me.model.RoomModel;
import com.melverel.util.ApplicationSetting;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class NewRoomSelecterActivity extends CommonActivity{
    /**
     * Value of the "limite" extra that drops rooms whose room_kind parses to the same number.
     */
    public static final int CATLIMETE =3;
    /**
     * Value of the "limite" extra that keeps only rooms whose type parses to the same number.
     */
    public static final int YEZHU =2;// 业主
	private ListView listview;

	/**
	 * Holds the rooms left after filtering; item clicks index into it by position, so it must stay
	 * in step with the adapter rows.
	 */
	private List<RoomModel> xiaoqudata = new ArrayList<>();
	private MyAdapter adapter;
	private ApplicationSetting setting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newroomselect);
		set_Title("切换房产");
		initViews();
		initEvents();
		initData();
	}

	private void initEvents() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes xiaoqudata directly, which holds because the same list was
				// handed to the adapter.
				RoomModel roomModel = xiaoqudata.get(position);
				setting.putString("jiaofei_community_name", roomModel.getCommunity_name());
				setting.putString("jiaofei_community_id", roomModel.getCommunity_id());
				setting.putString("jiaofei_room_id", roomModel.getRoom_id());
				setting.putString("jiaofei_room", roomModel.getRoom_no());
				setting.putString("jiaofei_build_id", roomModel.getBuild_id());
				setting.putString("jiaofei_build_name", roomModel.getBuild_name());
				// Repaints the rows so the highlight follows the room id just saved, before the
				// screen closes.
				adapter.notifyDataSetChanged();
				String roomName = roomModel.getCommunity_name() + "-" + roomModel.getBuild_name() + "-" + roomModel.getRoom_no()+"(" + roomModel.getResidents_name() + ")";
				Intent newIntent = new Intent();
				newIntent.putExtra("room_name", roomName);
				newIntent.putExtra("room_kind",roomModel.getRoom_kind());
				// The caller sees result code 19 with the "room_name" and "room_kind" extras.
				setResult(19, newIntent);
				finish();
			}
			
		});
		
	}

	private void initData() {
		// A missing extra gives -1, which matches neither constant, so every room is kept.
		int limite = getIntent().getIntExtra("limite",-1);
		String rooms = getIntent().getStringExtra("room_data");
		// A missing "room_data" extra or an empty array closes the screen at once, since there is
		// nothing to choose.
		if(rooms!=null){
			try {
				JSONArray jsonRoom = new JSONArray(rooms);
				if (jsonRoom != null && jsonRoom.length() != 0) {
					xiaoqudata.clear();
					for (int i = 0; i < jsonRoom.length(); i++) {
						RoomModel roomModel = new RoomModel();
						roomModel.setDatas(jsonRoom.getJSONObject(i));
						// 按 limite 过滤：CATLIMETE 时排除同类型房产，YEZHU 时只保留同类型用户
						if(!((limite == CATLIMETE)&&(limite==Integer.parseInt(roomModel.getRoom_kind())))&&(!((limite == YEZHU)&&(limite!=Integer.parseInt(roomModel.getType()))))) {
							xiaoqudata.add(roomModel);
						}
					}
					// If every room is filtered out, the list is shown empty rather than the
					// screen closing.
					adapter.changeDatas(xiaoqudata);
				} else {
					finish();
				}
			} catch (JSONException e) {
				// On a malformed array the error is only printed, and the list stays as it was.
				e.printStackTrace();
			}
		}else{
			finish();
		}
	}

	private void initViews() {
		setting = new ApplicationSetting(mContext);
		listview = (ListView) findViewById(R.id.listview);
		adapter = new MyAdapter(this);
		listview.setAdapter(adapter);
	}
	/**
	 * Renders each room as "community-building-room(resident)", using a highlight color for the
	 * row whose room_id equals the stored jiaofei_room_id.
	 */
	private class MyAdapter extends CommonListAdapter {
		LayoutInflater inflater;
		ApplicationSetting setting;
		public MyAdapter(Context context_adapter) {
			super();
			inflater = LayoutInflater.from(context_adapter);
			setting = new ApplicationSetting(context_adapter);
		}
		@Override
		public View bindView(int position, View convertView, ViewGroup parent) {
			TextView tv_room_name = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_newroomselect, null);
				tv_room_name = (TextView) convertView.findViewById(R.id.room_name);
				// Stores the TextView as the tag, so recycled rows skip findViewById.
				convertView.setTag(tv_room_name);
			} else {
				tv_room_name = (TextView) convertView.getTag();
			}
			RoomModel roomModel = (RoomModel) list.get(position);
			tv_room_name.setText(roomModel.getCommunity_name() + "-" + roomModel.getBuild_name() + "-" + roomModel.getRoom_no()+"("+roomModel.getResidents_name()+")");
			// The "-1" default means that, with no room saved yet, no row is highlighted unless a
			// room id is literally "-1".
			if(setting.getString("jiaofei_room_id", "-1").equals(roomModel.getRoom_id())){
				tv_room_name.setTextColor(getResources().getColor(R.color.seller_top_bg));
			}else{
				tv_room_name.setTextColor(getResources().getColor(R.color.tv_common));
			}
			return convertView;
		}
		
	}
	//友盟统计
	@Override
	protected void onResume() {
		super.onResume();
		// Page start and end are paired in onResume and onPause under the same "RoomSwitch" name.
		MobclickAgent.onPageStart("RoomSwitch");
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RoomSwitch");
		MobclickAgent.onPause(this);
	}
}
