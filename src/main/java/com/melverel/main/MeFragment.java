/*
 * Builds a user profile screen. It inflates the layout, binds its views, routes every menu row
 * through one debounced click handler and animates the header as the scroll view moves. On each
 * resume, if logged in, it fetches profile data over HTTP, caches it in ApplicationSetting and
 * redraws the header from that cache. It also counts locally stored complaint rows for one badge
 * and fetches a reply count for another. A full-screen overlay is added to the activity's decor
 * view while a per-user flag in settings is still true, and hosts can check and drop it through
 * hasMengban and removeMengban. initViews must run before initEvents and before settings is read,
 * because it creates settings and the shared click listener.
 */
package com.melverel.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.melverel.ComplaintsAndRepair.Complain;
import com.melverel.ComplaintsAndRepair.NewMyComplainRepair;
import com.melverel.R;
import com.melverel.ReservationService.NewMyReservationServiceActivity;
import com.melverel.address.MyShippingAddressActivity;
import com.melverel.common.LoginActivity;
import com.melverel.components.CircularImage;
import com.melverel.components.CustomAlertView;
import com.melverel.components.MyScrollView;
import com.melverel.me.InviteActivity;
import com.melverel.me.MyInfoActivity;
import com.melverel.me.MyPaymentActivity;
import com.melverel.me.NewMyCouponActivity;
import com.melverel.me.NewMyRoomActivity;
import com.melverel.me.SettingfActivity;
import com.melverel.me.TopicAndNoticeActivity;
import com.melverel.me.model.UserModel;
import com.melverel.ui.entity.ResultModel;
import com.melverel.util.ApplicationSetting;
import com.melverel.util.ToastUtils;
import com.melverel.util.URLWebApi;
import com.melverel.utils.NoDoubleOnClickListener;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MeFragment extends Fragment {
    /**
     * view holds the overlay while it is attached to the decor view and is null otherwise;
     * hasMengban relies on that.
     */
    private View rootView, view;
    private RelativeLayout rel_mycart, rel_myquan, rel_myroom, rel_mycollocte, rel_mypay, rel_myaddress,
            rel_myreservation, rel_mycomplainrepair, rel_mysettings, scrolling_top_bg, rel_myTopic;
    private RelativeLayout daifukuan_rel, daifahuo_rel, daishouhuohuo_rel, daipingjia_rel;
    private MyScrollView myscroll;
    private TextView myself, invate_qing, user_name, user_identify, user_qianming, all_order, tvRedNum, tvNoticeNums;
    private LinearLayout myself_detail_ll;
    private CircularImage image_users;
    private NoDoubleOnClickListener onclick;
    /**
     * Handle of the latest profile request, kept so a still-running one can be cancelled before a
     * new one starts.
     */
    private HttpHandler<String> httphandler1;
    /**
     * Scroll distance in pixels over which the header shrinks, set in initViews to 46dp.
     */
    int maxdistance; // 最大距离
    private Context mContext;
    private ApplicationSetting settings;
    private DbUtils db;
    /**
     * Half the height of the myself view, filled after its first layout pass. Until then it is 0,
     * and the fade in the scroll listener uses the full 47dp as its span.
     */
    private int myself_height_half;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_newmyself, container, false);
        // A DbUtils instance is created each time the view is created; UpdateRedNums queries it.
        db = DbUtils.create(getActivity());
        // initViews creates settings, mContext and the click listener, so it must come before
        // initEvents and before settings is read.
        initViews();
        initEvents();
        String userid = settings.loadUser_id();
        // "-1" marks no stored user, and then no overlay is considered.
        if (!userid.equals("-1")) {
            // The flag defaults to true, so a user id with no stored flag gets the overlay.
            boolean initOk = settings.getOneBoolean(userid, true);
            if (initOk) {
                addView(userid);
            }
        }

        return rootView;
    }


    private void addView(final String userid) {
        // The flag is cleared before the overlay is built, so later calls for this user id skip
        // it.
        settings.putOneBoolean(userid, false);
        // Inflated with no parent, so its size and position come only from paras below.
        view = LayoutInflater.from(mContext).inflate(R.layout.new_mengban, null);
        // Tapping the overlay detaches it and nulls the field so hasMengban turns false.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewGroup viewGroup = (ViewGroup) getActivity().getWindow().getDecorView();
                viewGroup.removeView(v);
                view = null;
            }
        });
        FrameLayout.LayoutParams paras = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // getstatusBarHeight returns the height of the window's visible frame, so the margin is
        // screen height minus that height. For example, 1920 - 1845 = 75 px pushes the overlay
        // down by the part outside the visible frame.
        paras.topMargin = DeviceUtil.getScreenHeight(mContext) - getstatusBarHeight();
        // The cast assumes the decor view is a FrameLayout, which is why FrameLayout.LayoutParams
        // are used.
        FrameLayout currentScreen = (FrameLayout) getActivity().getWindow().getDecorView();
        currentScreen.addView(view, paras);

    }

    /**
     * Reads the visible display frame of the decor view and returns its height in pixels.
     */
    private int getstatusBarHeight() {
        Rect rt = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(rt);
        return rt.height();
    }

    /**
     * All clickable rows share the single debounced listener; onMyClick tells them apart by view
     * identity.
     */
    private void initEvents() {
        rel_mycart.setOnClickListener(onclick);
        rel_myquan.setOnClickListener(onclick);
        rel_mycollocte.setOnClickListener(onclick);
        rel_myaddress.setOnClickListener(onclick);
        rel_myroom.setOnClickListener(onclick);
        rel_mypay.setOnClickListener(onclick);
        rel_myreservation.setOnClickListener(onclick);
        rel_mycomplainrepair.setOnClickListener(onclick);
        rel_mysettings.setOnClickListener(onclick);
        myself.setOnClickListener(onclick);
        invate_qing.setOnClickListener(onclick);
        all_order.setOnClickListener(onclick);
        daifukuan_rel.setOnClickListener(onclick);
        daifahuo_rel.setOnClickListener(onclick);
        daishouhuohuo_rel.setOnClickListener(onclick);
        daipingjia_rel.setOnClickListener(onclick);
        rel_myTopic.setOnClickListener(onclick);
        // 滚动监听器
        myscroll.setScrollViewListener(new MyScrollView.ScrollViewListener() {

            @Override
            public void onScrollChanged(View view, int l, int t, int oldl, int oldt) {
                // The margin is whatever is left of maxdistance after scrolling t pixels, clamped
                // at 0. At density 3, maxdistance is 138: t=0 gives 138, t=69 gives 69, and any t
                // of 138 or more gives 0.
                int top_margin = 0;
                // 最大距离减去当前滚动到的高度大于0时
                if (maxdistance - t > 0) {
                    top_margin = maxdistance - t;

                } else {
                    top_margin = 0;
                }
                // The top bar turns opaque only once the header has fully collapsed; before that
                // it stays transparent.
                if (top_margin == 0) {
                    scrolling_top_bg.setBackgroundColor(getResources().getColor(R.color.scroll_top_bg));
                } else {
                    scrolling_top_bg.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                }
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) myself_detail_ll.getLayoutParams();
                // 2dp is added on top of the margin, so the details block never sits flush with
                // the top.
                params.topMargin = top_margin + DeviceUtil.dip2px(mContext, 2);
                // scale runs from 1.0 at no scroll down to 0.7 when collapsed. With margin 69 of
                // 138, scale is 0.5, giving 0.7 + 0.15 = 0.85.
                float scale = ((float) top_margin / (float) maxdistance);
                scale = 0.7f + 0.3f * scale;
                image_users.setScaleX(scale);
                image_users.setScaleY(scale);
                // 刷新布局和尺寸，不刷新则无效果
                myself_detail_ll.requestLayout();
                // The fade span is 47dp minus half the title height. At density 3 with half-height
                // 30, that is 141 - 30 = 111 px. Then t=55 gives alpha 1 - 0.495 = 0.505, and any
                // t above 111 hides the view.
                float alall = DeviceUtil.dip2px(mContext, 47);
                float alaph_alldistance = alall - myself_height_half;
                float alaph = t / alaph_alldistance;
                if (alaph > 1) {
                    myself.setVisibility(View.GONE);
                } else {
                    myself.setVisibility(View.VISIBLE);
                }
                // alaph is clamped at 1, so the alpha never goes below 0.
                myself.setAlpha(1 - (alaph > 1 ? 1 : alaph));
            }
        });

    }

    /**
     * True only while the overlay is attached.
     */
    public boolean hasMengban() {
        return view != null;
    }

    /**
     * Does nothing if the overlay was already tapped away or never added.
     */
    public void removeMengban() {
        if (view != null) {
            ViewGroup viewGroup = (ViewGroup) getActivity().getWindow().getDecorView();
            viewGroup.removeView(view);
            view = null;
        }
    }

    /**
     * Besides binding views, this sets mContext, settings, maxdistance and the click listener that
     * the rest of the fragment depends on.
     */
    private void initViews() {
        mContext = getActivity();
        // NoDoubleOnClickListener wraps the handler; every accepted click is forwarded to
        // onMyClick.
        onclick = new NoDoubleOnClickListener() {
            @Override
            public void onNoDoubleClick(View v2) {
                onMyClick(v2);
            }
        };
        // 46dp converted to pixels for this device; the scroll math works entirely in pixels.
        maxdistance = DeviceUtil.dip2px(mContext, 46);// 最大的值
        settings = new ApplicationSetting(mContext);

        rel_mycart = (RelativeLayout) rootView.findViewById(R.id.rel_mycart);
        rel_myquan = (RelativeLayout) rootView.findViewById(R.id.rel_myquan);
        rel_mycollocte = (RelativeLayout) rootView.findViewById(R.id.rel_mycollocte);
        rel_myaddress = (RelativeLayout) rootView.findViewById(R.id.rel_myaddress);
        rel_myroom = (RelativeLayout) rootView.findViewById(R.id.rel_myroom);
        rel_mypay = (RelativeLayout) rootView.findViewById(R.id.rel_mypay);
        rel_myreservation = (RelativeLayout) rootView.findViewById(R.id.rel_myreservation);
        rel_mycomplainrepair = (RelativeLayout) rootView.findViewById(R.id.rel_mycomplainrepair);
        rel_mysettings = (RelativeLayout) rootView.findViewById(R.id.rel_mysettings);
        rel_myTopic = (RelativeLayout) rootView.findViewById(R.id.rel_myTopic);
        myself = (TextView) rootView.findViewById(R.id.myself);
        // tvRedNum is bound here and looked up again in UpdateRedNums.
        tvRedNum=(TextView)rootView.findViewById(R.id.tvRedNum);
        tvNoticeNums=(TextView)rootView.findViewById(R.id.tvNoticeNums);
        // The listener removes itself on its first call, so the half height is measured once,
        // after the first layout.
        myself.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                myself.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                myself_height_half = myself.getHeight() / 2;
            }
        });

        invate_qing = (TextView) rootView.findViewById(R.id.invate_qing);
        image_users = (CircularImage) rootView.findViewById(R.id.image_users);
        user_name = (TextView) rootView.findViewById(R.id.user_name);
        user_identify = (TextView) rootView.findViewById(R.id.user_identify);

        user_qianming = (TextView) rootView.findViewById(R.id.user_qianming);
        myscroll = (MyScrollView) rootView.findViewById(R.id.myscroll);
        myself_detail_ll = (LinearLayout) rootView.findViewById(R.id.myself_detail_ll);
        scrolling_top_bg = (RelativeLayout) rootView.findViewById(R.id.scrolling_top_bg);


        all_order = (TextView) rootView.findViewById(R.id.all_order);
        daifukuan_rel = (RelativeLayout) rootView.findViewById(R.id.daifukuan_rel);
        daifahuo_rel = (RelativeLayout) rootView.findViewById(R.id.daifahuo_rel);
        daishouhuohuo_rel = (RelativeLayout) rootView.findViewById(R.id.daishouhuohuo_rel);
        daipingjia_rel = (RelativeLayout) rootView.findViewById(R.id.daipingjia_rel);
    }

    /**
     * Every resume refreshes while logged in. userinfo runs at once with cached values, and again
     * when the profile request succeeds.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Page tracking starts here and ends in onPause, so the two calls bracket the visible
        // period.
        MobclickAgent.onPageStart("MePage");
        if (settings.isLogin()) {
            loadSelfInformation();
            userinfo();
            UpdateRedNums();
            GetNoticeNums();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MePage");
    }

    /**
     * Every click is first gated on login. When logged out, the alert's confirm button opens
     * LoginActivity and nothing else runs.
     */
    protected void onMyClick(View v) {
        if (!settings.isLogin()) {
            CustomAlertView.showAlertView(mContext, "提示", "还未登录,请先登录", "确定",
                    new CustomAlertView.OnAlertViewClickListener() {

                        @Override
                        public void OnAlertViewClick() {
                            startActivity(new Intent(mContext, LoginActivity.class));
                        }
                    }, new String[]{"取消"}, null, true);
            return;
        }
        if (v == rel_mycollocte) {// 我的收藏
            startActivity(new Intent(mContext, MyCollectionActivity.class));
        } else if (v == rel_mycomplainrepair) {// 我的投诉/报修
            // 判断是否是认证用户
            if (settings.isoldquanxian()) {
                startActivity(new Intent(mContext, NewMyComplainRepair.class));
            } else {
                ToastUtils.showShort(mContext, "只有认证用户才能使用此功能");
            }
        } else if (v == rel_myreservation) {// 我的预约服务
            // 判断是否是认证用户
            if (settings.isoldquanxian()) {
                startActivity(new Intent(mContext, NewMyReservationServiceActivity.class));

            } else {
                ToastUtils.showShort(mContext, "只有认证用户才能使用此功能");

            }
        } else if (v == rel_mysettings) {// 设置
            startActivity(new Intent(mContext, SettingfActivity.class));
        } else if (v == myself) {// 进入我的资料
            startActivity(new Intent(mContext, MyInfoActivity.class));
        } else if (v == rel_mycart) {// 我的购物车
            ToastUtils.showShort(mContext, "此功能在开发中,敬请期待");
        } else if (v == rel_myaddress) {// 我的收货地址
            Intent intent = new Intent(mContext, MyShippingAddressActivity.class);
            startActivity(intent);
        } else if (v == invate_qing) {// 邀请朋友
            Intent intent = new Intent(mContext, InviteActivity.class);
            startActivity(intent);
        } else if (v == rel_mypay) {// 我的物业缴费
            // 判断是否是认证用户
            if (settings.isoldquanxian()) {
                Intent intent = new Intent(mContext, MyPaymentActivity.class);
                startActivity(intent);
            } else {
                ToastUtils.showShort(mContext, "只有认证用户才能使用此功能");

            }
        } else if (v == rel_myquan) {// 我的优惠券
            Intent intent = new Intent(mContext, NewMyCouponActivity.class);
            startActivity(intent);
        } else if (v == rel_myroom) {// 我的房子
            Intent intent = new Intent(mContext, NewMyRoomActivity.class);
            startActivity(intent);
        } else if (v == all_order) {// 所有订单
            ToastUtils.showShort(mContext, "此功能在开发中,敬请期待");
        } else if (v == daifukuan_rel) {// 待付款
            ToastUtils.showShort(mContext, "此功能在开发中,敬请期待");
        } else if (v == daifahuo_rel) {// 待发货
            ToastUtils.showShort(mContext, "此功能在开发中,敬请期待");
        } else if (v == daishouhuohuo_rel) {// 待收货
            ToastUtils.showShort(mContext, "此功能在开发中,敬请期待");
        } else if (v == daipingjia_rel) {// 待评价
            ToastUtils.showShort(mContext, "此功能在开发中,敬请期待");
        } else if (v == rel_myTopic) {// 我的帖子
            Intent intent = new Intent(mContext, TopicAndNoticeActivity.class);
            // If the reply badge is showing, state 2 is passed to the opened screen; otherwise no
            // extra is set.
            if (tvNoticeNums.getVisibility()!=View.GONE){
                intent.putExtra("state",2);
            }
            startActivity(intent);
        }
    }

    /**
     * 加载个人信息
     */
    private void loadSelfInformation() {
        // A previous request is cancelled only while it is still pending, so a stale response
        // cannot overwrite the cache after a newer one.
        if (httphandler1 != null && httphandler1.getState() != HttpHandler.State.FAILURE
                && httphandler1.getState() != HttpHandler.State.SUCCESS
                && httphandler1.getState() != HttpHandler.State.CANCELLED) {
            httphandler1.cancel();
        }
        // A new HttpUtils is made per call; only the handler is kept.
        HttpUtils http = new HttpUtils();
        String url = new URLWebApi(mContext).get("/1.0/customer/personalInfo");
        httphandler1 = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            // Failures are ignored, and the header keeps showing whatever is already cached.
            @Override
            public void onFailure(HttpException arg0, String arg1) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    // A malformed body raises JSONException, which is only printed, and nothing is
                    // written to settings.
                    JSONObject obj = new JSONObject(arg0.result);
                    UserModel model = new UserModel();
                    model.setDatas(obj);
                    StringBuilder sb = new StringBuilder();
                    // The parts are joined with no separator, in province, city, county, detail
                    // order.
                    sb.append(model.getAddress_province()).append(model.getAddress_city())
                            .append(model.getAddress_county()).append(model.getAddress_detail());
                    // Each profile value overwrites its settings key, and userinfo and the other
                    // screens read them back from there.
                    settings.putString("id", model.getId());
                    settings.putString("username", model.getUsername());
                    settings.putString("mobile", model.getMobile());
                    settings.putString("ok", model.getOk());
                    settings.putString("nickname", model.getNickname());
                    settings.putString("name", model.getName());
                    settings.putString("is_show_in_neighbor", model.getIs_show_in_neighbor());
                    settings.putString("portraitUrl", model.getPortraitUrl());
                    settings.putString("defaultaddressid", model.getDefault_order_address_id());
                    settings.putString("defaultreceiver", model.getReceiver());
                    settings.putString("defaultphone", model.getReceiver_mobile());
                    settings.putString("signature", model.getSignature());
                    settings.putString("defaultaddress", sb.toString());
                    settings.putString("email", model.getEmail());
                    settings.putString("type", model.getType());
                    // Room info is wrapped into an object under "roomInfo"; a value such as [..]
                    // is stored as {"roomInfo":[..]}.
                    settings.putString("roomInfo", "{\"roomInfo\":" + model.getRoom_info() + "}");
                    // Redraws the header now that the cache holds fresh values.
                    userinfo();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Reads only from settings, never from the network, so it works before any response arrives.
     */
    private void userinfo() {
        user_name.requestLayout();
        // An empty nickname shows a placeholder instead of a blank name.
        if (!settings.getString("nickname", "").equals("")) {
            user_name.setText(settings.getString("nickname", ""));
        } else {
            user_name.setText("未填写");
        }
        // 判断适用是业主,如果是业主就显示邀请好友
        if (settings.isYeZhu()) {
            invate_qing.setVisibility(View.VISIBLE);
        } else {
            invate_qing.setVisibility(View.GONE);
        }
        if (settings.isoldquanxian()) {
            user_identify.setVisibility(View.VISIBLE);
            user_identify.setText("认证用户");
        } else {
            user_identify.setVisibility(View.GONE);
        }
        // Both an empty signature and the literal text "null" fall back to the placeholder line.
        if (settings.getString("signature", "").equals("") || settings.getString("signature", "").equals("null")) {
            user_qianming.setText("这货很懒、签名都没留下");
        } else {
            user_qianming.setText(settings.getString("signature", ""));
        }
        // With no stored portrait URL the image is left untouched, keeping whatever it showed
        // before.
        if (!settings.getString("portraitUrl", "").equals("")) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.log_img) // 设置图片Uri为空或是错误的时候显示的图片
                    .build(); // 构建完成
            ImageLoader.getInstance().displayImage(settings.getString("portraitUrl", ""), image_users, options,
                    new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            // On a failed load the default drawable replaces the image, matching
                            // the empty-URI fallback above.
                            image_users.setImageResource(R.drawable.log_img);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
        }

    }
    /**
     * Runs on the main thread, so the query blocks until it returns.
     */
    public void UpdateRedNums(){
        try {
            // This counts locally stored Complain rows for the id kept in the
            // "melverel" preferences. It is not a server count.
            List<Complain> list = db.findAll(Selector.from(Complain.class).where("user_id","=",mContext.getSharedPreferences("melverel",
                    Context.MODE_PRIVATE).getString("id", "")));
            tvRedNum=(TextView)rootView.findViewById(R.id.tvRedNum);
            // A null or empty result hides the badge; otherwise it shows the row count, for
            // example 4 rows show "4".
            if (list != null && list.size() > 0) {
                tvRedNum.setVisibility(View.VISIBLE);
                tvRedNum.setText(list.size() + "");
            } else {
                tvRedNum.setVisibility(View.GONE);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call sends a new request with no cancellation, so rapid resumes can leave several in
     * flight.
     */
    public void GetNoticeNums() {
        HttpUtils http = new HttpUtils();
        String url = new URLWebApi(mContext).get("/1.0/topic/replyCount");
        LogUtil.e("url", url);
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A failed request hides the reply badge rather than leaving an old number.
                tvNoticeNums.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {

                String s = arg0.result;
                ResultModel model = new ResultModel();

                try {
                    JSONObject obj = new JSONObject(s);

                    // The status code comes from the nested "result" object.
                    model.setDatas(obj.optJSONObject("result"));

                    // Only code "0" counts as success; any other code hides the badge.
                    if ("0".equals(model.getResultCode())) {
                        // The count is read from "obj"."count" and converted with
                        // StringUtil.toInt. For example, "3" shows the badge with 3.
                        int numbers = StringUtil.toInt(obj.optJSONObject("obj").optString("count"));
                        // Zero or a negative count hides the badge.
                        if (numbers <= 0) {

                            tvNoticeNums.setVisibility(View.GONE);
                        } else {
                            tvNoticeNums.setVisibility(View.VISIBLE);
                            tvNoticeNums.setText(numbers + "");
                        }
                    } else {
                        tvNoticeNums.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON also hides the badge.
                    e.printStackTrace();
                    tvNoticeNums.setVisibility(View.GONE);
                }
            }
        });
    }
}
