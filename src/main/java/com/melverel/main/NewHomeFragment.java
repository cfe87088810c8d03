/*
 * Builds the home screen: header with community name, date and weekday, a top banner ad list, a
 * scrolling middle banner, a newest-shops strip, a grid of community service icons and a rotating
 * calendar notice. initViews must run first in onCreateView because it sets mContext, webapi and
 * every view field that initEvents and the two ad requests use. The shop and service lists load
 * from onResume through loadData, and the calendar loads only for logged-in users whose type is
 * not null, empty or "1". Network callbacks set the shared dp flags isBigAd, isCentenAd, isNew and
 * isAll, which startanimaTion sums while scrolling moves and fades the header. Pull-to-refresh
 * calls reflushData, which restarts only the requests that are not still running.
 */
package com.melverel.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.LogUtil;
import com.melverel.R;
import com.melverel.Seller.SellerInfoActivity;
import com.melverel.canlendar.MyCanlendar;
import com.melverel.components.AutoTextView;
import com.melverel.components.CancerImageView;
import com.melverel.components.MyScrollView;
import com.melverel.components.ScrollImageView;
import com.melverel.components.autoscroll.AutoScrollView;
import com.melverel.ui.entity.AdvertModel;
import com.melverel.ui.entity.Commercialtenant;
import com.melverel.util.ApplicationSetting;
import com.melverel.util.HomeViewUtils;
import com.melverel.util.ToastUtils;
import com.melverel.util.URLWebApi;
import com.melverel.util.Util;
import com.melverel.utils.NoDoubleOnClickListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.brivono.citylist.CityListActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新版本首页
 */
public class NewHomeFragment extends Fragment {
    /**
     * Set to the hosting activity in initViews; every view builder, request and analytics call
     * here reads it, so it is null until that method has run.
     */
    private Context mContext;
    /**
     * Handler of the calendar request. A null value tells onResume to fetch the calendar again, so
     * loadData, onResume and the not-logged-in paths clear it.
     */
    private HttpHandler<String> httphandler;// 检查是否有消息
    private HttpHandler<String> service_httphandler;// 小区服务
    private ApplicationSetting setting;
    /**
     * Starts as "0" and is replaced in loadData with the stored community id; the shop and service
     * URLs are built from it.
     */
    private String comminity_id = "0";

    private MyScrollView home_scrollview;// 嵌套的scrollView
    private ScrollImageView yun_bg;// 上面云
    private ImageView shan_bg;// 上面山

    private TextView community_name;// 小区名
    private TextView week_tv;// 星期几
    private TextView riqi_tv;// 日期
    private RelativeLayout calendar_rela;

    private AutoScrollView centerguangao;// 中间广告view
    private LinearLayout centerguanggao_lin;
    private LinearLayout homeseller_ll;// 最新优惠布局

    private LinearLayout home_bottom_guanggao;// 最底部的广告页

    private HttpHandler<String> httphandlerguanggao;
    private HttpHandler<String> httphandlercenterguangao;

    private LinearLayout all_service;

    private NoDoubleOnClickListener onclick;

    private HttpHandler<String> newproducthandler;

    private URLWebApi webapi;

    private View viewroot;// 整个布局对象

    /**
     * Scroll distance in pixels over which the header fully collapses. It starts at 108dp and the
     * scroll listener may lower it when the page is short.
     */
    private int headerHeight;

    private AutoTextView home_notice_tv;// 消息

    private FrameLayout first_frame;

    /**
     * The four flags hold dp amounts: 0 when the section has content, otherwise a fixed value set
     * by its request (250, 80, 80, and 140 or 70). startanimaTion adds them up and converts the
     * sum to pixels.
     */
    private int isBigAd = 0;// 大的广告是否出现
    private int isCentenAd = 0;// 中间的广告是否出现
    private int isNew = 0;// 最新优惠部分是否出现
    private int isAll = 0;// 小区服务部分是否出现

    /**
     * Each entry is one notice line, either "time\ttitle" from loadCalendar or a string passed to
     * setCalendarTitle. It is null until first filled, and the Runnable run cycles through it.
     */
    private List<String> calendardatas;// 日历消息

