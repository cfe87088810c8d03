/*
 * Shows a paged, pull-to-refresh list of coupons for the user's community, and lets a logged-in
 * user claim a coupon or open one already claimed. Each resume clicks the notice tab, and the tab
 * handler resets indexPage to 1, shows the loading dialog and calls loadData. Pulling down reloads
 * page 1 and pulling up asks for the next page. loadData replaces the adapter's data on page 1 and
 * appends on later pages, then switches the list between pull-down only and both directions from
 * the server's total count. Claiming calls getSellerCoupon, which reloads page 1 after a success
 * or a sold-out reply; indexPage and the loading dialog are shared by both requests.
 */
package com.melverel.Seller;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renrelin.frame.pulltorefresh.PullToRefreshBase;
import com.renrelin.frame.pulltorefresh.PullToRefreshListView;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.melverel.R;
import com.melverel.Seller.adapter.SellerCouponListAdapter;
import com.melverel.Seller.model.CouponModel;
import com.melverel.common.CommonActivity;
import com.melverel.components.CustomAlertView;
import com.melverel.ui.entity.ResultModel;
import com.melverel.util.ApplicationSetting;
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

@SuppressWarnings("deprecation")
@SuppressLint("ResourceAsColor")
public class PreferentialActivity extends CommonActivity {
    private SellerCouponListAdapter couponAdapter = null;
    private ImageButton ibtn_left ;
    private RadioButton rbtnTopic ,rbtnNotice;

    private PullToRefreshListView lvCoupon ;
    /**
     * 1-based page last requested: pull-down sets it to 1, pull-up adds 1, and a failed later-page
     * load winds it back one step.
     */
    private int indexPage = 1 ;
    /**
     * Page size used to work out the page count in loadData; the request URL writes pagesize=10
     * itself, so the two values must match.
     */
    private int pagesize = 10 ;
    private Dialog deletedialog;
    private int state=2 ; //1 帖子 2 通知
    protected TextView tvCoupon ;
    private int  type = 24 ; //24优惠券入口，25转让模块入口

    protected ApplicationSetting setting ;
    private ArrayList<CouponModel> listCoupon = new ArrayList<>() ;

