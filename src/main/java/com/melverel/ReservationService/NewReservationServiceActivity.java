/*
 * Extends RoomSelecterActivity with a screen that shows the current room label and loads room data
 * as it opens. It handles three taps: changing room through a picker started for a result, opening
 * a call popup when the network is available, and going to place selection. setNewRoominfo saves
 * the first returned room's fields in settings and shows its label.
 */
package com.melverel.ReservationService;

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
import com.melverel.util.ToastUtils;
import com.melverel.util.Tool;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 新版会所预约服务首页
 *
 */
public class NewReservationServiceActivity extends RoomSelecterActivity {
    private RelativeLayout rlpropertydetail, rlplacereservation;
    private CallPhonePopup callphone;
    private TextView change_room, room_name;

    /**
     * The layout must be set before initViews, because initViews looks up views and starts loading
     * room data.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_reservationservice);
        set_Title("会所预约服务");
        initViews();
        initEvents();
    }

    private void initEvents() {
        change_room.setOnClickListener(onclick);
        rlpropertydetail.setOnClickListener(onclick);
        rlplacereservation.setOnClickListener(onclick);
    }

    private void initViews() {
        rlpropertydetail = (RelativeLayout) findViewById(R.id.rlpropertydetail);
        rlplacereservation = (RelativeLayout) findViewById(R.id.rlplacereservation);
        change_room = (TextView) findViewById(R.id.change_room);
        room_name = (TextView) findViewById(R.id.room_name);
        // Inherited loader, passed a dialog from Tool.createLoadingDialog.
        httpgetRoomData(Tool.createLoadingDialog(mContext));
    }

    public void onMyClick(View v) {
        // The base class handles the click first, then these branches check the same view.
        super.onMyClick(v);
        if (v == change_room) {//切换房间

            Intent intent = new Intent(this, NewRoomSelecterActivity.class);
            intent.putExtra("room_data", getRoom_data());
            // Request code 18 is matched in onActivityResult together with result code 19.
            startActivityForResult(intent, 18);

        } else if (v == rlpropertydetail) {
            MobclickAgent.onEvent(this, "callReservation");
            // Offline, a toast is shown and the popup is neither created nor shown.
            if (!DeviceUtil.isNetworkAvailable(this)) {
                ToastUtils.showShort(this, R.string.webApi_text_2);
                return;
            }
            if (callphone == null) {
                callphone = new CallPhonePopup(this, "拨打预约电话", "预约电话");
            }
            callphone.showAtLocation(rlpropertydetail, Gravity.BOTTOM, 0, 0);

        } else if (v == rlplacereservation) {
            Intent intent1 = new Intent(this, PlaceSelectActivity.class);
            startActivity(intent1);
        }
    }

    /**
     * Only the first array entry is used. An empty array throws JSONException, which is caught and
     * printed, so nothing is stored or displayed. The label reads community-build-room(residents).
     */
    public void setNewRoominfo(JSONArray roomarr, String room_msg) {
        try {
            RoomModel rm = new RoomModel();
            rm.setDatas(roomarr.getJSONObject(0));
            setting.putString("jiaofei_community_name", rm.getCommunity_name());
            setting.putString("jiaofei_community_id", rm.getCommunity_id());
            setting.putString("jiaofei_room_id", rm.getRoom_id());
            setting.putString("jiaofei_room", rm.getRoom_no());
            setting.putString("jiaofei_build_id", rm.getBuild_id());
            setting.putString("jiaofei_build_name", rm.getBuild_name());
            room_name.setText(rm.getCommunity_name() + "-" + rm.getBuild_name() + "-" + rm.getRoom_no() + "(" + rm.getResidents_name() + ")");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result of 19 for request 18 updates the label from the "room_name" extra. A call
        // popup that already exists gets restartcall().
        if (requestCode == 18 && resultCode == 19) {
            room_name.setText(data.getStringExtra("room_name"));
            if (callphone != null) {
                callphone.restartcall();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ReservationPage");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ReservationPage");
        MobclickAgent.onPause(this);
    }
}
