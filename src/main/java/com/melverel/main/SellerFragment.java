/*
 * Shows a seller goods list with a category column, three sort popups and a pull-to-refresh list,
 * loading goods ten per page from a web API or in one response from a keyword search. onCreateView
 * builds the views, wires the listeners and popups, fetches categories and starts a refresh on the
 * goods list. The fields category_id, sort, pageno and current are shared query state: menu and
 * category clicks change them and call restorestate, which clears the list and refreshes it, while
 * page callbacks compare the category and sort they were sent with against the current ones to
 * drop stale replies. One HttpHandler field each for categories, pages and searches lets a new
 * request cancel a still-running one, and page loads and searches cancel each other because both
 * fill the same goods list.
 */
package com.melverel.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.renrelin.frame.pulltorefresh.PullToRefreshBase;
import com.renrelin.frame.pulltorefresh.PullToRefreshBase.Mode;
import com.renrelin.frame.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.renrelin.frame.pulltorefresh.PullToRefreshListView;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.melverel.R;
import com.melverel.adapter.CategorysAdapter;
import com.melverel.adapter.ClassifyGoodsAdapter;
import com.melverel.adapter.PopupAdapter;
import com.melverel.components.CustomAlertView;
import com.melverel.components.PopupButton;
import com.melverel.ui.entity.Category;
import com.melverel.ui.entity.Good;
import com.melverel.ui.entity.PopbtnContent;
import com.melverel.util.ApplicationSetting;
import com.melverel.util.LocationUtils;
import com.melverel.util.ToastUtils;
import com.melverel.util.Tool;
import com.melverel.util.URLWebApi;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.HttpHandler.State;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SellerFragment extends Fragment implements OnClickListener {

    private Context mContext;
    private EditText edit_search;// 搜索框架
    private Button btn_search;// 搜索按钮
    private View topview;
    private URLWebApi webApi;

    private PopupButton btnRank, btnSales, btnPrice;// 智能排序
    private ImageButton ibtnStick;// 置顶按钮

    private ArrayList<Category> categorys;// 商品分类构造的list
    private ListView lvCategorytype;
    private CategorysAdapter categoryAdapter;

    private ClassifyGoodsAdapter mClassifyGoodsAdapter;
    private PullToRefreshListView plvGoods;
    /**
     * Filled by the page and search callbacks, which then call notifyDataSetChanged on the adapter
     * built over this list; item clicks read goods from it by position.
     */
    ArrayList<Good> goods = new ArrayList<Good>();

    private TextView empty;
    /**
     * Shown only while a search request runs; it is dismissed by the search callbacks or when a
     * page load cancels that search.
     */
    private Dialog cLoadingDialog;// 搜索时dialog

    //定位服务依需要
    private Dialog locationdialog;// 定位时dialog
    /**
     * Both start at 0.0 and change only after a successful location fix from the "离我最近" menu item,
     * so until then every page and search request sends lat and lng of 0.0.
     */
    private double Latitude;// 纬度
    private double Longitude;// 经度

    //网络请求的handler
    private HttpHandler<String> httphandler1;
    /**
     * httphandler2 holds the latest category page request and httphandler3 the latest search, so
     * either can be cancelled before a new one replaces it.
     */
    private HttpHandler<String> httphandler2;
    private HttpHandler<String> httphandler3;

    //网络请求需要
    private String sort = "6";
    /**
     * "0" matches the "全部" entry that loadCategoryDatas puts at position 0 of the category list,
     * and "6" is the sort picked by the first rank popup item; restoreDate returns to these two
     * defaults.
     */
    private String category_id = "0";
    /**
     * pageno is the page being requested and current the last page that loaded; for example, with
     * page 2 loaded a pull-up sets pageno to 3, and if that request fails onFailure sets it back
     * to 2.
     */
    private int pageno = 1;
    private int current = 1;

    private ApplicationSetting setting;

    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // view must be assigned before initViews, which finds every child widget through it.
        view = inflater.inflate(R.layout.fragment_seller, container, false);
        initViews();
        initEvents();
        showIntellPopupWindow();
        showSalePopupWindow();
        showPricePopupWindow();
        // Order matters: initViews fills the fields that initEvents and the popup builders use,
        // and setSeclectedTab needs the three buttons and mContext.
        setSeclectedTab(0);
        loadCategoryDatas();
        // No goods request is sent here directly; the refresh listener set in initEvents is what
        // resets pageno and calls initData.
        plvGoods.setRefreshing();

        return view;
    }

    /**
     * 加载商品目录里面的内容
     *
     * @return
     */
    private String getMethod() {
        // The path is built from the current fields at call time; with the defaults it reads
        // "/1.0/goodCategoryList?type=25&sort=6&category_id=0&community_id=" plus the stored
        // community id, then "&page=1&pagesize=10&lat=0.0&lng=0.0". The page size of 10 is what
        // the goods.size() < pageno * 10 check in the page callback assumes.
        String community_id = setting.loadCommunityId();
        StringBuilder sb = new StringBuilder();
        sb.append("/1.0/goodCategoryList?");
        sb.append("type=25");
        sb.append("&sort=").append(sort);
        sb.append("&category_id=").append(category_id).append("&community_id=" + community_id + "&page=" + pageno + "&pagesize=10&lat=" + Latitude + "&lng=" + Longitude);
        return sb.toString();
    }

    /***
     * 网络请求数据
     */
    private void initData() {
        // The category and sort are passed separately so the callback can later check that they
        // still match the fields.
        loadCategoryContenetDatas(getMethod(), category_id, sort);
    }

    /**
     * 切换分类后的初始化
     */
    private void restorestate() {
        // Clears the shown goods and resets both page counters, sets the list to pull-from-start
        // so load-more stays off until a full page arrives, ends any refresh under way and starts
        // a new one for the new category or sort.
        mClassifyGoodsAdapter.clearDatas();
        current = 1;
        pageno = 1;
        plvGoods.setMode(Mode.PULL_FROM_START);
        plvGoods.onRefreshComplete();
        plvGoods.setRefreshing();
    }


    /**
     * 切换到本tab时重新加载分类
     */
    public void loadCategory() {
        // httphandler1 is only set once loadCategoryDatas has run from onCreateView, so this does
        // nothing before the views exist.
        if (httphandler1 != null)
            loadCategoryDatas();
    }

    /**
     * 重置
     */
    public void restoreDate() {
        // Acts only when the category or sort differs from the defaults or the list is in DISABLED
        // mode; otherwise the current list is kept as is.
        if (!category_id.equals("0") || !sort.equals("6") || plvGoods.getMode() == PullToRefreshBase.Mode.DISABLED) {
            category_id = "0";
            sort = "6";
            categoryAdapter.setPosition(0);
            setSeclectedTab(0);
            // This label is the first rank popup item, which maps to sort "6".
            btnRank.setText("评价最好");
            pageno = 1;
            plvGoods.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            plvGoods.setRefreshing();
        }

    }

    /**
     * 通过分类ID获取相件商品目录
     *
     * @param method
     * @param nowcategory_id
     * @param now_sort
     */
    private void loadCategoryContenetDatas(String method, final String nowcategory_id, final String now_sort) {
        // A handler not in FAILURE, SUCCESS or CANCELLED is still pending or running, so only such
        // a request is cancelled; the same state test guards each cancel in this class.
        if (httphandler2 != null && httphandler2.getState() != State.FAILURE
                && httphandler2.getState() != State.SUCCESS && httphandler2.getState() != State.CANCELLED) {
            httphandler2.cancel();
        }
        // A search still running is cancelled too, so its late goods can't join this list.
        if (httphandler3 != null && httphandler3.getState() != State.FAILURE
                && httphandler3.getState() != State.SUCCESS && httphandler3.getState() != State.CANCELLED) {
            httphandler3.cancel();
            // The search's loading dialog is closed here because that search has just been
            // cancelled.
            cLoadingDialog.dismiss();
        }

        // On the first page the empty notice is hidden and the search box cleared, since the list
        // is about to hold category results instead of search results.
        if (pageno == 1) {
            empty.setVisibility(View.GONE);
            edit_search.setText("");
        }
        // webApi.getParam turns the relative path into the request URL.
        String url = webApi.getParam(method);
        HttpUtils http = new HttpUtils();
        httphandler2 = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The callback compares the category and sort it was sent with against the current
                // fields; for example, if category "3" was requested and the user tapped "全部"
                // before the reply, the reply for "3" fails this test and is ignored.
                if (nowcategory_id.equals(category_id) && now_sort.equals(sort)) {
                    plvGoods.onRefreshComplete();
                    // Page 1 replaces the list and later pages append to it.
                    if (pageno == 1) {
                        goods.clear();
                    }
                    // Records the last page that answered, which onFailure uses to roll pageno
                    // back.
                    current = pageno;
                    String result = responseInfo.result;
                    // These bodies are treated as no goods; the empty notice is shown only on page
                    // 1, so an empty later page leaves the loaded goods visible.
                    if (result == null || result.equals("NULL") || result.equals("\uFEFF[]")) {
                        if (pageno == 1) {
                            empty.setText("暂无商品");
                            empty.setVisibility(View.VISIBLE);
                        }
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Each goods entry is turned into a Good through setDatas and appended
                            // in order.
                            JSONArray arrayList = jsonObject.optJSONArray("goods");
                            for (int i = 0; i < arrayList.length(); i++) {
                                Good aGood = new Good();
                                aGood.setDatas(arrayList.getJSONObject(i));
                                goods.add(aGood);
                            }
                            mClassifyGoodsAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                        }
                    }
                    // A full set of pages suggests more may follow: with pageno 2 and 20 goods the
                    // mode becomes BOTH and a pull-up asks for page 3, while 17 goods leaves only
                    // pull-from-start.
                    if (goods.size() < pageno * 10) {
                        plvGoods.setMode(Mode.PULL_FROM_START);
                    } else {
                        plvGoods.setMode(Mode.BOTH);
                    }
                }


            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (nowcategory_id.equals(category_id) && now_sort.equals(sort)) {
                    plvGoods.onRefreshComplete();
                    // Restores pageno to the last loaded page so the next pull-up asks for the
                    // same page again.
                    pageno = current;
                    ToastUtils.HttpToast(error.getExceptionCode(), getActivity(), 0);
                }
            }
        });
    }

    // 加载商品分类
    private void loadCategoryDatas() {
        // A category request still pending is cancelled before a new one is sent.
        if (httphandler1 != null) {
            if (httphandler1.getState() != State.FAILURE
                    && httphandler1.getState() != State.SUCCESS && httphandler1.getState() != State.CANCELLED) {
                httphandler1.cancel();
            }
        }
        String url = webApi.get("/1.0/goodsCategory", "");
        HttpUtils http = new HttpUtils();
        // Sets the response cache expiry for this client to 50000 before the request goes out.
        http.configCurrentHttpCacheExpiry(50000);
        httphandler1 = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result.toString();
                if (result == null || result.equals("")) {
                    return;
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // A fresh list is built on each success, so a reload replaces the old
                        // categories instead of adding to them.
                        categorys = new ArrayList<Category>();
                        JSONArray arrayList = jsonObject.optJSONArray("categorys");
                        for (int i = 0; i < arrayList.length(); i++) {
                            Category aCategory = new Category();
                            aCategory.setDatas(arrayList.getJSONObject(i));
                            categorys.add(aCategory);
                        }
                        // The "全部" entry with id "0" sits at index 0, so adapter position 0
                        // matches the default category_id that restoreDate sets with
                        // setPosition(0).
                        categorys.add(0, new Category("0", "全部"));
                        categoryAdapter.changeDatas(categorys);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // On failure the previous category list, if any, stays in place.
            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });
    }

    private void initEvents() {
        ibtnStick.setOnClickListener(this);//置顶功能

        //点击搜索按钮
        btn_search.setOnClickListener(this);

        // The search key on the soft keyboard hides the keyboard, then searches non-empty text or
        // shows a reminder alert.
        edit_search.setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager) edit_search
                            .getContext().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(((Activity) (mContext))
                                    .getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    String search = edit_search.getText().toString();
                    if (!StringUtil.isEmpty(search))
                        searchSeller(search);
                    else
                        CustomAlertView.showAlertView(mContext, mContext
                                .getResources().getString(R.string.kindlyreminder_msg), mContext
                                .getResources().getString(R.string.reminder_msg), getResources()
                                .getString(R.string.sure_msg), null, null, null, true);

                }
                // Returning false reports the action as not handled.
                return false;
            }
        });
        //分类点击事件
        lvCategorytype.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Reloads only when a different category is tapped, or when the list is in
                // DISABLED mode, where tapping the same one also reloads; position indexes
                // categorys, whose index 0 is "全部".
                if (categoryAdapter.getPosition() != position || plvGoods.getMode() == Mode.DISABLED) {
                    categoryAdapter.setPosition(position);
                    Category category = categorys.get(position);
                    category_id = category.getId();
                    restorestate();
                }
            }
        });
        //商品点击事件
        plvGoods.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // While ApplicationSetting.isP is true, a toast is shown instead of opening the
                // details screen.
                if (!ApplicationSetting.isP) {
                    // The click position is one higher than the index in goods, so the first row
                    // clicked reads goods.get(0).
                    Good agood = goods.get(position - 1);
                    if (agood != null) {
                        LogUtil.e("查看的商品id", "商品id" + agood.getId());
                        Intent intent = new Intent(mContext, GoodDetailActivity.class);
                        // GoodDetailActivity receives the goods id under "goodid" and an empty
                        // "from" extra.
                        intent.putExtra("goodid", agood.getId());
                        intent.putExtra("from", "");
                        SellerFragment.this.startActivity(intent);
                    }
                } else
                    ToastUtils.showShort(mContext, "此功能在开发中，敬请期待");

            }
        });
        //设置刷新
        plvGoods.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Pull-down starts again at page 1 and pull-up asks for the next page; both go through
        // initData with the current category and sort, and pull-up is only offered when the page
        // callback set the mode to BOTH.
        plvGoods.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageno = 1;
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageno++;
                initData();
            }
        });

    }

    /***
     * 网络请求，搜索
     *
     * @param key
     */
    public void searchSeller(String key) {
        if (httphandler3 != null && httphandler3.getState() != State.FAILURE
                && httphandler3.getState() != State.SUCCESS && httphandler3.getState() != State.CANCELLED) {
            httphandler3.cancel();
        }
        // So is a category page still running, so its goods can't join the search results.
        if (httphandler2 != null && httphandler2.getState() != State.FAILURE
                && httphandler2.getState() != State.SUCCESS && httphandler2.getState() != State.CANCELLED) {
            httphandler2.cancel();
        }
        // The list is cleared and set to pull-from-start because search results arrive in one
        // response with no further pages.
        empty.setVisibility(View.GONE);
        mClassifyGoodsAdapter.clearDatas();//清除adapter里面的数据
        plvGoods.onRefreshComplete();
        plvGoods.setMode(Mode.PULL_FROM_START);
        RequestParams params = new RequestParams();
        // The search is sent with the current category, sort and location as well as the key, so
        // it is scoped by the active filters.
        params.addBodyParameter("searchText", key);
        params.addBodyParameter("category_id", category_id);
        params.addBodyParameter("sort", sort);
        params.addBodyParameter("lat", Latitude + "");
        params.addBodyParameter("lng", Longitude + "");
        String url = webApi.postParam("/1.0/goods/search");
        HttpUtils http = new HttpUtils();
        // The dialog is shown before sending and both callbacks dismiss it.
        cLoadingDialog.show();
        httphandler3 = http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                cLoadingDialog.dismiss();
                String result = responseInfo.result.toString();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A total of 0 shows the "找不到符合的结果" notice; otherwise the returned goods are
                    // appended to the cleared list.
                    int total = jsonObject.optInt("total");
                    if (total == 0) {
                        empty.setText("找不到符合的结果");
                        empty.setVisibility(View.VISIBLE);
                    } else {
                        JSONArray arrayList = jsonObject.optJSONArray("goods");
                        for (int i = 0; i < arrayList.length(); i++) {
                            Good aGood = new Good();
                            aGood.setDatas(arrayList.getJSONObject(i));
                            goods.add(aGood);
                        }
                        mClassifyGoodsAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    // Any JSON error while reading the reply shows a short "数据出错啦" toast.
                    Toast.makeText(getActivity(), "数据出错啦", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                cLoadingDialog.dismiss();
                ToastUtils.HttpToast(error.getExceptionCode(), getActivity(), 0);
            }
        });
    }

    private void initViews() {
        // mContext is the host activity, and the search key handler later casts it to Activity to
        // find the focused view.
        mContext = this.getActivity();
        webApi = new URLWebApi(mContext);
        setting = new ApplicationSetting(mContext);
        locationdialog = Tool.createLoadingDialog(getActivity());
        edit_search = (EditText) view.findViewById(R.id.etSearchKey);
        // Two dialogs are used: locationdialog while waiting for a location fix, and this one,
        // from createLoadingDialogCanCancle, while a search runs.
        cLoadingDialog = Tool.createLoadingDialogCanCancle(mContext);
        btn_search = (Button) view.findViewById(R.id.btn_right);
        topview = view.findViewById(R.id.toptitle);
        topview.setBackgroundColor(mContext.getResources().getColor(R.color.seller_top_bg));

        //排序。销量，价格
        btnRank = (PopupButton) view.findViewById(R.id.btnRank);
        btnSales = (PopupButton) view.findViewById(R.id.btnSales);
        btnPrice = (PopupButton) view.findViewById(R.id.btnPrice);
        ibtnStick = (ImageButton) view.findViewById(R.id.ibtnStick);

        lvCategorytype = (ListView) view.findViewById(R.id.lvCategorytype);
        categoryAdapter = new CategorysAdapter(this.getActivity());
        lvCategorytype.setAdapter(categoryAdapter);
        plvGoods = (PullToRefreshListView) view.findViewById(R.id.plvGoods);

        empty = (TextView) view.findViewById(R.id.isempty);
        // The adapter is built over goods, the list that the click handler also indexes.
        mClassifyGoodsAdapter = new ClassifyGoodsAdapter(mContext, goods);
        plvGoods.getRefreshableView().setAdapter(mClassifyGoodsAdapter);

    }

    @Override
    public void onClick(View v) {
        // The stick button scrolls to the first row, and the search button searches unless the
        // text is exactly empty; any other view routed here must carry a String tag holding an
        // integer, or the cast or Integer.valueOf throws.
        if (v == ibtnStick) {
            plvGoods.getRefreshableView().setSelection(0);
        } else if (v == btn_search) {
            String search = edit_search.getText().toString();
            if (search.equals(""))
                CustomAlertView.showAlertView(mContext, "提示",
                        "请输入搜索的商品关键字",
                        "确定", null, null, null, true);
            else
                searchSeller(search);
        } else {
            String tag = (String) (v.getTag());
            setSeclectedTab(Integer.valueOf(tag));
        }
    }

    /**
     * 设置选中的排序按钮（index表示当前选中的哪一个）
     *
     * @param index
     */
    private void setSeclectedTab(int index) {
        // Index 0 is rank, 1 sales and 2 price: the chosen button turns blue and the other two get
        // their default labels and grey text, while the chosen button's label is left for the
        // caller to set; any other index changes nothing.
        switch (index) {
            case 0:
                btnSales.setText(mContext.getResources().getString(R.string.salespriority));
                btnPrice.setText(mContext.getResources().getString(R.string.pricepriority));
                btnRank.setTextColor(Color.parseColor("#3292E9"));
                btnSales.setTextColor(Color.parseColor("#3e4245"));
                btnPrice.setTextColor(Color.parseColor("#3e4245"));
                break;
            case 1:
                btnRank.setText(mContext.getResources().getString(R.string.intelligentsorting));
                btnPrice.setText(mContext.getResources().getString(R.string.pricepriority));
                btnRank.setTextColor(Color.parseColor("#3e4245"));
                btnSales.setTextColor(Color.parseColor("#3292E9"));
                btnPrice.setTextColor(Color.parseColor("#3e4245"));
                break;
            case 2:
                btnRank.setText(mContext.getResources().getString(R.string.intelligentsorting));
                btnSales.setText(mContext.getResources().getString(R.string.salespriority));
                btnRank.setTextColor(Color.parseColor("#3e4245"));
                btnSales.setTextColor(Color.parseColor("#3e4245"));
                btnPrice.setTextColor(Color.parseColor("#3292E9"));
                break;
            default:
                break;
        }

    }

    private void showIntellPopupWindow() {

        // The rank popup maps its three items to sort "6", "5" and "7"; the last needs a location
        // fix before the list reloads.
        View rankview = LayoutInflater.from(mContext).inflate(R.layout.popup, null);
        ListView lv = (ListView) rankview.findViewById(R.id.lv);

        final ArrayList<PopbtnContent> contents = new ArrayList<PopbtnContent>();
        contents.add(new PopbtnContent(R.drawable.pull_up, "评价最好"));
        contents.add(new PopbtnContent(R.drawable.pull_up, "最新上架"));
        contents.add(new PopbtnContent(R.drawable.pull_up, "离我最近"));

        PopupAdapter adapter = new PopupAdapter(mContext, R.layout.popup_item, contents, R.drawable.normal, R.drawable.press);

        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                setSeclectedTab(0);
                String title = contents.get(position).getPopbtntitle();
                btnRank.setText(title);
                btnRank.hidePopup();
                // Each branch reloads only when the sort actually changes or the list is in
                // DISABLED mode.
                if (position == 0) {
                    if (!sort.equals("6") || plvGoods.getMode() == PullToRefreshBase.Mode.DISABLED) {
                        sort = "6";
                        restorestate();
                    }
                } else if (position == 1) {
                    if (!sort.equals("5") || plvGoods.getMode() == PullToRefreshBase.Mode.DISABLED) {
                        sort = "5";
                        restorestate();
                    }
                } else if (position == 2) {
                    if (!sort.equals("7") || plvGoods.getMode() == PullToRefreshBase.Mode.DISABLED) {
                        // For distance the sort is not changed until the location callback
                        // arrives; on success the coordinates are stored first so getMethod sends
                        // them, and on failure a "定位失败" toast is shown and sort and list stay as
                        // they were.
                        locationdialog.show();
                        LocationUtils.getInstance(mContext).startLocation(new AMapLocationListener() {

                            @Override
                            public void onLocationChanged(AMapLocation amapLocation) {
                                locationdialog.dismiss();
                                if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                                    //定位成功回调信息，设置相关消息
                                    Latitude = amapLocation.getLatitude();//获取纬度
                                    Longitude = amapLocation.getLongitude();//获取经度
                                    sort = "7";
                                    restorestate();
                                } else {
                                    ToastUtils.showShort(getActivity(), "定位失败");
                                }
                                // Location updates are stopped after the first callback, success
                                // or not, so each tap asks for one fix.
                                LocationUtils.getInstance(mContext).stopLocation();

                            }
                        });
                    }
                }
            }
        });
        btnRank.setPopupView(rankview);
    }

    /**
     * The sales popup maps its first item to sort "1" and its second to "2".
     */
    private void showSalePopupWindow() {

        View saleview = LayoutInflater.from(mContext).inflate(R.layout.popup, null);
        ListView lv = (ListView) saleview.findViewById(R.id.lv);
        final ArrayList<PopbtnContent> contents = new ArrayList<PopbtnContent>();
        contents.add(new PopbtnContent(R.drawable.pull_down, "销量从高到低"));
        contents.add(new PopbtnContent(R.drawable.pull_up, "销量从低到高"));

        PopupAdapter adapter = new PopupAdapter(mContext, R.layout.popup_item, contents, R.drawable.normal, R.drawable.press);

        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                setSeclectedTab(1);
                String title = contents.get(position).getPopbtntitle();
                btnSales.setText(title);
                btnSales.hidePopup();

                if (position == 0) {
                    // The empty if-branch does nothing when the same sort is picked and the list
                    // is not DISABLED, which is the same test as in the rank popup written the
                    // other way round.
                    if (sort.equals("1") && plvGoods.getMode() != PullToRefreshBase.Mode.DISABLED) ;
                    else {
                        sort = "1";
                        restorestate();
                    }
                } else if (position == 1) {
                    if (sort.equals("2") && plvGoods.getMode() != PullToRefreshBase.Mode.DISABLED) ;
                    else {
                        sort = "2";
                        restorestate();
                    }
                }
            }
        });
        btnSales.setPopupView(saleview);
    }

    /**
     * The price popup maps its first item to sort "3" and its second to "4".
     */
    private void showPricePopupWindow() {

        View priceview = LayoutInflater.from(mContext).inflate(R.layout.popup, null);
        ListView lv = (ListView) priceview.findViewById(R.id.lv);
        final ArrayList<PopbtnContent> contents = new ArrayList<PopbtnContent>();
        contents.add(new PopbtnContent(R.drawable.pull_down, "价格从高到低"));
        contents.add(new PopbtnContent(R.drawable.pull_up, "价格从低到高"));

        PopupAdapter adapter = new PopupAdapter(mContext, R.layout.popup_item, contents, R.drawable.normal, R.drawable.press);


        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                setSeclectedTab(2);
                String title = contents.get(position).getPopbtntitle();
                btnPrice.setText(title);

                btnPrice.hidePopup();
                if (position == 0) {
                    if (sort.equals("3") && plvGoods.getMode() != PullToRefreshBase.Mode.DISABLED) ;
                    else {
                        sort = "3";
                        restorestate();
                    }
                } else if (position == 1) {
                    // As in the sales popup, a repeat choice of "4" with the list not in DISABLED
                    // mode causes no reload.
                    if (sort.equals("4") && plvGoods.getMode() != PullToRefreshBase.Mode.DISABLED) ;
                    else {
                        sort = "4";
                        restorestate();
                    }
                }
            }
        });
        btnPrice.setPopupView(priceview);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The analytics page start here is paired with the page end in onPause under the same name
        // "ShopPage1".
        MobclickAgent.onPageStart("ShopPage1"); // SDK采集页面，名称自定义


    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ShopPage1"); // SDK采集页面，名称自定义
    }


}
