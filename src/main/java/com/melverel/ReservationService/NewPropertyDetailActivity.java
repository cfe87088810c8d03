/*
 * Shows a room's property fee bills in two panels: an unpaid panel with bills grouped by charge
 * name in a checkable expandable list, and a paid panel loaded page by page with pull to refresh.
 * onCreate uses the intent extras to choose between an advance-payment request and a normal
 * request. Both parse the JSON list into detail models and pass them to dealWithData, which builds
 * the groups in billdatas that MyExpandableAdapter renders. Checkbox clicks in the adapter write
 * checked flags into those shared models, and the bottom button later reads the flags through
 * getResultList to build the list sent to ParkActivity. The room id always comes from the shared
 * preference key jiaofei_room_id, and when it is empty no request is sent.
 */
package com.melverel.ReservationService;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrelin.frame.pulltorefresh.PullToRefreshBase;
import com.renrelin.frame.pulltorefresh.PullToRefreshExpandableListView;
import com.renrelin.frame.utils.StringUtil;
import com.melverel.R;
import com.melverel.ReservationService.adapter.JiaoFeiExpandableAdapter;
import com.melverel.ReservationService.model.NewBillModel;
import com.melverel.ReservationService.model.NewDetailBillingModel;
import com.melverel.common.CommonActivity;
import com.melverel.ui.entity.MyBillingModel;
import com.melverel.util.MatcherUtil;
import com.melverel.util.ToastUtils;
import com.melverel.util.Tool;
import com.melverel.util.URLWebApi;
import com.melverel.util.Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 新的物业费用界面
 *
 */
public class NewPropertyDetailActivity extends CommonActivity {

