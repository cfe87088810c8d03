/*
 * Lets the user invite a person to a room and sends that invitation to the server. On creation it
 * reads the type extra. When type is "1" the date row is hidden; any other value shows begin and
 * end date fields backed by two calendars. It then requests room data. setNewRoominfo takes a room
 * array, keeps the first room of type "2" and stores that room's ids through setting. onMyClick
 * opens the date pickers, the room selector or the terms page, or calls PostData. PostData
 * validates the form, posts it with the stored room id and closes the screen with result 1 when
 * the server accepts it.
 */
package com.melverel.me;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrelin.frame.utils.LogUtil;
import com.melverel.R;
import com.melverel.common.RegisterAtentionActivity;
import com.melverel.common.RoomSelecterAllActivity;
import com.melverel.components.CustomAlertView;
import com.melverel.main.NewRoomSelecterActivity;
import com.melverel.me.model.RoomModel;
import com.melverel.ui.entity.ResultModel;
import com.melverel.util.MatcherUtil;
import com.melverel.util.ToastUtils;
import com.melverel.util.Tool;
import com.melverel.util.URLWebApi;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteAddActivity extends RoomSelecterAllActivity {
    private Button btn_add;
    private EditText etName;
    private EditText etRemark;
    private EditText etPhone;
    private TextView tvBeginDate;
    private TextView tvEndDate;
    private LinearLayout invitezhuke;
    /**
     * Invitation kind taken from the launching intent. Only "2" sends dates and runs the date-span
     * check, and "1" hides the date row.
     */
    private String type = "1";

    /**
     * These two calendars hold the chosen begin and end days. They are only created when type is
     * not "1", so every use is guarded by the type or by views that exist only in that case.
     */
    private Calendar starTime;
    private Calendar endTime;
    /**
     * Formats the day shown in the date fields. PostData sends that shown text, not the calendars,
     * as begin_time and end_time.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    private LinearLayout mycontent;
    private TextView change_room;
    private TextView room_name;
    private TextView tvInviteInfo;
    private CheckBox chkbox;

    /**
     * Loading dialog shown while the invitation request runs. Room loading uses a separate dialog
     * created at the end of initViews.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_add);

        set_Title("邀请亲");
        initViews();
        initEvents();
    }

    private void initEvents() {
        btn_add.setOnClickListener(onclick);
        change_room.setOnClickListener(onclick);
        tvInviteInfo.setOnClickListener(onclick);
    }

    private void initViews() {
        mycontent = (LinearLayout) findViewById(R.id.mycontent);
        // This extra is read before the visibility branch below calls equals on it, so the
        // launching intent must supply it.
        type = getIntent().getStringExtra("type");
        btn_add = (Button) findViewById(R.id.btn_add);
        etName = (EditText) findViewById(R.id.tv_name);
        etPhone = (EditText) findViewById(R.id.tv_phone);
        invitezhuke = (LinearLayout) findViewById(R.id.invitezhuke);
        etRemark = (EditText) findViewById(R.id.etRemark);
        change_room = (TextView) findViewById(R.id.change_room);
        room_name = (TextView) findViewById(R.id.room_name);
        tvInviteInfo = (TextView) findViewById(R.id.tvInviteInfo);
        chkbox = (CheckBox) findViewById(R.id.chkbox);

        // The font tag colours only the terms part of the sentence, but the whole view is
        // clickable and opens the terms page.
        tvInviteInfo.setText(Html.fromHtml("我已阅读并同意<font color='#258ff0'>“邀请亲”功能须知</font>"));


        dialog = Tool.createLoadingDialog(this);
        if (type.equals("1")) {
            invitezhuke.setVisibility(View.GONE);
        } else {
            invitezhuke.setVisibility(View.VISIBLE);
            tvBeginDate = (TextView) findViewById(R.id.tvBeginDate);
            tvEndDate = (TextView) findViewById(R.id.tvEndDate);
            tvEndDate.setOnClickListener(onclick);
            tvBeginDate.setOnClickListener(onclick);
            // Both calendars start at the current moment. Until the user moves one, their
            // difference is near zero and PostData refuses the dates.
            starTime = Calendar.getInstance(Locale.CHINA);
            endTime = Calendar.getInstance(Locale.CHINA);

            tvBeginDate.setText(sdf.format(starTime.getTime()));
            tvEndDate.setText(sdf.format(endTime.getTime()));
        }
        httpgetRoomData(Tool.createLoadingDialog(mContext));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 18 is the room selector started from change_room. Only result code 19
        // carries a room_name extra, and only the label is updated here.
        if (requestCode == 18 && resultCode == 19) {
            room_name.setText(data.getStringExtra("room_name"));
        }
    }


    @Override
    public void onMyClick(View v) {
        super.onMyClick(v);
        // Views are compared by identity. tvBeginDate and tvEndDate stay null when type is "1", so
        // those branches can never match in that case.
        if (v == btn_add) {
            //添加邀请
            PostData();
        } else if (v == tvBeginDate) {
            new DatePickerDialog(this, d, starTime.get(Calendar.YEAR), starTime.get(Calendar.MONTH),
                    starTime.get(Calendar.DAY_OF_MONTH)).show();

        } else if (v == tvEndDate) {
            new DatePickerDialog(this, end, endTime.get(Calendar.YEAR), endTime.get(Calendar.MONTH),
                    endTime.get(Calendar.DAY_OF_MONTH)).show();

        } else if (v == change_room) {
            Intent intent = new Intent(this, NewRoomSelecterActivity.class);
            // Passes the room data held by the base class and limits the selector to the YEZHU set
            // of rooms.
            intent.putExtra("room_data", getRoom_data());
            intent.putExtra("limite", NewRoomSelecterActivity.YEZHU);
            startActivityForResult(intent, 18);
        } else if (v == tvInviteInfo) {
            Intent intent = new Intent(this, RegisterAtentionActivity.class);
            intent.putExtra("type", "邀请亲条款");
            startActivity(intent);
        }
    }

    DatePickerDialog.OnDateSetListener d = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {

            // DatePickerDialog months are zero-based like Calendar.MONTH, so they pass through
            // unchanged. Only the date fields change, and the time of day kept from creation
            // stays, which the one-day check in PostData depends on.
            starTime.set(Calendar.YEAR, year);
            starTime.set(Calendar.MONTH, monthOfYear);
            starTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            tvBeginDate.setText(sdf.format(starTime.getTime()));
        }
    };
    DatePickerDialog.OnDateSetListener end = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {

            endTime.set(Calendar.YEAR, year);
            endTime.set(Calendar.MONTH, monthOfYear);
            endTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            tvEndDate.setText(sdf.format(endTime.getTime()));
        }
    };


    /**
     * The checks run in this order, and the first failure shows a toast and sends nothing: name,
     * phone present, phone format, a date span of at least one day when type is "2", and finally
     * the terms checkbox.
     */
    private void PostData() {
        String name = etName.getText().toString().trim();
        String mobile = etPhone.getText().toString().trim();
        if (name.equals("")) {
            ToastUtils.showShort(this, "请输入邀请人姓名");
        } else if (mobile.equals("")) {
            ToastUtils.showShort(this, "请输入手机号码");
        } else if (!MatcherUtil.isMobileNO(mobile)) {
            ToastUtils.showShort(this, "请输入正确的手机号码");
        } else if (type.equals("2") && (endTime.getTime().getTime() - starTime.getTime().getTime()) < 24 * 60 * 60 * 1000) {
            ToastUtils.showShort(this, "亲，结束日期必须与开始日期相差一天以上！");
        } else if (!chkbox.isChecked()) {
            ToastUtils.showShort(this, "请先勾选“邀请亲”功能使用须知");
        } else {
            HttpUtils http = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addBodyParameter("name", name);
            params.addBodyParameter("mobile", mobile);
            params.addBodyParameter("type", type);
            params.addBodyParameter("remark", etRemark.getText().toString());
            // The room id comes from preferences under jiaofei_room_id, the key setNewRoominfo
            // writes through setting. It is not taken from the label that onActivityResult sets.
            String room_id = sharedPreferences.getString("jiaofei_room_id", "");
            params.addBodyParameter("room_id", room_id);
            // Dates are sent only for type "2", as the trimmed yyyy-MM-dd text of the date fields.
            if (type.equals("2")) {
                params.addBodyParameter("begin_time", tvBeginDate.getText().toString().trim());
                params.addBodyParameter("end_time", tvEndDate.getText().toString().trim());
            }
            URLWebApi urlWebApi = new URLWebApi(this);
            String url = urlWebApi.postParam("/1.0/customer/inviteone");
            http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException e, String s) {
                    dialog.dismiss();
                    ToastUtils.HttpToast(e.getExceptionCode(), InviteAddActivity.this, 0);
                }

                @Override
                public void onStart() {
                    super.onStart();
                    // The dialog shown here is dismissed first thing in both onFailure and
                    // onSuccess.
                    dialog.show();
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    dialog.dismiss();
                    String response = responseInfo.result.toString();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject resultObj = jsonObject.optJSONObject("result");
                        ResultModel resultModel = new ResultModel();
                        resultModel.setDatas(resultObj);
                        // Codes "0" and "1" both count as sent. Each records an analytics event
                        // chosen by type, shows a toast, returns result 1 to the caller and closes
                        // the screen.
                        if (resultModel.getResultCode().equals("0") || resultModel.getResultCode().equals("1")) {
                            if(type.equals("2")){
                                MobclickAgent.onEvent(InviteAddActivity.this,"inviteRent");
                            }else{
                                MobclickAgent.onEvent(InviteAddActivity.this,"inviteFamily");
                            }
                            ToastUtils.showShort(InviteAddActivity.this, "已成功发送邀请申请，请耐心等待对方认证");
                            setResult(1);
                            finish();

                        } else if (resultModel.getResultCode().equals("3")) {
                            // Code "3" shows the server message in an alert whose confirm button
                            // closes the screen. Any other code only shows the message in a toast
                            // and keeps the form open.
                            CustomAlertView.showAlertView(InviteAddActivity.this, "提示", resultModel.getResultMessage(), "确定", new CustomAlertView.OnAlertViewClickListener() {
                                @Override
                                public void OnAlertViewClick() {
                                    finish();
                                }
                            }
                                    , null, null, true);
                        } else {
                            ToastUtils.showShort(InviteAddActivity.this, resultModel.getResultMessage());
                        }
                    } catch (JSONException e) {
                        // A malformed response is logged and reported to the user; the dialog is
                        // already dismissed and the form stays open.
                        LogUtil.e("JSONException", e.getMessage());
                        ToastUtils.showShort(InviteAddActivity.this, "服务器返回数据异常，请稍后确认邀请是否已发送");
                    }
                }
            });
        }
    }

    /**
     * Keeps the first entry whose type field is "2", and the break ignores any later match. When
     * one is found, the form is shown, the room's community, building and room ids and names are
     * written through setting, and the label reads community-building-room(resident). With no
     * match, or a JSON error while reading the array, an alert appears and confirming it closes
     * the screen.
     */
    @Override
    public void setNewRoominfo(JSONArray datas, String type) {
        try {
            RoomModel model = null;
            boolean isState = false;
            for (int i = 0; i < datas.length(); i++) {
                JSONObject obj = datas.getJSONObject(i);
                String rentType = obj.optString("type");

                if (rentType.equals("2")) {
                    isState = true;
                    model = new RoomModel();
                    model.setDatas(obj);
                    break;
                }
            }

            if (isState) {
                mycontent.setVisibility(View.VISIBLE);
                setting.putString("jiaofei_community_name", model.getCommunity_name());
                setting.putString("jiaofei_community_id", model.getCommunity_id());
                setting.putString("jiaofei_room_id", model.getRoom_id());
                setting.putString("jiaofei_room", model.getRoom_no());
                setting.putString("jiaofei_build_id", model.getBuild_id());
                setting.putString("jiaofei_build_name", model.getBuild_name());
                room_name.setText(model.getCommunity_name() + "-" + model.getBuild_name() + "-" + model.getRoom_no() + "(" + model.getResidents_name() + ")");
            } else {
                CustomAlertView.showAlertView(mContext, "提示", "暂无符合条件的房间", "确认", new CustomAlertView.OnAlertViewClickListener() {
                    @Override
                    public void OnAlertViewClick() {
                        mContext.finish();
                    }
                }, null, null, false);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            CustomAlertView.showAlertView(mContext, "提示", "获取房间信息失败", "确认", new CustomAlertView.OnAlertViewClickListener() {
                @Override
                public void OnAlertViewClick() {
                    mContext.finish();
                }
            }, null, null, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start here and page end in onPause are paired, so the analytics timing covers only
        // the time this screen is visible.
        MobclickAgent.onPageStart("MeInviteAdd");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MeInviteAdd");
        MobclickAgent.onPause(this);
    }
}