    private View second_bg;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        viewroot = inflater.inflate(R.layout.new_homefragment, container, false);
        initViews();
        initEvents();
        // Only the two ad requests start here; the shop and service lists depend on the community
        // id and are loaded from onResume through loadData.
        loadguangao();
        initCenterGuanggao();// 中间广告条
        return viewroot;
    }

    /**
     * 大广告条
     */
    private void loadguangao() {
        HttpUtils https = new HttpUtils(0);
        https.configTimeout(0);
        RequestParams params = new RequestParams();
        // This position id picks the top-screen slot. initCenterGuanggao posts to the same
        // endpoint with a different position id.
        params.addBodyParameter("position_id", "首页首屏banner位");
        String url = webapi.postParam("/1.0/advert/indexOne");
        httphandlerguanggao = https.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exception, String message) {
                        // 250 is the dp value counted when the big ad area has nothing to show.
                        isBigAd = 250;
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject obj = new JSONObject(responseInfo.result);
                            // getJSONObject and getString throw JSONException if "result" or
                            // "resultCode" is missing, which the catch below turns into the 250
                            // case.
                            String code = obj.getJSONObject("result").getString("resultCode");
                            // Both "0" and "1" count as success here. Any other code, or a success
                            // with an absent or empty list, marks the big ad area as empty.
                            if ("0".equals(code) || "1".equals(code)) {
                                JSONArray arry = obj.optJSONArray("list");
                                List<AdvertModel> ads = new ArrayList<AdvertModel>();
                                if (arry != null && arry.length() > 0) {
                                    for (int i = 0; i < arry.length(); i++) {
                                        AdvertModel model = new AdvertModel();
                                        model.setDatas(arry.getJSONObject(i));
                                        ads.add(model);
                                        isBigAd = 0;
                                    }

                                    showCarouselImage(ads);
                                } else {
                                    isBigAd = 250;
                                }
                            } else {
                                isBigAd = 250;
                            }
                        } catch (JSONException e) {
                            isBigAd = 250;
                        }

                    }
                });
    }

    private void showCarouselImage(List<AdvertModel> ads) {
        // Old images are removed first so that a refresh replaces the ads instead of appending to
        // them.
        home_bottom_guanggao.removeAllViews();
        if (ads.size() > 0) {
            isBigAd = 0;
        } else {
            isBigAd = 250;
        }
        for (int i = 0; i < ads.size(); i++) {
            LogUtil.e("ads", ads.size() + "");
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = DeviceUtil.dip2px(mContext, 8);
            ImageView image = new ImageView(mContext);
            // The model is stored as the view's tag, and the click listener reads the clicked ad
            // back from the view.
            image.setTag(ads.get(i));
            image.setAdjustViewBounds(true);
            // With WRAP_CONTENT height, adjustViewBounds lets the image's height follow its aspect
            // ratio at full width.
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);// 设置保持比例的同时图片大小能够完全填充
            ImageLoader.getInstance().displayImage(ads.get(i).getAd_img(), image);
            image.setOnClickListener(new NoDoubleOnClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    AdvertModel model = (AdvertModel) v.getTag();
                    HashMap<String, String> map = new HashMap<>();
                    map.put("AdID", model.getId());
                    // The analytics event carrying the ad id is sent before the link check, so
                    // clicks on ads without a web link are counted too.
                    MobclickAgent.onEvent(mContext, "ad_homebig", map);
                    // Only absolute http or https links open AdActivity with the link and title as
                    // extras; any other link value does nothing more after the event.
                    if (model.getAd_link().startsWith("https://") || model.getAd_link().startsWith("http://")) {
                        Intent intent = new Intent(mContext, AdActivity.class);
                        intent.putExtra("url", model.getAd_link());
                        intent.putExtra("title", model.getAdv_title());
                        startActivity(intent);
                    }
                }
            });
            home_bottom_guanggao.addView(image, params);
        }
    }

    /**
     * 加载最新优惠
     */
    private void loadNewProduct() {
        // Only a request that is still running is cancelled. This stops an earlier response for
        // another community from filling the strip after a new request has started.
        if (newproducthandler != null && newproducthandler.getState() != HttpHandler.State.FAILURE && newproducthandler.getState() != HttpHandler.State.SUCCESS && newproducthandler.getState() != HttpHandler.State.CANCELLED) {
            newproducthandler.cancel();
        }
        HttpUtils https = new HttpUtils(0);
        https.configTimeout(0);
        StringBuilder sb = new StringBuilder();
        // For community id 12 the path is
        // "/1.0/shop?sort=6&category_id=0&page=1&pagesize=9&type=24&community_id=12", which asks
        // for the first page with a page size of 9.
        sb.append("/1.0/shop?sort=6&category_id=0").append("&page=1&pagesize=9&type=24").append("&community_id=").append(comminity_id);
        String url = webapi.getParam(sb.toString());

        newproducthandler = https.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                isNew = 80;
            }

            @Override
            public void onSuccess(ResponseInfo<String> result) {
                String resultxString = result.result;
                // A literal "[]" body counts as empty. isNew is set to 80 first and goes back to 0
                // only once at least one shop has been parsed from "ShopList".
                if (resultxString != null && !resultxString.equals("[]")) {
                    isNew = 80;
                    try {
                        List<Commercialtenant> commercialtenants = new ArrayList<Commercialtenant>();
                        JSONObject obObject = new JSONObject(resultxString);
                        JSONArray arrayList = obObject.optJSONArray("ShopList");
                        if (arrayList != null) {
                            for (int j = 0; j < arrayList.length(); j++) {
                                Commercialtenant aCtenant = new Commercialtenant();
                                aCtenant.setDatas(arrayList.getJSONObject(j));
                                commercialtenants.add(aCtenant);
                            }
                        }
                        if (commercialtenants.size() > 0) {
                            isNew = 0;
                            setGridView(commercialtenants);
                        }
                    } catch (JSONException e) {
                        isNew = 80;
                    }
                } else {
                    isNew = 80;
                }
            }
        });

    }

    /**
     * 显示Gridview的布局
     */
    private void setGridView(List<Commercialtenant> listBest) {
        // The strip is cleared so that a new list replaces the old one.
        homeseller_ll.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        for (int i = 0; i < listBest.size(); i++) {
            final Commercialtenant model = listBest.get(i);
            // The item is inflated without a parent, so the layout attributes on its XML root are
            // not applied; addView gives it the container's default parameters.
            View view = inflater.inflate(R.layout.home_new_item, null);
            // The shop model rides on the tag, and the click listener reads it from the clicked
            // view to send the analytics event and open SellerInfoActivity with the shop id.
            view.setTag(model);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Commercialtenant seller = (Commercialtenant) v.getTag();
                    HashMap<String, String> map = new HashMap<>();
                    map.put("ShopID", seller.getId());
                    map.put("name", seller.getName());
                    MobclickAgent.onEvent(mContext, "newestShop", map);
                    if (seller != null) {
                        Intent intent = new Intent(mContext, SellerInfoActivity.class);
                        intent.putExtra("id", seller.getId());
                        startActivity(intent);
                    }
                }
            });
            CancerImageView product_img = (CancerImageView) view.findViewById(R.id.product_img);
            TextView product_name = (TextView) view.findViewById(R.id.product_name);
            ImageLoader.getInstance().displayImage(model.getLogoImgUrl(), product_img);
            product_name.setText(model.getName());
            homeseller_ll.addView(view);
        }
    }

    /**
     * 获取中间的广告数据
     */
    private void initCenterGuanggao() {
        HttpUtils https = new HttpUtils(0);
        https.configTimeout(0);
        RequestParams params = new RequestParams();
        // Same endpoint and parsing as loadguangao, but this position id requests the smaller
        // middle banner.
        params.addBodyParameter("position_id", "首页中屏小banner");
        String url = webapi.postParam("/1.0/advert/indexOne");
        httphandlercenterguangao = https.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exception, String message) {
                        isCentenAd = 80;
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject obj = new JSONObject(responseInfo.result);
                            String code = obj.getJSONObject("result").getString("resultCode");
                            if ("0".equals(code) || "1".equals(code)) {
                                JSONArray arry = obj.optJSONArray("list");
                                List<AdvertModel> centerads = new ArrayList<AdvertModel>();
                                // When the code is "0" or "1" but the list is absent or empty,
                                // isCentenAd and the banner's visibility stay as they were.
                                if (arry != null && arry.length() > 0) {
                                    for (int i = 0; i < arry.length(); i++) {
                                        AdvertModel model = new AdvertModel();
                                        model.setDatas(arry.getJSONObject(i));
                                        centerads.add(model);
                                        isCentenAd = 0;
                                    }
                                    initCenterGuangao(centerads);
                                }
                            } else {
                                isCentenAd = 80;
                            }
                        } catch (JSONException e) {
                            isCentenAd = 80;
                        }

                    }
                });
    }

    /**
     * A non-empty list makes the container visible and starts auto-scrolling with a 5000 ms
     * interval that pauses on touch. Otherwise the container is hidden and 80dp is counted as
     * missing.
     */
    private void initCenterGuangao(List<AdvertModel> centerads) {
        if (centerads != null && centerads.size() > 0) {
            isCentenAd = 0;
            centerguanggao_lin.setVisibility(View.VISIBLE);
            centerguangao.setImageUrls(centerads);
            centerguangao.setInterva(5000);
            centerguangao.setStopScrollWhenTouch(true);
            centerguangao.startAutoScroll();
            centerguangao.setIndex(3);
        } else {
            isCentenAd = 80;
            centerguanggao_lin.setVisibility(View.GONE);
        }
    }

    /**
     * All four header views share the one NoDoubleOnClickListener built in initViews, and it
     * routes each click to onMyClick.
     */
    private void initEvents() {
        community_name.setOnClickListener(onclick);
        calendar_rela.setOnClickListener(onclick);
        week_tv.setOnClickListener(onclick);
        riqi_tv.setOnClickListener(onclick);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // This listener is created before anything else because initEvents attaches it to the
        // header views right after this method returns.
        onclick = new NoDoubleOnClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                onMyClick(v);
            }
        };
        mContext = getActivity();
        webapi = new URLWebApi(mContext);
        setting = new ApplicationSetting(mContext);
        // Initial collapse distance of 108dp, the same height that the pull handler uses as the
        // base height of first_frame.
        headerHeight = DeviceUtil.dip2px(mContext, 108);
        home_scrollview = (MyScrollView) viewroot
                .findViewById(R.id.home_scrollview);
        home_scrollview.setEnable(true);
        home_scrollview.setScrollViewListener(new MyScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(View view, int x, int y, int oldx, int oldy) {
                // This measures how far the content can really scroll: child height minus screen
                // height, plus status bar and 60dp. Example at density 3: 1900 - 1920 + 72 + 180 =
                // 232, which is between 0 and 324 (108dp), so headerHeight becomes 232 and a short
                // page can still fully collapse the header.
                int heiht = home_scrollview.getChildAt(0).getHeight();
                heiht = heiht - DeviceUtil.getScreenHeight(mContext) + Util.getStatusBarHeight(mContext) + DeviceUtil.dip2px(mContext, 60);
                if (heiht > 0 && heiht < DeviceUtil.dip2px(mContext, 108)) {
                    headerHeight = heiht;
                }
                LogUtil.e("hetght", heiht + "");

                // y is clamped to headerHeight so the alpha worked out in startanimaTion never
                // goes below 0 from a long scroll.
                if (y > headerHeight) {
                    y = headerHeight;
                }
                startanimaTion(y);
            }

        });
        // Pull-to-refresh hooks: releasing triggers reflushData, and while pulling the mountain
        // image scales up and the top frame grows.
        home_scrollview.setReflushListener(new MyScrollView.ReflushListener() {
            @Override
            public void onreflush() {
                reflushData();
            }

            @Override
            public void onPullDistance(float distance) {
                if (shan_bg != null) {
                    // Scale is 1 plus the pull as a fraction of the image width. Example: a 108px
                    // pull on a 1080px-wide image gives 1.1.
                    float alap = 1 + distance / shan_bg.getWidth();
                    shan_bg.setScaleX(alap);
                    shan_bg.setScaleY(alap);
                }
            }

            @Override
            public void onPullScaleDistance(int scaledistance) {
                ViewGroup.LayoutParams localLayoutParams = first_frame
                        .getLayoutParams();
                // The frame height is 108dp plus the absolute pull distance, so a pull in either
                // direction enlarges it.
                localLayoutParams.height = Math.abs(scaledistance) + DeviceUtil.dip2px(mContext, 108);
                first_frame.setLayoutParams(localLayoutParams);
            }
        });
        centerguangao = (AutoScrollView) viewroot.findViewById(R.id.centerguangao);
        calendar_rela = (RelativeLayout) viewroot.findViewById(R.id.calendar_rela);
        LinearLayout.LayoutParams centerparams = (LinearLayout.LayoutParams) centerguangao.getLayoutParams();
        // The middle banner is 20% of the screen width tall, for example 216px on a 1080px screen,
        // and the same value is passed to the banner through setThisheight.
        centerparams.height = (int) (DeviceUtil.getScreenWidth(mContext) * 0.2);
        centerguangao.setThisheight(centerparams.height);
        homeseller_ll = (LinearLayout) viewroot.findViewById(R.id.homeseller_ll);
        home_bottom_guanggao = (LinearLayout) viewroot.findViewById(R.id.home_bottom_guanggao);
        yun_bg = (ScrollImageView) viewroot.findViewById(R.id.yun_bg);
        // The cloud animation is started once the view has been laid out, and the listener removes
        // itself first so it fires only once.
        yun_bg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                yun_bg.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                yun_bg.startPlay();
            }
        });
        shan_bg = (ImageView) viewroot.findViewById(R.id.shan_bg);
        first_frame = (FrameLayout) viewroot.findViewById(R.id.first_frame);
        community_name = (TextView) viewroot.findViewById(R.id.community_name);
        riqi_tv = (TextView) viewroot.findViewById(R.id.riqi_tv);
        week_tv = (TextView) viewroot.findViewById(R.id.week_tv);
        centerguanggao_lin = (LinearLayout) viewroot.findViewById(R.id.centerguanggao_lin);
        all_service = (LinearLayout) viewroot.findViewById(R.id.all_service);
        second_bg = viewroot.findViewById(R.id.second_bg);
        home_notice_tv = (AutoTextView) viewroot.findViewById(R.id.home_notice_tv);
        // Placeholder notice text until calendar data arrives or when the user gets no calendar.
        home_notice_tv.setText("暂无消息");
        initHeaderData();
    }

    /**
     * Layout offsets used by startanimaTion. The -1 starting values are overwritten on every call.
     */
    private float community_name_margin_left = -1;
    private float week_tv_margin_top;
    private float riqi_margin_top;
    private float week_tv_margin_right = -1;
    private float riqi_tv_right = -1;

    /**
     * scrollView滚动的时候设置动画效果
     *
     * @param y
     */
    private void startanimaTion(float y) {
        if (community_name_margin_left != -1 && week_tv_margin_right != -1 && riqi_tv_right == -1) {
        }
        // Half the screen width minus half the view width is the margin that centers the view
        // horizontally. Both divisions are on integers, so odd widths round down.
        community_name_margin_left = DeviceUtil.getScreenWidth(mContext) / 2 - community_name.getWidth() / 2;
        week_tv_margin_right = DeviceUtil.getScreenWidth(mContext) / 2 - week_tv.getWidth() / 2;
        riqi_tv_right = DeviceUtil.getScreenWidth(mContext) / 2 - riqi_tv.getWidth() / 2;
        // Vertical offsets that move the week and date text from their starting spot toward the
        // middle of the 108dp header, corrected by half of second_bg's height.
        week_tv_margin_top = DeviceUtil.dip2px(mContext, 108) / 2 - week_tv.getHeight() / 2 - second_bg.getLayoutParams().height / 2 + riqi_tv.getHeight() / 2;
        riqi_margin_top = DeviceUtil.dip2px(mContext, 98) - riqi_tv.getHeight() / 2 - second_bg.getLayoutParams().height / 2;
        // The dp flags set by the four section requests are added up here and converted to pixels.
        int allHeight = isAll + isBigAd + isCentenAd + isNew;
        LogUtil.e("allHeight", allHeight + "");
        allHeight = DeviceUtil.dip2px(mContext, allHeight);
        LogUtil.e("allHeight", allHeight + "");
        LogUtil.e("Y", y + "");
        float alpha;
        // alpha falls from 1 to 0 as y goes from 0 to headerHeight. Example: headerHeight 324 and
        // y 162 give 0.5. Any y at or past headerHeight gives 0.
        if (1 - y / headerHeight < 0) {
            alpha = 0;
        } else {
            alpha = 1 - y / headerHeight;
        }
        LogUtil.e("alpha", alpha + "");
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) community_name.getLayoutParams();
        // As alpha goes from 1 to 0 the right margin grows from 0 to the centering offset minus
        // 10dp, sliding the community name toward the middle.
        params.rightMargin = (int) ((community_name_margin_left - DeviceUtil.dip2px(mContext, 10)) * (1 - alpha));
        community_name.requestLayout();

        FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) week_tv.getLayoutParams();
        params1.leftMargin = (int) ((week_tv_margin_right - DeviceUtil.dip2px(mContext, 10)) * (1 - alpha));
        params1.bottomMargin = (int) (week_tv_margin_top * (1 - alpha));
        // Text size is 24sp at alpha 1 and 13sp at alpha 0; at alpha 0.5 it is 24 - 0.5 * 11 =
        // 18.5sp.
        float textsize = 24 - (1 - alpha) * (35 - 24);
        week_tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textsize);
        week_tv.requestLayout();

        FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) riqi_tv.getLayoutParams();
        // The date is shifted 20dp plus the week text's width more than the centering offset, so
        // it ends up beside the weekday rather than on top of it.
        params2.leftMargin = (int) ((riqi_tv_right - DeviceUtil.dip2px(mContext, 20) - week_tv.getWidth()) * (1 - alpha));
        // The added 10dp is a base bottom margin that stays even when the header is fully
        // expanded.
        params2.bottomMargin = (int) (riqi_margin_top * (1 - alpha)) + DeviceUtil.dip2px(mContext, 10);
        riqi_tv.requestLayout();

        // Only a visible calendar is faded, so a hidden calendar keeps its visibility state.
        if (calendar_rela.getVisibility() == View.VISIBLE) {
            calendar_rela.setAlpha(alpha);
        }
        // 改变second_bg的显示属性
        if (alpha <= 0f) {
            second_bg.setVisibility(View.VISIBLE);
        } else {
            if (alpha <= 0.5) {
                // 禁用
                calendar_rela.setEnabled(false);
            } else {
                // 恢复
                second_bg.setVisibility(View.GONE);
                calendar_rela.setEnabled(true);
            }
        }
    }

    /**
     * 初始化头部的日期和星期
     */
    private void initHeaderData() {
        // MONTH is zero-based, hence the +1. Month and day are zero-padded, so 5 March becomes
        // "03月05日".
        Calendar cal = Calendar.getInstance(Locale.CHINA);
        int yue = cal.get(Calendar.MONTH) + 1;
        int ri = cal.get(Calendar.DAY_OF_MONTH);
        riqi_tv.setText((yue < 10 ? "0" + yue + "月" : yue + "月")
                + (ri < 10 ? "0" + ri + "日" : ri + "日"));

        String week = "";
        // Every DAY_OF_WEEK constant has a case, so week always receives one of the seven labels.
        switch (cal.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                week = "星期日";
                break;
            case Calendar.MONDAY:
                week = "星期一";
                break;
            case Calendar.TUESDAY:
                week = "星期二";
                break;
            case Calendar.WEDNESDAY:
                week = "星期三";
                break;
            case Calendar.THURSDAY:
                week = "星期四";
                break;
            case Calendar.FRIDAY:
                week = "星期五";
                break;
            case Calendar.SATURDAY:
                week = "星期六";
                break;
        }
        week_tv.setText(week);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking started here is ended by onPageEnd in onPause.
        MobclickAgent.onPageStart("HomePage"); //统计页面
        if (yun_bg != null) {
            yun_bg.startPlay();
        }
        // loadData can clear httphandler when the community changes, which makes the calendar
        // branch below fetch again in this same call.
        loadData();
        community_name.setText(setting.loadCommunityName());
        if (setting.isLogin()) {
            // A null, empty or "1" user type gets no calendar. Clearing httphandler makes sure the
            // calendar is fetched once a user of another type is seen.
            if (null == setting.loadUser_type() || "".equals(setting.loadUser_type()) || setting.loadUser_type().equals("1")) {
                home_notice_tv.setText("暂无消息");
                calendar_rela.setVisibility(View.GONE);
                httphandler = null;
                LogUtil.e("用户类型", "普通用户");
            } else {
                // A handler that has not failed means data is already loaded or loading, so only
                // the rotation that onPause stopped is restarted. Otherwise the old entries are
                // cleared and fetched again.
                if (httphandler != null
                        && httphandler.getState() != HttpHandler.State.FAILURE) {
                    startnotice();
                } else {
                    stopNotice();
                    if (calendardatas != null) {
                        calendardatas.clear();
                    }
                    loadCalendar();
                }
            }
        } else {
            home_notice_tv.setText("暂无消息");
            calendar_rela.setVisibility(View.GONE);
            httphandler = null;
        }

    }

    private void loadData() {
        // When the stored community changes, the shop strip and service grid are emptied and
        // requested again for the new id.
        if (comminity_id != setting.loadCommunityId()) {
            httphandler = null;
            comminity_id = setting.loadCommunityId();
            homeseller_ll.removeAllViews();
            loadNewProduct();
            httpgetCategory();
        }
    }

    /**
     * 获取小区服务
     */
    private void httpgetCategory() {
        // A still-running service request is cancelled so that only the response for the current
        // community fills the grid.
        if (service_httphandler != null
                && service_httphandler.getState() != HttpHandler.State.CANCELLED
                && service_httphandler.getState() != HttpHandler.State.SUCCESS
                && service_httphandler.getState() != HttpHandler.State.FAILURE) {
            service_httphandler.cancel();
        }
        // Old rows are cleared before the request, so the grid stays empty if it fails.
        all_service.removeAllViews();// 清空之前的View
        HttpUtils https = new HttpUtils();
        String url = webapi
                .getParam("/1.0/community/communityIcon?community_id="
                        + comminity_id);
        service_httphandler = https.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // Clearing the handler on failure lets reflushData retry, since that
                        // method only calls httpgetCategory when service_httphandler is null.
                        service_httphandler = null;
                        isAll = 140;
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // 140 is set before parsing; dealServiceData lowers it to 70 or 0 when
                        // icons exist.
                        isAll = 140;
                        try {
                            JSONObject obj = new JSONObject(responseInfo.result);
                            JSONObject result_obj = obj.optJSONObject("result");
                            // Unlike the ad endpoints, only "0" counts as success here. Any other
                            // code shows the server's resultMessage as a toast.
                            if (result_obj.getString("resultCode").equals("0")) {
                                JSONArray array = obj.getJSONArray("list");
                                List<String> data_service = new ArrayList<String>();
                                if (array != null) {
                                    for (int j = 0; j < array.length(); j++) {
                                        data_service.add(array.getString(j));
                                    }
                                    dealServiceData(data_service);
                                }
                            } else {
                                String message = result_obj
                                        .getString("resultMessage");
                                ToastUtils.showShort(mContext, message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            service_httphandler = null;
                        }
                    }
                });
    }

    /**
     * 根据数据的多少处理不同的情况
     *
     * @param data_service
     */
    private void dealServiceData(List<String> data_service) {
        // Example with 10 items: the first row gets items 0–3, and the second row gets items 4–6
        // followed by the "more" view, since item 7's slot is replaced. An empty list leaves isAll
        // at 140 and adds no rows.
        switch (data_service.size()) {
            case 0:
                break;
            case 1:
            case 2:
            case 3:
            case 4:// 在一行里面显示下面不显示
                isAll = 70;
                addOneHand(data_service, false);
                break;
            case 5:
            case 6:
            case 7:
            case 8:// 显示在两行里面
                isAll = 0;// 显示
                addOneHand(data_service.subList(0, 4), false);
                addOneHand(data_service.subList(4, data_service.size()), false);
                break;
            default:
                isAll = 0;// 显示
                // 如果大于8只显示8个
                addOneHand(data_service.subList(0, 4), false);
                addOneHand(data_service.subList(4, 8), true);
                break;
        }
    }

    /**
     * 添加一行的view并添加到父布局
     *
     * @param data
     *            实际需要显示的数据
     * @param istoNextPage
     *            true 数据个数为8个，最后一个是去更多
     */
    private void addOneHand(List<String> data, boolean istoNextPage) {
        // Each call adds a new horizontal row with a 27dp top margin to all_service before filling
        // it, so rows stack in the order of the calls.
        LinearLayout line = new LinearLayout(mContext);
        line.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = DeviceUtil.dip2px(mContext, 27);
        line.setLayoutParams(params);
        all_service.addView(line);
        for (int i = 0; i < data.size(); i++) {
            // When istoNextPage is true, the last slot holds the "more" view instead of that data
            // item.
            if (i == data.size() - 1 && istoNextPage == true) {
                line.addView(HomeViewUtils.createToNextView(mContext));
            } else {
                View view = HomeViewUtils.createServiceView(mContext,
                        data.get(i));
                // A null view from createServiceView is skipped, so a row can end up with fewer
                // icons than data items.
                if (view != null) {
                    line.addView(view);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The cloud animation and notice rotation stop while paused; onResume starts both again.
        MobclickAgent.onPageEnd("HomePage");
        if (yun_bg != null) {
            yun_bg.stopPlay();
        }
        stopNotice();
    }

    /**
     * 加载 顶部的日历
     */
    private void loadCalendar() {
        // A still-running calendar request is cancelled before a new one replaces httphandler.
        if (httphandler != null
                && httphandler.getState() != HttpHandler.State.CANCELLED
                && httphandler.getState() != HttpHandler.State.SUCCESS
                && httphandler.getState() != HttpHandler.State.FAILURE) {
            httphandler.cancel();
        }
        HttpUtils https = new HttpUtils();
        // The URL uses the community id read from settings directly, not the comminity_id field.
        String url = webapi.getParam("/1.0/notify/eventList?community_id="
                + setting.loadCommunityId());
        httphandler = https.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        calendar_rela.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject obj = new JSONObject(responseInfo.result);
                            String resultCode = obj.optJSONObject("result").getString("resultCode");
                            // Only code "1" replaces the entries. Any other code keeps the entries
                            // already in calendardatas, and the check below then decides
                            // visibility from them.
                            if ("1".equals(resultCode)) {
                                JSONArray array = obj.optJSONArray("list");
                                if (array != null) {
                                    if (calendardatas == null) {
                                        calendardatas = new ArrayList<>();
                                    } else {
                                        calendardatas.clear();
                                    }
                                    for (int i = 0; i < array.length(); i++) {
                                        // Each entry is the event's time and title joined by a
                                        // tab; a missing "time" or "title" throws and hides the
                                        // calendar.
                                        calendardatas.add(array.getJSONObject(i).getString("time") + "\t" + array.getJSONObject(i).getString("title"));
                                    }
                                }

                            }
                            // With no entries the rotation stops and the calendar hides; otherwise
                            // the rotation restarts and the calendar is shown.
                            if (calendardatas == null || calendardatas.size() == 0) {
                                stopNotice();
                                calendar_rela.setVisibility(View.GONE);
                            } else {
                                startnotice();
                                calendar_rela.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            calendar_rela.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Index of the notice shown last. The Runnable run advances it, wraps it to 0 and posts itself
     * again every 5000 ms while there are two or more entries.
     */
    private int sNoticePosition = 0;
    private Handler handler = new Handler();
    private Runnable run = new Runnable() {
        @Override
        public void run() {
            sNoticePosition++;
            // With three entries the index runs 1, 2, 0, 1 and so on.
            if (sNoticePosition >= calendardatas.size()) {
                sNoticePosition = 0;
            }

            home_notice_tv.setText(calendardatas.get(sNoticePosition));
            if (calendardatas.size() > 1) {
                handler.postDelayed(this, 5000);
            }
        }
    };

    private void startnotice() {
        // Pending runs are removed first so repeated calls do not stack rotations. The first entry
        // shows at once and rotation starts after 250 ms only when there are two or more entries.
        if (calendardatas != null && calendardatas.size() > 0) {
            handler.removeCallbacks(run);
            home_notice_tv.setText(calendardatas.get(0));
            if (calendardatas.size() > 1) {
                handler.postDelayed(run, 250);
            }
        } else {
            home_notice_tv.setText("暂无消息");
        }
    }

    private void stopNotice() {
        handler.removeCallbacks(run);
    }

    private void onMyClick(View v) {
        // Views are matched by identity against the header fields set in initViews.
        if (v == community_name) {
            Intent intent = new Intent(mContext, CityListActivity.class);
            startActivity(intent);
        } else if (v == calendar_rela || v == week_tv || v == riqi_tv) {
            // The calendar screen opens only when CheckLogin returns true.
            if (ApplicationSetting.CheckLogin(mContext)) {
                Intent intent = new Intent(mContext, MyCanlendar.class);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The banner's auto-scroll is stopped with the view; initCenterGuangao starts it again
        // after the next successful load.
        if (centerguangao != null) {
            centerguangao.stopAutoScroll();
        }
    }

    /**
     * 刷新数据
     */
    private void reflushData() {
        // Refresh redraws the date and restarts only the idle requests: the service grid only when
        // its handler is null, the ads and shops only when no request is still running.
        initHeaderData();
        if (service_httphandler == null) {
            httpgetCategory();
        }
        if (httphandlerguanggao == null
                || httphandlerguanggao.getState() == HttpHandler.State.FAILURE
                || httphandlerguanggao.getState() == HttpHandler.State.SUCCESS
                || httphandlerguanggao.getState() == HttpHandler.State.CANCELLED) {
            loadguangao();
        }
        if (httphandlercenterguangao == null
                || httphandlercenterguangao.getState() == HttpHandler.State.FAILURE
                || httphandlercenterguangao.getState() == HttpHandler.State.SUCCESS
                || httphandlercenterguangao.getState() == HttpHandler.State.CANCELLED) {
            initCenterGuanggao();
        }
        if (newproducthandler == null
                || newproducthandler.getState() == HttpHandler.State.FAILURE
                || newproducthandler.getState() == HttpHandler.State.SUCCESS
                || newproducthandler.getState() == HttpHandler.State.CANCELLED) {
            loadNewProduct();
        }
        // The calendar is fetched only for a logged-in user whose type is not null, empty or "1".
        if (setting.isLogin() && !(null == setting.loadUser_type() || "".equals(setting.loadUser_type()) || setting.loadUser_type().equals("1"))) {
            loadCalendar();
        }
    }

    /**
     * 设置本地的提醒
     *
     * @param stringExtra
     */
    public void setCalendarTitle(String stringExtra) {
        // For logged-in users this shows the calendar, appends the given line, and restarts the
        // rotation from the first entry; otherwise nothing changes.
        if (setting.isLogin()) {
            if (calendar_rela.getVisibility() == View.GONE) {
                calendar_rela.setVisibility(View.VISIBLE);
            }
            if (calendardatas == null) {
                calendardatas = new ArrayList<>();
            }
            calendardatas.add(stringExtra);
            stopNotice();
            startnotice();
        }
    }
}