    private ImageButton btn_left;
    /**
     * weijiao_rel holds the unpaid panel and yijiao_rel the paid panel; onMyClick shows one of
     * them and hides the other.
     */
    private RelativeLayout weijiao_rel, yijiao_rel;
    private RadioButton weijiaofei, yijiaofei;
    /**
     * Stays hidden until dealWithData receives at least one bill, then is made visible.
     */
    private RelativeLayout sure_right;
    private ExpandableListView myexpandablelistview;
    /**
     * Groups of unpaid bills, one per charge name, with the management fee group kept first; the
     * adapter holds this same list object, so changes here appear after notifyDataSetChanged.
     */
    private List<NewBillModel> billdatas = new ArrayList<NewBillModel>();
    private MyExpandableAdapter myExpandableAdapter;
    private RelativeLayout biaoji_bootom;
    /**
     * Confirmation box that must be ticked before the bottom button opens ParkActivity.
     */
    private CheckBox item_children_cb;
    /**
     * Loading dialog shown in onStart of the unpaid requests and dismissed in both their success
     * and failure callbacks; the paid list uses the pull-to-refresh header instead.
     */
    private Dialog dialog;
    private PullToRefreshExpandableListView list_view;
    private JiaoFeiExpandableAdapter jiaofeiadapter;
    /**
     * pageno is the paid page being requested and currpageno the last page that loaded; a failed
     * request puts pageno back to currpageno, so the next pull-up asks for the same page again.
     */
    private int pageno = 1, currpageno = 1;
    /**
     * Set by the first paid-list load, so opening the paid tab triggers the automatic refresh only
     * once.
     */
    private boolean isloadyijiao = false;
    /**
     * Paid bills accumulated across pages; cleared when page 1 succeeds.
     */
    private List<MyBillingModel> jiaofeidata = new ArrayList<MyBillingModel>();
    /**
     * Set in onCreate; in ADVANCE mode the bottom button requires every group to be checked.
     */
    private JiaoFeiCategory category = JiaoFeiCategory.NORMAL;
    /**
     * Value of the no intent extra, 0 when absent, forwarded unchanged to ParkActivity.
     */
    private int no = 0;
    /**
     * Used only to delay the first automatic refresh of the paid list.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newpropertydetail);
        initViews();
        initEvents();
        //根据是否有传进来的时间，判断是预交费还是正常的，两者调用不同的接口
        String starttime = getIntent().getStringExtra("starttime");
        String num = getIntent().getStringExtra("num");
        no = getIntent().getIntExtra("no", 0);
        // The advance path runs only when both extras are present; if either one is missing, the
        // normal request is made.
        if (starttime != null && num != null) {
            loadYuJiaoFei(starttime, num);
            category = JiaoFeiCategory.ADVANCE;
        } else {
            loadDate();
            category = JiaoFeiCategory.NORMAL;
        }
    }

    /***
     * 加载预交费，预交费于正常加载的区别是，接口不一样、都是未交费的、参数根据传进来的月份和个数
     * @param starttime 月份
     * @param num       月份数量
     */
    private void loadYuJiaoFei(String starttime, String num) {
        HttpUtils http = new HttpUtils();
        // sharedPreferences is inherited; an empty id stops here with a toast, and the loading
        // dialog never opens.
        String room_id = sharedPreferences.getString("jiaofei_room_id", "");
        if ("".equals(room_id)) {
            ToastUtils.showShort(this, "找不到房间id");
        } else {
            // start_date and num carry the month and count from the intent as plain strings.
            String url = new URLWebApi(this).getParam("/1.0/propertyFees/requireProperty?room_id=" + room_id + "&start_date=" + starttime + "&num=" + num);
            // Stored in httphandler2, the same field loadDate uses; the handler stored here is
            // never cancelled.
            httphandler2 = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    // The dialog opened in onStart is dismissed on both outcomes, so it cannot
                    // stay on screen.
                    dialog.dismiss();
                    ToastUtils.HttpToast(arg0.getExceptionCode(), getApplicationContext(), 0);
                }

                @Override
                public void onSuccess(ResponseInfo<String> arg0) {
                    dialog.dismiss();
                    try {
                        JSONObject obj = new JSONObject(arg0.result);
                        String resultcode = obj.optJSONObject("result").optString("resultCode");
                        List<NewDetailBillingModel> origindata = new ArrayList<NewDetailBillingModel>();
                        // Result codes 0 and 1 are both treated as carrying a list; any other code
                        // leaves origindata empty and ends in the no-data toast.
                        if ("0".equals(resultcode) || "1".equals(resultcode)) {
                            //解析数据
                            JSONArray array = obj.optJSONArray("list");
                            if (array != null) {
                                for (int i = 0; i < array.length(); i++) {
                                    NewDetailBillingModel model = new NewDetailBillingModel();
                                    model.setDatas(array.getJSONObject(i));
                                    origindata.add(model);
                                }
                            }
                        }
                        if (origindata.size() == 0) {
                            ToastUtils.showLong(NewPropertyDetailActivity.this, "暂无数据");
                        } else {
                            //加载数据，处理数据
                            dealWithData(origindata);
                        }
                    } catch (JSONException e) {
                        // A malformed body is only logged; the dialog is already dismissed, so the
                        // panel simply stays empty.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStart() {
                    // onStart runs as the request begins, so the dialog covers the whole load.
                    dialog.show();
                    super.onStart();
                }
            });
        }
    }

    /***
     * 加载已交费的数据
     */
    private void loadYiJiaoFeiData() {

        // A request still pending (not failed, succeeded or cancelled) is cancelled first, so a
        // quick pull-down after a pull-up cannot add two responses to jiaofeidata.
        if (httphandler1 != null) {
            if (httphandler1.getState() != HttpHandler.State.FAILURE && httphandler1.getState() != HttpHandler.State.SUCCESS && httphandler1.getState() != HttpHandler.State.CANCELLED) {
                httphandler1.cancel();
            }
        }
        // Marks the paid list as requested, even if the room id turns out to be missing below.
        if (!isloadyijiao)
            isloadyijiao = true;
        HttpUtils http = new HttpUtils();
        String room_id = sharedPreferences.getString("jiaofei_room_id", "");
        if ("".equals(room_id)) {
            // The refresh header must be closed here as well, because no callback will run to
            // close it.
            list_view.onRefreshComplete();
            ToastUtils.showShort(this, "找不到房间id");
        } else {
            // pageno comes from the refresh listener: 1 on pull-down, or one more than before on
            // pull-up.
            String url = new URLWebApi(this).getParam("/1.0/propertyFees/queryPaid?room_id=" + room_id + "&page=" + pageno + "&pagesize=10");

            httphandler1 = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    list_view.onRefreshComplete();
                    // Example: page 2 has loaded, pull-up sets pageno to 3, the request fails, and
                    // pageno returns to 2, so the next pull-up asks for 3 again.
                    pageno = currpageno;
                    ToastUtils.HttpToast(arg0.getExceptionCode(), NewPropertyDetailActivity.this, 0);
                }

                @Override
                public void onSuccess(ResponseInfo<String> arg0) {
                    list_view.onRefreshComplete();
                    // Only a success advances the confirmed page.
                    currpageno = pageno;
                    // A first page replaces the list instead of adding to it, which is how a
                    // pull-down refreshes it.
                    if (pageno == 1 && jiaofeidata != null)
                        jiaofeidata.clear();
                    try {
                        JSONObject obj = new JSONObject(arg0.result);
                        String resultcode = obj.optJSONObject("result").optString("resultCode");
                        int totalsize = obj.optJSONObject("result").optInt("totalSize");
                        // Only code 0 is accepted here, while the unpaid requests also accept 1.
                        if ("0".equals(resultcode)) {

                            JSONArray array = obj.optJSONArray("list");
                            if (array != null) {
                                for (int i = 0; i < array.length(); i++) {
                                    MyBillingModel model = new MyBillingModel();
                                    model.setDatas(array.getJSONObject(i));
                                    jiaofeidata.add(model);

                                }
                            }
                            // The adapter is refreshed only on code 0; other codes leave it
                            // showing the previous data.
                            jiaofeiadapter.changeDatas(jiaofeidata);
                        }
                        // The pull mode follows how many bills are held compared with totalSize:
                        // none disables pulling, fewer than totalSize enables pull-up for the next
                        // page, and reaching it allows only pull-down. Example: with totalSize 25,
                        // pages 1 and 2 (10, then 20 items) give BOTH, and page 3 (25 items) gives
                        // PULL_FROM_START.
                        if (jiaofeidata.size() == 0) {
                            list_view.setMode(PullToRefreshBase.Mode.DISABLED);
                            ToastUtils.showShort(NewPropertyDetailActivity.this, "暂无数据");
                        } else if (jiaofeidata.size() < totalsize) {
                            list_view.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            list_view.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }

                    } catch (JSONException e) {
                        // A parse error is logged and skips the mode update, leaving the previous
                        // pull mode in place.
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    /**
     * Loads the normal unpaid bills up to a month computed by Util, then follows the same parsing
     * path as loadYuJiaoFei.
     */
    private void loadDate() {
        HttpUtils http = new HttpUtils();
        String room_id = sharedPreferences.getString("jiaofei_room_id", "");
        if ("".equals(room_id)) {
            ToastUtils.showShort(this, "找不到房间id");
        } else {
            // The date parameter carries only the year and month, in yyyy-MM form.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
            String room_category = this.getIntent().getStringExtra("room_category");
            String date = "";
            // Room category 3 uses Util.getnextJiEnd; every other value, including a missing
            // extra, uses Util.getThisJiEnd.
            if (room_category != null && room_category.equals("3")) {
                date = sdf.format(Util.getnextJiEnd());
            } else {
                date = sdf.format(Util.getThisJiEnd());
            }
            String url = new URLWebApi(this).getParam("/1.0/propertyFees/queryProperty?room_id=" + room_id + "&date=" + date);
            // Shares httphandler2 with the advance request; onCreate makes only one of the two
            // calls.
            httphandler2 = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    dialog.dismiss();
                    ToastUtils.HttpToast(arg0.getExceptionCode(), getApplicationContext(), 0);
                }

                @Override
                public void onSuccess(ResponseInfo<String> arg0) {
                    dialog.dismiss();
                    try {
                        JSONObject obj = new JSONObject(arg0.result);
                        String resultcode = obj.optJSONObject("result").optString("resultCode");
                        List<NewDetailBillingModel> origindata = new ArrayList<NewDetailBillingModel>();
                        // Same rule as the advance request: codes 0 and 1 are parsed, and anything
                        // else ends in the no-data toast.
                        if ("0".equals(resultcode) || "1".equals(resultcode)) {
                            //解析数据
                            JSONArray array = obj.optJSONArray("list");
                            if (array != null) {
                                for (int i = 0; i < array.length(); i++) {
                                    NewDetailBillingModel model = new NewDetailBillingModel();
                                    model.setDatas(array.getJSONObject(i));
                                    origindata.add(model);
                                }
                            }

                        }
                        if (origindata.size() == 0) {
                            ToastUtils.showLong(NewPropertyDetailActivity.this, "暂无数据");
                        } else {
                            //加载数据，处理数据
                            dealWithData(origindata);
                        }

                    } catch (JSONException e) {

                        // A malformed body is only logged after the dialog has been dismissed.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onStart() {
                    dialog.show();
                    super.onStart();
                }
            });
        }
    }

    /***
     * 加载数据的处理过程
     *
     * @param origindata 加载接口获取到的数据
     */
    private void dealWithData(List<NewDetailBillingModel> origindata) {
        // sure_right appears only when bills exist, because both callers skip this method for an
        // empty list.
        sure_right.setVisibility(View.VISIBLE);
        // Maps each charge name to its group, so rows with the same name land in one group
        // whatever their order.
        Map<String, NewBillModel> map = new HashMap<>();
        for (int i = 0; i < origindata.size(); i++) {
            NewBillModel model;
            if (map.containsKey(origindata.get(i).getCharge_name())) {
                model = map.get(origindata.get(i).getCharge_name());
            } else {

                model = new NewBillModel(origindata.get(i).getCharge_name());
                // The management fee group is inserted first, and other groups keep the order in
                // which their name first appears. Example: details named 水费, 管理费, 电费, 水费 give
                // groups 管理费, 水费, 电费, with two details under 水费.
                if (origindata.get(i).getCharge_name().equals("管理费")) {
                    billdatas.add(0, model);
                } else {
                    billdatas.add(model);
                }

                map.put(origindata.get(i).getCharge_name(), model);
            }
            // Each detail keeps a link back to its group, and this detail's total_fee, parsed as a
            // double, is passed to the group's addPrice.
            origindata.get(i).setModel(model);
            model.addPrice(Double.parseDouble(origindata.get(i).getTotal_fee()));
            model.addDetail(origindata.get(i));
        }

        // billdatas is the list the adapter already holds, so this call mainly triggers a redraw.
        myExpandableAdapter.changdeDate(billdatas);
    }

    /**
     * Every view here shares the inherited onclick listener, and onMyClick tells these four views
     * apart by identity.
     */
    private void initEvents() {
        btn_left.setOnClickListener(onclick);
        weijiaofei.setOnClickListener(onclick);
        yijiaofei.setOnClickListener(onclick);
        biaoji_bootom.setOnClickListener(onclick);
        // The paid list starts with pull-down only; loadYiJiaoFeiData widens it to BOTH when more
        // pages exist.
        list_view.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        list_view.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                // Pull-down always restarts from page 1, which clears jiaofeidata on success.
                pageno = 1;
                loadYiJiaoFeiData();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView) {

                // Pull-up asks for the next page, and the failure callback restores pageno if it
                // does not load.
                pageno++;
                loadYiJiaoFeiData();
            }
        });
    }

    /**
     * Must run before initEvents and before any request, because both use the views, dialog and
     * adapters created here.
     */
    private void initViews() {
        onclick.setMin_click_delay_time(50);
        // Created here so that onStart and the callbacks of both unpaid requests can show and
        // dismiss it.
        dialog = Tool.createLoadingDialogCanCancle(this);
        btn_left = (ImageButton) findViewById(R.id.ibtn_left);
        weijiao_rel = (RelativeLayout) findViewById(R.id.weijiao_rel);
        yijiao_rel = (RelativeLayout) findViewById(R.id.yijiao_rel);
        weijiaofei = (RadioButton) findViewById(R.id.weijiaofei);
        yijiaofei = (RadioButton) findViewById(R.id.yijiaofei);
        sure_right = (RelativeLayout) findViewById(R.id.sure_right);
        item_children_cb = (CheckBox) findViewById(R.id.item_children_cb);
        biaoji_bootom = (RelativeLayout) findViewById(R.id.biaoji_bootom);
        myexpandablelistview = (ExpandableListView) findViewById(R.id.myexpandablelistview);
        // The adapter holds the billdatas object itself, so groups added by dealWithData reach it
        // without copying.
        myExpandableAdapter = new MyExpandableAdapter(this, billdatas);
        myexpandablelistview.setAdapter(myExpandableAdapter);

        list_view = (PullToRefreshExpandableListView) findViewById(R.id.list_view);
        jiaofeiadapter = new JiaoFeiExpandableAdapter(this);
        list_view.getRefreshableView().setAdapter(jiaofeiadapter);
        // Removes the built-in group arrow from the paid list.
        list_view.getRefreshableView().setGroupIndicator(null);
        //去除背景黄色
        list_view.getRefreshableView().setSelector(android.R.color.transparent);
    }

    /**
     * Chooses which checks the bottom button applies; it does not change how bills are shown.
     */
    private enum JiaoFeiCategory {
        NORMAL,//通常样式
        ADVANCE//预缴费
    }

    //获取要传递的集合，只包含勾选的账单
    private List<NewBillModel> getResultList() {
        // Returns null when no groups were loaded at all, and an empty list when groups exist but
        // no detail is checked; onMyClick shows a different toast for each case.
        List<NewBillModel> result = null;
        if (billdatas.size() != 0) {
            result = new ArrayList<>();
            for (int i = 0; i < billdatas.size(); i++) {
                // Each group is cloned, its checked details are added to the clone, and its
                // payment total is set to their sum from StringUtil.add. Example: with details of
                // 100, 200 and 300, where the first two are checked, the clone gets those two and
                // a total of 300.
                NewBillModel parentmodel = billdatas.get(i).clone();
                double allprice = 0;
                for (int j = 0; j < billdatas.get(i).getDetail().size(); j++) {
                    NewDetailBillingModel children = billdatas.get(i).getDetail().get(j);
                    if (children.isChecked()) {
                        parentmodel.addDetail(children);
                        allprice = StringUtil.add(allprice, Double.parseDouble(children.getTotal_fee()));
                    }
                }
                parentmodel.setPayment_allprice(allprice);
                // Groups with no checked detail are left out of the result.
                if (parentmodel.getDetail() != null && parentmodel.getDetail().size() > 0) {
                    result.add(parentmodel);
                }
            }
        }
        return result;
    }

    /**
     * Reads only the group flags, which the group header checkbox sets; an empty billdatas counts
     * as all selected.
     */
    private boolean isAllSelect() {
        boolean isallselect = true;
        for (int i = 0; i < billdatas.size(); i++) {
            if (!billdatas.get(i).isChecked()) {
                isallselect = false;
                break;
            }
        }
        return isallselect;
    }

    @Override
    public void onMyClick(View v) {
        // Views are compared by reference against the fields found in initViews.
        if (v == btn_left) {
            finish();
        } else if (v == yijiaofei) {
            weijiao_rel.setVisibility(View.GONE);
            yijiao_rel.setVisibility(View.VISIBLE);
            // The first time the paid tab opens, the list is put into its refreshing state after
            // 100 ms, so page 1 is requested through the pull-to-refresh path with its header
            // showing.
            if (!isloadyijiao) {
                handler.postDelayed(new Runnable() {


                    @Override
                    public void run() {
                        list_view.setRefreshing();
                    }
                }, 100);

            }
        } else if (v == weijiaofei) {
            weijiao_rel.setVisibility(View.VISIBLE);
            yijiao_rel.setVisibility(View.GONE);
        } else if (v == biaoji_bootom) {
            // Checks run in this order: any bills at all, the confirmation box, at least one
            // checked detail, and for advance payment every group checked.
            List<NewBillModel> result = getResultList();
            if (result == null) {
                ToastUtils.showShort(this, "暂无缴费账单");
            } else if (item_children_cb.isChecked()) {
                if (result.size() == 0) {
                    ToastUtils.showShort(this, "请选择缴费账单");
                } else {
                    // Advance payment must cover all groups, while a normal payment may send any
                    // non-empty selection.
                    if (category == JiaoFeiCategory.ADVANCE) {
                        if (isAllSelect()) {
                            Intent parkIntent = new Intent(this, ParkActivity.class);
                            // The result list goes as a serializable extra under array, with no
                            // alongside it.
                            parkIntent.putExtra("array", (Serializable) result);
                            parkIntent.putExtra("no", no);
                            startActivity(parkIntent);
                        } else {
                            ToastUtils.showShort(this, "预缴费必须勾选全部账单");
                        }
                    } else {
                        Intent parkIntent = new Intent(this, ParkActivity.class);
                        parkIntent.putExtra("array", (Serializable) result);
                        parkIntent.putExtra("no", no);
                        startActivity(parkIntent);
                    }
                }
            } else {
                ToastUtils.showShort(this, "请勾选确认费用金额无误");
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MobclickAgent page and session tracking; onPause ends the same page name, so the two
        // names must stay equal.
        MobclickAgent.onPageStart("WuyefeiPage6"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("WuyefeiPage6");
        MobclickAgent.onPause(this);
    }

    /**
     * Renders billdatas as groups with their details as children; checkbox state lives in the
     * models, and each bind copies it into the recycled views.
     */
    private class MyExpandableAdapter extends BaseExpandableListAdapter {
        private List<NewBillModel> datas;
        private LayoutInflater inflater;

        public MyExpandableAdapter(Context mcontext, List<NewBillModel> datas) {
            this.datas = datas;
            inflater = LayoutInflater.from(mcontext);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Positions index straight into the group's detail list.
            return datas.get(groupPosition).getDetail().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions, which matches hasStableIds returning false.
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildrenHolderView children;
            // View holder reuse: views are inflated and looked up once, then reused through the
            // tag.
            if (convertView == null) {
                children = new ChildrenHolderView();
                convertView = inflater.inflate(R.layout.item_children_newjiaofeidetail, null);
                children.jiaofei_price_month = (TextView) convertView.findViewById(R.id.jiaofei_price_month);
                children.mianji = (TextView) convertView.findViewById(R.id.mianji);
                children.weijiaofei_tv_month = (TextView) convertView.findViewById(R.id.weijiaofei_tv_month);
                children.unite = (TextView) convertView.findViewById(R.id.unite);
                children.mianji_attention = (TextView) convertView.findViewById(R.id.mianji_attention);
                children.delay_ll = (RelativeLayout) convertView.findViewById(R.id.delay_ll);
                children.delay_tv = (TextView) convertView.findViewById(R.id.delay_tv);
                children.weijiaofei_checkbox_month = (CheckBox) convertView.findViewById(R.id.weijiaofei_checkbox_month);
                convertView.setTag(children);
            } else {
                children = (ChildrenHolderView) convertView.getTag();
            }
            final NewDetailBillingModel model = datas.get(groupPosition).getDetail().get(childPosition);
            children.jiaofei_price_month.setText(model.getTotal_fee() + "元");
            children.unite.setText(model.getUnit_price() + "元");


            // The late-fee row shows only when delaying_fee parses to a nonzero value, so the
            // string must be numeric.
            if (Double.parseDouble(model.getDelaying_fee()) == 0) {
                children.delay_ll.setVisibility(View.GONE);
            } else {
                children.delay_ll.setVisibility(View.VISIBLE);
                children.delay_tv.setText(model.getDelaying_fee() + "元");
            }

            //管理费以外的费用特别处理
            if (!datas.get(groupPosition).getPayment_name().equals("管理费")) {
                // This branch hides the late-fee row even when delaying_fee is nonzero, and shows
                // the billing quantity and a start-to-end period instead of area and month.
                children.delay_ll.setVisibility(View.GONE);
                children.mianji_attention.setText("计费数量");
                children.weijiaofei_tv_month.setText(model.getStart_time() + "至" + model.getEnd_time());
                children.mianji.setText(model.getLine_c());
            } else {
                children.mianji_attention.setText("面积");
                // Management fee rows show the months value passed through
                // MatcherUtil.StringReplace and the area with an m² suffix.
                children.weijiaofei_tv_month.setText(MatcherUtil.StringReplace(model.getMonths(), "-", "年", "月"));
                children.mianji.setText(model.getLine_c() + "m²");
            }
            // Both branches set the state explicitly, because a recycled view may still hold
            // another row's state.
            if (model.isChecked()) {
                children.weijiaofei_checkbox_month.setChecked(true);
            } else {
                children.weijiaofei_checkbox_month.setChecked(false);
            }
            // The model rides on the checkbox tag, so the listener acts on the row bound now, not
            // the row that first created the view.
            children.weijiaofei_checkbox_month.setTag(model);
            children.weijiaofei_checkbox_month.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NewDetailBillingModel mo = (NewDetailBillingModel) v.getTag();
                    CheckBox ck = (CheckBox) v;
                    // notifyclick receives the new checked state, and the whole list is redrawn so
                    // the group header can reflect any change.
                    mo.notifyclick(ck.isChecked());
                    MyExpandableAdapter.this.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {

            // Returns 0 for a null list or for a group whose detail list is null.
            return datas == null ? 0 : datas.get(groupPosition).getDetail() == null ? 0 : datas.get(groupPosition).getDetail().size();
        }

        @Override
        public Object getGroup(int groupPosition) {

            return datas.get(groupPosition);
        }

        @Override
        public int getGroupCount() {

            return datas == null ? 0 : datas.size();
        }

        @Override
        public long getGroupId(int groupPosition) {

            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ParentHolderView parentHolderView;
            if (convertView == null) {
                parentHolderView = new ParentHolderView();
                convertView = inflater.inflate(R.layout.item_newweijiaofei, null);
                parentHolderView.checkbox = (CheckBox) convertView.findViewById(R.id.weijiaofei_checkbox);
                parentHolderView.rela = (RelativeLayout) convertView.findViewById(R.id.rela);
                parentHolderView.tv = (TextView) convertView.findViewById(R.id.weijiaofei_tv);
                parentHolderView.jiaoge_price = (TextView) convertView.findViewById(R.id.jiaofei_price);
                parentHolderView.img = (ImageView) convertView.findViewById(R.id.myexpan_img);
                convertView.setTag(parentHolderView);
            } else {
                parentHolderView = (ParentHolderView) convertView.getTag();
            }
            final NewBillModel model = datas.get(groupPosition);
            // As with children, the tag ties the checkbox to the group bound now.
            parentHolderView.checkbox.setTag(model);
            parentHolderView.tv.setText(model.getPayment_name());
            parentHolderView.jiaoge_price.setText(MatcherUtil.ratioTransform2(model.getPayment_allprice()) + "元");
            // Checking a group copies its state to every detail under it and redraws the list.
            parentHolderView.checkbox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NewBillModel bb = (NewBillModel) v.getTag();
                    CheckBox ck = (CheckBox) v;
                    bb.setChecked(ck.isChecked());
                    if (bb.getDetail() != null) {
                        for (int i = 0; i < bb.getDetail().size(); i++) {
                            bb.getDetail().get(i).setChecked(bb.isChecked());
                        }
                        notifyDataSetChanged();
                    }


                }
            });
            // The border drawable follows the group's checked flag.
            if (model.isChecked()) {
                parentHolderView.checkbox.setChecked(true);
                parentHolderView.rela.setBackgroundResource(R.drawable.white_corner_strokyellow);
            } else {
                parentHolderView.checkbox.setChecked(false);
                parentHolderView.rela.setBackgroundResource(R.drawable.white_corner);
            }
            // The arrow image follows the expanded state passed in by the list.
            if (isExpanded) {
                parentHolderView.img.setImageResource(R.drawable.arrow_up);
            } else {
                parentHolderView.img.setImageResource(R.drawable.arrow_down);
            }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {

            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {

            return true;
        }


        /**
         * A null list is ignored, and the current data stays.
         */
        public void changdeDate(List<NewBillModel> datass) {
            if (datass != null) {
                datas = datass;
                notifyDataSetChanged();
            }

        }

        /**
         * Holds the views of one group row, stored in its tag.
         */
        class ParentHolderView {
            CheckBox checkbox;
            TextView tv, jiaoge_price;
            ImageView img;
            RelativeLayout rela;


        }

        /**
         * Holds the views of one detail row, stored in its tag.
         */
        class ChildrenHolderView {

            TextView jiaofei_price_month, mianji;
            TextView weijiaofei_tv_month, unite, mianji_attention, delay_tv;
            CheckBox weijiaofei_checkbox_month;
            RelativeLayout delay_ll;


        }

    }

}