    private URLWebApi webApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_preferential);
        setting = new ApplicationSetting(mContext) ;

        initViews();
        initEvents();

    }
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("CouponPage"); //统计页面
        MobclickAgent.onResume(this);
        // state is set to 2 just before the test, so each resume takes the rbtnNotice branch
        // through the listener set in initEvents.
        state = 2;
        if (state == 1) {
            rbtnTopic.performClick();
        } else {
            rbtnNotice.performClick();
        }
    }
    private void initViews() {
        // One loading dialog shared by the tab clicks, loadData and getSellerCoupon; their
        // callbacks dismiss it.
        deletedialog = Tool.createLoadingDialog(this);
        webApi =new URLWebApi(this);
        ibtn_left = (ImageButton) findViewById(R.id.ibtn_left);
        rbtnTopic  = (RadioButton) findViewById(R.id.rbtnTopic) ;
        rbtnNotice  = (RadioButton) findViewById(R.id.rbtnNotice) ;
        lvCoupon =(PullToRefreshListView) findViewById(R.id.lvCoupon) ;
        tvCoupon =(TextView) findViewById(R.id.tvCoupon) ;
        couponAdapter = new SellerCouponListAdapter(this);
        lvCoupon.setAdapter(couponAdapter);
    }

    private void initEvents() {
        onclick.setMin_click_delay_time(50) ;
        ibtn_left.setOnClickListener(onclick) ;//返回
        rbtnTopic.setOnClickListener(onclick);
        rbtnNotice.setOnClickListener(onclick);

        // Starts with pull-down only; loadData switches to BOTH while more pages remain.
        lvCoupon.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        lvCoupon.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                indexPage =1 ;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Asks for the next page; if that request fails, onFailure in loadData steps
                // indexPage back.
                indexPage = indexPage +1 ;
                loadData();
            }
        });

        lvCoupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only when CheckLogin returns true is the tapped coupon looked at; otherwise the
                // tap does nothing more here.
                boolean ischeck = ApplicationSetting.CheckLogin(PreferentialActivity.this, "此功能仅向注册用户开放，点击确定登录.");
                if (ischeck) {
                    CouponModel item=(CouponModel)parent.getAdapter().getItem(position);
                    // A coupon already claimed opens CouponDetailActivity with its details as
                    // extras instead of being claimed again; a null or any other value goes on to
                    // the stock check.
                    if(item.getIs_receives()!=null&&item.getIs_receives().equals("1")){//是否已领过优惠券 0 没领 1 领过
                        Intent i = new Intent(mContext,CouponDetailActivity.class);
                        i.putExtra("content", item.getOrigin_datas());
                        i.putExtra("remark", item.getRemark());
                        i.putExtra("shopname", item.getShop_name());
                        i.putExtra("id", item.getShop_id());
                        i.putExtra("couponname", item.getCoupon_name());
                        mContext.startActivity(i);
                    }else
                        //判断优惠券剩余数量
                        if(StringUtil.toInt(item.getRemain_num())<=0){
                            ToastUtils.showShort(PreferentialActivity.this,"来晚了，优惠券被抢光啦");
                        }else {
                            // Only a coupon whose remaining count is above zero is sent to the
                            // server to claim.
                            getSellerCoupon(item);
                        }

                }

            }
        });

    }

    /**
     * Claims one coupon by its id with a GET to the redPacket toPrefer path with type=2, and shows
     * the outcome in an alert. resultCode 0 or 2 resets indexPage to 1 and reloads the list, 1
     * shows the server's message, and any other code shows nothing.
     */
    private void getSellerCoupon(CouponModel item) {

        StringBuilder sb = new StringBuilder() ;
        sb.append("/1.0/redPacket/toPrefer?")
                .append("id=")
                .append(item.getId())
        .append("&type=2");
        String url = webApi.getParam(sb.toString());
        HttpUtils  http  = new HttpUtils();
        // The dialog is shown before sending and is dismissed first in both callbacks.
        deletedialog.show();
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String msg) {
                deletedialog.dismiss();
                ToastUtils.HttpToast(exception.getExceptionCode(),PreferentialActivity.this,0);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responInfo) {
                deletedialog.dismiss();
                String result =  responInfo.result.toString();
                Log.e("内容",responInfo.result.toString());
                JSONObject resultobject = null;
                try {
                    // The reply's status sits in its "result" object as resultCode and
                    // resultMessage.
                    resultobject = new JSONObject(result).optJSONObject("result");
                    int code = resultobject.optInt("resultCode");
                    String resultmesage = resultobject.optString("resultMessage");

                    if (code == 0) {  //领取成功
                        indexPage = 1;
                        loadData();
                        CustomAlertView.showAlertView(PreferentialActivity.this, getResources().getString(R.string.tip_messgae), "领取成功,请到个人中心-我的优惠券里查看详情", getResources().getString(R.string.sure_msg), null, null, null, true);
                    } else if (code == 1) {  //领取失败
                        CustomAlertView.showAlertView(PreferentialActivity.this, getResources().getString(R.string.tip_messgae), resultmesage, getResources().getString(R.string.sure_msg), null, null, null, true);
                    } else if (code == 2) {  //优惠券被抢光
                        indexPage = 1;
                        loadData();
                        CustomAlertView.showAlertView(PreferentialActivity.this, getResources().getString(R.string.tip_messgae), "来晚了，优惠券被抢光啦", getResources().getString(R.string.sure_msg), null, null, null, true);
                    }
                } catch (JSONException e) {
                    // A reply that isn't valid JSON is only logged; the dialog has already been
                    // dismissed by then.
                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * 优惠券信息
     */
    private void loadData(){
        // Hides the empty-state text and shows the list before each request; onSuccess shows the
        // text again when there is nothing to list.
        tvCoupon.setVisibility(View.GONE);
        lvCoupon.setVisibility(View.VISIBLE);
        listCoupon = new ArrayList<>() ;
        // On page 1 the adapter is emptied at once, before the reply arrives, so the old rows are
        // gone while the reload runs.
        if(indexPage == 1 )
        {
            couponAdapter.changeDatas(listCoupon);
        }
        type = 24;
        final HttpUtils http  = new HttpUtils() ;
        // Keeps the page this request is for, because indexPage can change before the reply comes
        // back; onFailure uses it to undo only its own step.
        final int requestPage = indexPage ;
        String url  = webApi.getParamById("/1.0/couponInfos/allIndex", "page="+indexPage+"&pagesize=10&type="+type+"&community_id="+setting.loadCommunityId()) ;
        LogUtil.e("url",url);
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {
                lvCoupon.onRefreshComplete();
                if(deletedialog.isShowing())
                {
                    deletedialog.dismiss();
                }
                String s = responseInfo.result ;
                JSONObject obj;
                JSONArray arrayList;
                ResultModel resultModel  = new ResultModel();
                try {
                    obj = new JSONObject(s) ;
                    resultModel.setDatas(obj.optJSONObject("result"));
                    // Only resultCode "0" shows data; any other code shows resultMessage in a
                    // toast and leaves indexPage as it is.
                    if ("0".equals(resultModel.getResultCode())) {
                        String count = resultModel.getTotalSize();
                        if (!count.equals("0")) {
                            arrayList = new JSONArray();
                            arrayList = obj.optJSONArray("list");

                            List<CouponModel> list = new ArrayList<>();
                            if (arrayList != null) {
                                for (int i = 0; i < arrayList.length(); i++) {
                                    CouponModel model = new CouponModel();
                                    model.setDatas(arrayList.optJSONObject(i));
                                    list.add(model);
                                }
                            }
                            // Rounds the total up to whole pages: 23 items at 10 per page gives 23
                            // % 10 = 3, so 23 / 10 + 1 = 3 pages, while 20 items gives exactly 2.
                            int countInt = StringUtil.toInt(count);
                            int page = 1;
                            if (countInt % pagesize == 0) {
                                page = countInt / pagesize;
                            } else {
                                page = countInt / pagesize + 1;
                            }
                            // Page 1 replaces the adapter's data and shows the empty-state text if
                            // no rows came back; later pages are appended, and an empty later page
                            // changes nothing.
                            if (indexPage == 1) {
                                if (list.size() > 0) {

                                } else {
                                    tvCoupon.setVisibility(View.VISIBLE);
                                    list = new ArrayList<>();
                                    lvCoupon.setVisibility(View.GONE);
                                }
                                couponAdapter.changeDatas(list);
                            } else {
                                if (list.size() > 0) {
                                    couponAdapter.addDatas(list);

                                }
                            }
                            // Pull-up is offered only when a full page came back and this is not
                            // the last page: with 23 items, page 2 returns 10 rows and 2 != 3, so
                            // BOTH; page 3 returns 3 rows, so pull-down only.
                            if (list.size() >= pagesize && indexPage != page) {
                                lvCoupon.setMode(PullToRefreshBase.Mode.BOTH);
                            } else {
                                lvCoupon.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }

                        } else {
                            // A total of "0" hides the list and shows the empty-state text.
                            tvCoupon.setVisibility(View.VISIBLE);
                            lvCoupon.setVisibility(View.GONE);
                        }
                    } else {
                        ToastUtils.showShort(PreferentialActivity.this, resultModel.getResultMessage());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if(deletedialog.isShowing())
                {
                    deletedialog.dismiss();
                }
                lvCoupon.onRefreshComplete();
                // Undoes the pull-up step only for a later page, and only if indexPage still holds
                // this request's page. For example, page 3 failing sets it back to 2, so the next
                // pull-up asks for 3 again. If a pull-down has already reset it to 1, it is left
                // alone.
                if (requestPage > 1 && indexPage == requestPage) {
                    indexPage = requestPage - 1 ;
                }
                ToastUtils.HttpToast(error.getExceptionCode(),PreferentialActivity.this,0);

            }

            @Override
            public void onStart() {
                super.onStart();
            }
        });
    }


    /**
     * Handles the back button and the two tabs; each tab records state and type, resets to page 1,
     * shows the loading dialog and calls loadData.
     */
    @Override
    public void onMyClick(View v) {
        if(v == ibtn_left)
        {
            finish();
        }
        else if(v  == rbtnNotice)//通知
        {
            state =2 ;
            indexPage =1 ;
            deletedialog.show();
            type = 24 ;
            loadData();
        }else if(v  == rbtnTopic)//帖子
        {
            state = 1;
            indexPage =1 ;
            deletedialog.show();
            type = 25  ;
            loadData();
        }
    }

    protected void onActivityResult(int requestCode,int resultCode,Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

    }


    /**
     * Ends the analytics page started in onResume, so each start has a matching end.
     */
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CouponPage");
        MobclickAgent.onPause(this);
    }

}
