/*
 * Shows and edits one invitation record passed in through the intent extra "model". During setup
 * the invitee type picks the title and whether the begin/end date row is shown, then a GET request
 * loads the record into the fields. When the record's status is "0", the fields are enabled and
 * the commit button is shown. Commit validates the input, posts the changes, and on success
 * returns the updated model to the caller with result code 2. The two Calendar fields are shared
 * by the loader, the date pickers and the one-day span check.
 */
package com.melverel.me;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrelin.frame.utils.LogUtil;
import com.melverel.R;
import com.melverel.common.CommonActivity;
import com.melverel.me.model.InviteInfoModel;
import com.melverel.ui.entity.InviteModel;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请人详细信息
 */
public class InviteInfoActivity extends CommonActivity {
    /**
     * Invitation passed by the caller; its id keys both requests and its type decides whether
     * dates are shown and posted.
     */
    private InviteModel model;
    private EditText etName, etRemark, etMobile;
    private Button btnCommit;
    private TextView tvBeginDate, tvEndDate, room_name;
    private LinearLayout llBegin;
    private Dialog dialog;
    /**
     * One pattern both parses server times and formats picked dates, so the shown text and the
     * posted begin_time/end_time use the same form.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_info);
        // Must come before initEvents, which attaches the listener to btnCommit found here.
        initeViews();
        initEvents();
    }

    private void initEvents() {
        btnCommit.setOnClickListener(onclick);
    }

    private void initeViews() {
        model = (InviteModel) getIntent().getSerializableExtra("model");
        etName = (EditText) findViewById(R.id.etName);
        etRemark = (EditText) findViewById(R.id.etRemark);
        etMobile = (EditText) findViewById(R.id.etMobile);

        btnCommit = (Button) findViewById(R.id.btnCommit);
        llBegin = (LinearLayout) findViewById(R.id.llBegin);
        tvBeginDate = (TextView) findViewById(R.id.tvBeginDate);
        tvEndDate = (TextView) findViewById(R.id.tvEndDate);
        room_name = (TextView) findViewById(R.id.room_name);
        // One loading dialog, shown in onStart and dismissed on failure or success of both
        // requests.
        dialog = Tool.createLoadingDialog(this);
        // Runs before GetData so the calendars created for tenant types exist before a loaded time
        // can replace them.
        initDate();
        GetData();
    }

    private void initDate() {

        // 类型 2、4：租客，带生效时间；类型 1、3：家人
        if (model != null) {
            // Types "2" and "4" are tenants with a validity period; "1" and "3" are family members
            // and hide the date row.
            if (model.getType().equals("2") || model.getType().equals("4")) {
                set_Title("租客详情");
                llBegin.setVisibility(View.VISIBLE);
                tvBeginDate.setOnClickListener(onclick);
                tvEndDate.setOnClickListener(onclick);
                // Both calendars start at the current moment, so a picker opens on today until a
                // loaded time replaces them.
                starTime = Calendar.getInstance(Locale.CHINA);
                endTime = Calendar.getInstance(Locale.CHINA);
            }
            else if (model.getType().equals("1") || model.getType().equals("3")) {
                set_Title("家人详情");
                llBegin.setVisibility(View.GONE);
            }
        }
    }

    // 请求详细信息GET
    private void GetData() {
        HttpUtils http = new HttpUtils();
        // 邀请记录
        String url = new URLWebApi(this).get("/1.0/invite/" + model.getId());
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                dialog.show();
            }

            @Override
            public void onFailure(HttpException exception, String message) {
                dialog.dismiss();
                ToastUtils.HttpToast(exception.getExceptionCode(), getApplicationContext(), 0);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                String value = responseInfo.result.toString();
                try {
                    JSONObject data = new JSONObject(value);
                    JSONObject result_data = data.optJSONObject("result");
                    JSONObject obj = data.optJSONObject("obj");
                    ResultModel rm = new ResultModel();
                    InviteInfoModel infoModel = new InviteInfoModel();
                    // The request succeeds only when the "result" object carries code "0";
                    // otherwise its message is toasted and no field is touched.
                    rm.setDatas(result_data);

                    if (rm.getResultCode().equals("0")) {
                        if (obj != null) {
                            infoModel.setDatas(obj);
                            etMobile.setText(infoModel.getMobile());
                            etName.setText(infoModel.getName());
                            // The model may give the literal text "null" for an absent value; it
                            // is skipped so the field is not filled with that word.
                            if (!infoModel.getRemark().equals("null")) {
                                etRemark.setText(infoModel.getRemark());
                            }
                            if (!infoModel.getBegin_time().equals("null") && !infoModel.getBegin_time().equals("")) {

                                // The calendar is updated together with the label so the picker
                                // opens on the loaded date and the span check in PostData uses it.
                                starTime = ToCalendar(infoModel.getBegin_time());
                                tvBeginDate.setText(infoModel.getBegin_time());
                            }

                            if (!infoModel.getEnd_time().equals("null") && !infoModel.getEnd_time().equals("")) {
                                endTime = ToCalendar(infoModel.getEnd_time());
                                tvEndDate.setText(infoModel.getEnd_time());
                            }

                            // status 为 0 时允许修改
                            if (infoModel.getStatus().equals("0")) {
                                etName.setEnabled(true);
                                etRemark.setEnabled(true);
                                tvBeginDate.setEnabled(true);
                                tvEndDate.setEnabled(true);
                                btnCommit.setVisibility(View.VISIBLE);
                            }

                            // Joins three parts with dashes; community "A", building "3" and room
                            // "201" show as "A-3-201".
                            room_name.setText(infoModel.getCommunity() + "-" + infoModel.getBuild() + "-" + infoModel.getRoom_no());
                        }
                    } else {
                        ToastUtils.showShort(getApplicationContext(), rm.getResultMessage());
                    }
                } catch (JSONException e) {
                    LogUtil.e("JSONException", e.getMessage());
                }
            }

        });
    }

    /**
     * 结束时间
     */
    private Calendar endTime;
    /**
     * 开始时间
     */
    private Calendar starTime;
    /**
     * 设置开始时间
     */
    DatePickerDialog.OnDateSetListener beginDateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // DatePicker's monthOfYear is zero-based like Calendar.MONTH, so it is stored without
            // adjustment; the time of day already in the calendar is kept.
            starTime.set(Calendar.YEAR, year);
            starTime.set(Calendar.MONTH, monthOfYear);
            starTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            tvBeginDate.setText(sdf.format(starTime.getTime()));
        }
    };
    /**
     * 设置结束时间
     */
    DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {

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
     * Parses a "yyyy-MM-dd" string into a calendar at midnight of that day; text that fails to
     * parse yields the current moment instead of an error.
     */
    private Calendar ToCalendar(String strTime) {
        Date date;
        Calendar ca;
        try {
            date = sdf.parse(strTime);
            ca = Calendar.getInstance();
            ca.setTime(date);
        } catch (ParseException e) {
            ca = Calendar.getInstance(Locale.CHINA);
        }
        return ca;
    }

    @Override
    public void onMyClick(View v) {
        super.onMyClick(v);
        // Views are matched by identity; each date view opens a picker seeded from its own
        // calendar, and the picker writes back through its listener.
        if (v == btnCommit) {
            PostData();
        }
        else if (v == tvBeginDate) {
            new DatePickerDialog(this, beginDateListener,
                    starTime.get(Calendar.YEAR), starTime.get(Calendar.MONTH),
                    starTime.get(Calendar.DAY_OF_MONTH)).show();
        }
        else if (v == tvEndDate) {
            new DatePickerDialog(this, endDateListener, endTime.get(Calendar.YEAR),
                    endTime.get(Calendar.MONTH), endTime.get(Calendar.DAY_OF_MONTH)).show();
        }
    }

    // 提交信息POST
    private void PostData() {
        final String mobile = etMobile.getText().toString().trim();
        final String name = etName.getText().toString().trim();
          // Checks run in order and only the first failure is reported: empty name, then empty
          // mobile, then a mobile that MatcherUtil rejects.
          if(name.equals("")){
            ToastUtils.showShort(this,"请输入邀请人姓名");
        }
        else if (mobile.equals("")) {
            ToastUtils.showShort(this, "请输入手机号码");
        }
        else if (!MatcherUtil.isMobileNO(mobile)) {
            ToastUtils.showShort(this, "请输入正确的手机号码");
        }
        else {
            HttpUtils http = new HttpUtils();
            RequestParams params = new RequestParams();
            // The remark is sent untrimmed, unlike name and mobile.
            params.addBodyParameter("id", model.getId());
            params.addBodyParameter("name", name);
            params.addBodyParameter("mobile", mobile);
            params.addBodyParameter("remark", etRemark.getText().toString());
            // 类型 2、4 需要提交生效时间
            if (model.getType().equals("2") || model.getType().equals("4")) {
                // Compares full timestamps in milliseconds against 86,400,000 (24*60*60*1000). The
                // same day gives 0 and is refused. If both calendars were loaded at midnight,
                // dates one day apart give exactly 86,400,000 and pass. A picked date keeps its
                // earlier time of day, so the gap can fall a little short of or above whole days.
                if(endTime.getTime().getTime()-starTime.getTime().getTime()<1*24*60*60*1000){
                    ToastUtils.showShort(this,"亲，结束日期必须与开始日期相差一天以上！");
                    return;
                }
                // Dates are sent as the displayed text, which is the sdf form whether loaded or
                // picked.
                params.addBodyParameter("begin_time", tvBeginDate.getText().toString().trim());
                params.addBodyParameter("end_time", tvEndDate.getText().toString().trim());
            }
            String url = new URLWebApi(this).postParam("/1.0/invite/update");
            http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

                @Override
                public void onStart() {
                    super.onStart();
                    dialog.show();
                }

                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    dialog.dismiss();
                    ToastUtils.HttpToast(arg0.getExceptionCode(), InviteInfoActivity.this,0);
                }

                @Override
                public void onSuccess(ResponseInfo<String> arg0) {
                    dialog.dismiss();
                    String str = arg0.result.toString();
                    try {
                        JSONObject o = new JSONObject(str);
                        JSONObject result = o.optJSONObject("result");
                        ResultModel rm = new ResultModel();
                        rm.setDatas(result);
                        // Result codes "0" and "1" are both treated as a successful update.
                        if(rm.getResultCode().equals("0")||rm.getResultCode().equals("1")){
                            ToastUtils.showShort(InviteInfoActivity.this,"修改邀请人成功");
                            Intent i=new Intent();
                            // Only remark, name and mobile are copied into the model returned to
                            // the caller.
                            model.setRemark(etRemark.getText().toString());
                            model.setName(name);
                            model.setMobile(mobile);
                            i.putExtra("resultmodel",model);
                            // The caller receives result code 2 with the model under
                            // "resultmodel", and this screen closes.
                            setResult(2,i);
                            finish();
                        }
                        else {
                            ToastUtils.showShort(InviteInfoActivity.this, rm.getResultMessage());
                        }
                    } catch (JSONException e) {

                    }
                }

            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page name "MeInviteDetail" is started here and ended in onPause, so each visible period
        // is counted once.
        MobclickAgent.onPageStart("MeInviteDetail"); // 统计页面
        MobclickAgent.onResume(this); // 统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MeInviteDetail");
        MobclickAgent.onPause(this);
    }
}
