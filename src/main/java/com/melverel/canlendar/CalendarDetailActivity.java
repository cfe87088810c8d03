/*
 * Shows the events of one calendar day as an expandable list grouped by event type. onCreate reads
 * the CalendarModel passed in the intent, titles the screen with its date and fetches that day's
 * events. initData folds the response into two parallel lists that the adapter was built on: group
 * headers in tops and their items in childers at the same index. Tapping an item whose id is
 * numeric opens NoticeInfoActivity with the group's event type and that id. Page views and session
 * time are reported to Umeng in onResume and onPause.
 */
package com.melverel.canlendar;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ExpandableListView;

import com.melverel.R;
import com.melverel.ReservationService.NoticeInfoActivity;
import com.melverel.adapter.ExpandableAdapter;
import com.melverel.canlendar.model.BottomModel;
import com.melverel.canlendar.model.TopModel;
import com.melverel.common.CommonActivity;
import com.melverel.ui.entity.CalendarModel;
import com.melverel.util.MatcherUtil;
import com.melverel.util.ToastUtils;
import com.melverel.util.Tool;
import com.melverel.util.URLWebApi;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarDetailActivity extends CommonActivity {
    private ExpandableListView lv;
    private ExpandableAdapter adapter;
    private CalendarModel model;
    /**
     * Group headers, one per distinct event type; the header at index i owns the item list
     * childers.get(i).
     */
    private List<TopModel> tops = new ArrayList<>();
    /**
     * Items per group. The adapter holds this list and tops, so both are changed in place rather
     * than replaced.
     */
    private List<List<BottomModel>> childers = new ArrayList<>();
    private Dialog dialog;
    private URLWebApi webapi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendardetail);
        // initViews must run first because it reads the model and builds the URL helper and
        // loading dialog. The title below and loadDate both depend on them.
        initViews();
        initEvents();
        set_Title(model.getYear() + "年" + model.getMonth() + "月" + model.getDay() + "日");
        if(parentbtn_title!=null) {
            parentbtn_title.setTextSize(TypedValue.COMPLEX_UNIT_SP,17);
        }
        loadDate();
    }

    private void loadDate() {
        HttpUtils http = new HttpUtils();
        // Month and day are zero-padded to two digits: month 3 and day 7 become "03" and "07",
        // while 11 stays "11". This gives a year-month-day query value.
        String url = webapi.getParam(
                "/1.0/notify/eventList?date=" + model.getYear() + "-" + (model.getMonth() < 10 ? ("0" + model.getMonth()) : model.getMonth()) + "-" + (model.getDay() < 10 ? ("0" + model.getDay()) : model.getDay()));
        httphandler1 = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String s) {
                // The loading dialog shown in onStart is dismissed on both failure and success.
                dialog.dismiss();
                ToastUtils.HttpToast(exception.getExceptionCode(), CalendarDetailActivity.this, 0);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                try {
                    JSONObject obj = new JSONObject(responseInfo.result);
                    String resultCode = obj.optJSONObject("result").getString("resultCode");
                    // Only result code "1" counts as success. An absent or empty list returns
                    // early and leaves the groups as they were.
                    if ("1".equals(resultCode)) {
                        JSONArray arry = obj.optJSONArray("list");
                        if (arry == null || arry.length() == 0) {
                            return;
                        }
                        initData(arry);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                dialog.show();
            }
        });
    }

    private void initData(JSONArray array) {
        // Both lists are cleared together so their indexes stay aligned.
        tops.clear();
        childers.clear();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                TopModel topmodel;
                String tv = obj.optString("event");
                // The payment type "缴费" gets the pay icon; "公告" and every other type share the tip
                // icon.
                if (tv.equals("公告")) {
                    topmodel = new TopModel(R.drawable.icon_tip1, tv);
                } else if (tv.equals("缴费")) {
                    topmodel = new TopModel(R.drawable.icon_pay1, tv);
                } else {
                    topmodel = new TopModel(R.drawable.icon_tip1, tv);
                }
                // Grouping relies on TopModel equality. An event whose header already exists is
                // appended to the item list at the same index. Otherwise a new header and a
                // one-item list are added together.
                if (tops.contains(topmodel)) {
                    int index = tops.indexOf(topmodel);
                    if (childers.size() > index) {
                        List<BottomModel> bootm = childers.get(index);
                        if (bootm != null) {
                            bootm.add(new BottomModel(obj.optString("id"), obj.optString("title"), tv));
                        }
                    }
                } else {
                    tops.add(topmodel);
                    List<BottomModel> bootm = new ArrayList<BottomModel>();
                    bootm.add(new BottomModel(obj.optString("id"), obj.optString("title"), tv));
                    childers.add(bootm);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs even after a parse error, so the list shows whatever groups were built before it.
        adapter.notifyDataSetChanged();
    }

    private void initEvents() {
        lv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                String noticeid = childers.get(groupPosition).get(childPosition).getId();
                // Items with non-numeric ids are not opened, and returning false leaves the click
                // to the list's default handling.
                if (MatcherUtil.isNumeric(noticeid)) {
                    Intent intent = new Intent(CalendarDetailActivity.this, NoticeInfoActivity.class);
                    intent.putExtra("state", tops.get(groupPosition).getTv());
                    intent.putExtra("id", noticeid);
                    startActivity(intent);
                    return true;
                }
                return false;
            }
        });

    }

    private void initViews() {
        webapi = new URLWebApi(this);
        dialog = Tool.createLoadingDialogCanCancle(this);
        model = (CalendarModel) getIntent().getSerializableExtra("model");
        lv = (ExpandableListView) findViewById(R.id.lv_calendardetail);
        // Removes the default expand/collapse arrow from the group rows.
        lv.setGroupIndicator(null);
        adapter = new ExpandableAdapter(this, tops, childers);
        lv.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("CalendarPage1");  // 统计页面
        MobclickAgent.onResume(this);          // 统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CalendarPage1");
        MobclickAgent.onPause(this);
    }
}
