/*
 * Shows a list of nearby shops that can be filtered by a shop category, sorted through three popup
 * buttons and narrowed by a text search, with pull-to-refresh and page-by-page loading. Every
 * reload trigger (category click, sort choice, pull, get-more, search submit) first sets the
 * shared page number and then calls either the search request or the plain list request, chosen by
 * the search-mode flag. Both requests write into the same shop list and adapter, clear it on page
 * 1 and append on later pages. The category list is fetched separately on each resume, and the
 * sort option "closest to me" first waits for a location fix before reloading.
 */
package com.melverel.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.melverel.R;
import com.melverel.Seller.SellerInfoActivity;
import com.melverel.adapter.CommercialTypeAdapter;
import com.melverel.adapter.CommerialClassifyContentAdapter;
import com.melverel.adapter.PopupAdapter;
import com.melverel.components.CustomAlertView;
import com.melverel.components.PopupButton;
import com.melverel.components.PullListView;
import com.melverel.components.SlidingMenu;
import com.melverel.ui.entity.Commercialtenant;
import com.melverel.ui.entity.CommercialtenantType;
import com.melverel.ui.entity.PopbtnContent;
import com.melverel.util.ApplicationSetting;
import com.melverel.util.LocationUtils;
import com.melverel.util.ToastUtils;
import com.melverel.util.Tool;
import com.melverel.util.URLWebApi;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 周边商家 Fragment
 */
public class ArroundSellerFragment extends Fragment implements View.OnClickListener {

    /**
     * Root layout inflated in onCreateView; initView looks up every child view through it, so it
     * must be set first.
     */
    private View view = null;
    private Context mContext;
    private CommercialTypeAdapter categoryAdapter;// 商店分类
    private CommerialClassifyContentAdapter mCommerialContentadapter;// Shop列表
    /**
     * Category id sent with both the list and search requests; "0" is the id of the "all" entry
     * that loadCommercialtenantDatas inserts at index 0, and restoreDate treats "0" as the
     * default.
     */
    private String selectCategoryid = "0"; // 选中的父分类ID。
    private boolean isLowPriceRank = true; // 默认用户选择的是低—>高
    private boolean isHighSaleRank = true;
    // 列表对象集合
    private List<Commercialtenant> mCommerialtanantcontent = new ArrayList<Commercialtenant>();
    /**
     * Stays null until the category request first succeeds; each success replaces it with a new
     * list whose index 0 is the "all" entry.
     */
    private List<CommercialtenantType> mCommerialtananttype;
    private ListView lvCommerialtananttype; // 分类列表
    private PullListView lvCommerialtanantcontent; // Shop列表
    private TextView empty; // 空
    SlidingMenu smContent = null;
    /**
     * One-based page number shared by the list and search requests: set to 1 before a fresh load,
     * raised by get-more, and stepped back when a request fails or an unfinished one is replaced.
     */
    private int pageno = 1;
    private PopupButton btnRank, btnSales, btnPrice;
    private View rankview, saleview, priceview;
    private EditText etSearchtv;// 搜索框
    /**
     * Sort code sent to the server; "6" matches the first option of the rank popup and is what
     * restoreDate resets to.
     */
    private String sort = "6";
    /**
     * True after a non-empty search is submitted; every reload trigger checks it to pick
     * searchSeller over loadCategoryContentDatas, and clearing the search box sets it back to
     * false.
     */
    private boolean issearch = false;
    /**
     * Text of the last submitted search, not the live box text, so reloads in search mode repeat
     * that query.
     */
    private String search = "";
    private ImageView ivDeletebtn;
    /**
     * Recreated before user-triggered reloads so the next request's onStart shows it; both request
     * callbacks dismiss it and set it to null, so a pull refresh that follows runs without a
     * dialog.
     */
    private Dialog loadingDialog;
    private URLWebApi webApi;
    /**
     * Shown while waiting for a location fix for the "closest to me" sort.
     */
    private Dialog locationdialog;//定位的提示框
    /**
     * Latitude and longitude stay 0.0 until a location fix succeeds, and are sent with every list
     * and search request.
     */
    private double Latitude;//纬度
    private double Longitude;//经度
    /**
     * Each handler is kept so the next request of the same kind can cancel one that is still
     * running.
     */
    private HttpHandler<String> httphandler1;//用于周边商家列表
    private HttpHandler<String> httphandler2;//用于商家分类
    private HttpHandler<String> httphandler3;//搜索
    /**
     * Mirrors whether the search bar is visible; setSearchShowOrHide and setclose keep it in step
     * with searchRel.
     */
    private boolean showorhide = false;
    private RelativeLayout searchRel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_arround_seller, container, false);
        mContext = getActivity();
        // initView must run before the event and popup setup, since those attach listeners to the
        // views it looks up.
        initView();
        initEvents();
        showIntellPopupWindow();
        showSalePopupWindow();
        showPricePopupWindow();
        // Starts with the rank button highlighted, matching the default sort "6".
        setSeclectedTab(0);
        // Only the shop list is requested here; the category list is requested from onResume.
        loadArroundSellerData();
        return view;
    }

    /**
     * 加载数据
     */
    private void loadArroundSellerData() {
        // Loads the shop list only, using the current page, category and sort.
        loadCategoryContentDatas();
    }

    /**
     * Public entry for other code to reload the category list.
     */
    public void loadCategory() {
        loadCommercialtenantDatas();
    }

    @Override
    public void onResume() {
        // 加载商家分类
        loadCommercialtenantDatas();
        super.onResume();
        // Page tracking start for analytics, paired with onPageEnd in onPause.
        MobclickAgent.onPageStart("ShopPage"); // 统计页面
    }


    /**
     * 事件
     */
    private void initEvents() {
        //下拉刷新
        lvCommerialtanantcontent.setOnRefreshListener(new PullListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // A pull always restarts from page 1, which makes the request clear the list
                // before filling it.
                pageno = 1;
                if (issearch) {
                    searchSeller(search);
                } else {
                    loadCategoryContentDatas();
                }
            }
        });

        //获取更多
        lvCommerialtanantcontent.setOnGetMoreListener(new PullListView.OnGetMoreListener() {
            @Override
            public void onGetMore() {
                // The page is raised before the request; the request's failure callback lowers it
                // again so a retry asks for the same page.
                pageno++;
                // 加载内容列表数据
                if (issearch) {
                    searchSeller(search);
                } else {
                    loadCategoryContentDatas();
                }
            }
        });

        // 删除键
        ivDeletebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the text watcher below, which leaves search mode and
                // reloads the full list.
                etSearchtv.setText("");
                ivDeletebtn.setVisibility(View.GONE);
            }
        });
        // 商家分类监听
        lvCommerialtananttype.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicking the already selected category does nothing, so no request is repeated.
                if (categoryAdapter.getPosition() != position) {
                    loadingDialog = Tool.createLoadingDialog(mContext);
                    categoryAdapter.setPosition(position);
                    CommercialtenantType type = mCommerialtananttype.get(position);
                    pageno = 1;
                    // The new category applies to the search request as well as to the plain list.
                    selectCategoryid = type.getId();
                    // 周边列表加载
                    if (issearch) {
                        searchSeller(search);
                    } else {
                        loadCategoryContentDatas();
                    }
                }
            }
        });

        /**
         * 小区周边商家列表的监听
         */
        lvCommerialtanantcontent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When ApplicationSetting.isP is set, rows only show a toast and no detail screen
                // opens.
                if (!ApplicationSetting.isP) {
                    // The clicked position is lowered by one before indexing the shop list, so row
                    // position 1 maps to the first shop.
                    Commercialtenant commericaltenant = mCommerialtanantcontent.get(position - 1);
                    mCommerialContentadapter.setPosition(position);
                    LogUtil.e("商家id", "商品id" + commericaltenant.getId());
                    if (commericaltenant != null) {
                        Intent intent = new Intent(mContext, SellerInfoActivity.class);
                        // The detail activity receives the shop id under the key "id".
                        intent.putExtra("id", commericaltenant.getId());
                        startActivity(intent);
                    }
                } else {
                    ToastUtils.showShort(mContext, "此功能在开发中，敬请期待");
                }

            }
        });

        //文字改变
        etSearchtv.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.i("检索的信息", "信息" + etSearchtv.getText().toString());
                // Emptying the box, whether by typing, the delete button or restoreDate, ends
                // search mode and reloads page 1 of the unfiltered list.
                if (etSearchtv.getText().toString().equals("")) {
                    pageno = 1;
                    issearch = false;
                    // This reloads the shop list only; the category list is not fetched again
                    // here.
                    loadArroundSellerData();
                    ivDeletebtn.setVisibility(View.GONE);
                } else {
                    ivDeletebtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //搜素
        etSearchtv.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action submits; other editor actions fall through to
                // the return.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    ((InputMethodManager) etSearchtv.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(((Activity) mContext).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // Snapshot of the query that later reloads in search mode will reuse.
                    search = etSearchtv.getText().toString();
                    // An empty query does not search and shows a reminder alert instead.
                    if (!StringUtil.isEmpty(search)) {
                        pageno = 1;
                        issearch = true;
                        loadingDialog = Tool.createLoadingDialog(mContext);
                        searchSeller(search);
                    } else {
                        CustomAlertView.showAlertView(mContext, mContext.getResources().getString(R.string.kindlyreminder_msg), mContext.getResources().getString(R.string.reminder_msg),
                                getResources().getString(R.string.sure_msg), null, null, null, true);
                    }
                }
                // Returning false leaves the event unconsumed, so the default editor handling
                // still runs.
                return false;
            }
        });
    }

    /**
     * 恢复数据
     */
    public void restoreDate() {

        // Resets only when something differs from the defaults: search mode on, a category other
        // than "all", a sort other than "6", or text in the search box.
        if (issearch || !selectCategoryid.equals("0") || !sort.equals("6") || !etSearchtv.getEditableText().toString().equals("")) {
            selectCategoryid = "0";
            sort = "6";
            categoryAdapter.setPosition(0);
            setSeclectedTab(0);
            //PopupButton 恢复默认项
            btnRank.setText("评价最好");
            // When the box held text, clearing it fires the text watcher, which turns search mode
            // off and reloads page 1 with the reset category and sort.
            etSearchtv.setText("");
        }
    }

    /**
     * 刷新
     */
    public void reflush() {
        // Reloads the shop list from page 1; search mode is not checked here.
        pageno = 1;
        loadArroundSellerData();
    }

    /**
     * 获取检索的列表信息
     */
    public void searchSeller(final String searchtxt) {
        // 取消仍在进行的请求
        if (httphandler3 != null) {
            // A handler whose state is not FAILURE, SUCCESS or CANCELLED is still running and gets
            // cancelled.
            if (!(httphandler3.getState() == HttpHandler.State.FAILURE) && !(httphandler3.getState() == HttpHandler.State.SUCCESS) && !(httphandler3.getState() == HttpHandler.State.CANCELLED)) {
                // Undoes the get-more step for the request being replaced: with page 2 in flight,
                // a get-more raises pageno to 3, this lowers it to 2, and the new request asks for
                // page 2 again.
                if (pageno != 1) {
                    pageno--;
                }
                httphandler3.cancel();
            }

        }

        // A first-page load empties the list and hides the empty hint and footer before the
        // request is sent, so old rows are not shown next to new results.
        if (pageno == 1 && mCommerialtanantcontent != null) {
            mCommerialtanantcontent.clear();
            empty.setVisibility(View.GONE);
            lvCommerialtanantcontent.setFooterViewGone();
            mCommerialContentadapter.notifyDataSetChanged();
        }
        // Pull refresh is switched back on here because an empty first page switches it off.
        lvCommerialtanantcontent.setCanRefresh(true);
        // 请求返回
        RequestParams params = new RequestParams();
        params.addBodyParameter("searchText", searchtxt);
        params.addBodyParameter("category_id", selectCategoryid);// 类别id
        params.addBodyParameter("sort", sort);// 排序方式
        // The page size of 10 is also assumed by the "has more" check in onSuccess.
        params.addBodyParameter("pagesize", "10");// 每页条数
        params.addBodyParameter("page", pageno + "");// 页码
        params.addBodyParameter("lat", Latitude+"");// 纬度
        params.addBodyParameter("lng", Longitude+"");// 经度

        // The search is a POST with form parameters, unlike the list request, which is a GET.
        String url = webApi.postParam("/1.0/shop/search");
        HttpUtils http = new HttpUtils();
        httphandler3 = http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Setting the dialog to null keeps later requests without a new dialog from
                // showing this one again.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                lvCommerialtanantcontent.refreshComplete();
                lvCommerialtanantcontent.getMoreComplete();
                String result = responseInfo.result.toString();
                LogUtil.i("返回的结果", result);
                // A body of exactly "[]" is handled like an empty result.
                if (result != null && !result.equals("[]")) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONArray arrayList = jsonObject.optJSONArray("ShopList");
                        int total = jsonObject.getInt("total");
                        // A total of 0 means no matches; on page 1 the empty hint shows and pull
                        // refresh is switched off.
                        if (total == 0) {
                            if (pageno == 1) {
                                empty.setVisibility(View.VISIBLE);
                                lvCommerialtanantcontent.setCanRefresh(false);
                            }
                            lvCommerialtanantcontent.setNoMore();
                        } else {
                            // New rows are appended, so later pages extend the rows already in the
                            // list.
                            for (int i = 0; i < arrayList.length(); i++) {
                                Commercialtenant aCtenant = new Commercialtenant();
                                aCtenant.setDatas(arrayList.getJSONObject(i));
                                mCommerialtanantcontent.add(aCtenant);
                            }
                            mCommerialContentadapter.changeDatas(mCommerialtanantcontent);
                        }
                    } catch (Exception e) {

                    }
                } else {
                    if (pageno == 1) {
                        empty.setVisibility(View.VISIBLE);
                        lvCommerialtanantcontent.setCanRefresh(false);
                    }
                    lvCommerialtanantcontent.setNoMore();
                }
                // With 10 per page, page 2 needs at least 20 rows in the list to offer more: 15
                // rows gives "no more", 20 gives "has more".
                if (mCommerialtanantcontent.size() < pageno * 10) {
                    lvCommerialtanantcontent.setNoMore();
                } else {
                    lvCommerialtanantcontent.setHasMore();
                }
                lvCommerialtanantcontent.refreshComplete();
                lvCommerialtanantcontent.getMoreComplete();
            }

            @Override
            public void onStart() {
                // A dialog exists only when the trigger created one; pull and get-more requests
                // usually have none and run without it.
                if (loadingDialog != null) {
                    loadingDialog.show();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Steps the page back after a failed request so the next get-more asks for the
                // same page again.
                if (pageno >= 1) {
                    pageno--;
                }
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                lvCommerialtanantcontent.refreshComplete();
                lvCommerialtanantcontent.getMoreComplete();
                // Failure messages are shown through the shared HTTP toast helper using the
                // exception code.
                ToastUtils.HttpToast(error.getExceptionCode(), getActivity(), 0);// 统一请求异常提示
            }
        });
    }

    /**
     * 初始化3个按钮的状态
     *
     * @param index 那个按钮
     */
    private void setSeclectedTab(int index) {

        // Index 0, 1 or 2 picks the rank, sales or price button: the chosen one is colored blue,
        // the other two turn gray and get their default titles back; any other index changes
        // nothing.
        switch (index) {
            //智能排序按钮被选中了
            case 0:
                //设置另外两个按钮的文字
                btnSales.setText(mContext.getResources().getString(R.string.salespriority));
                btnPrice.setText(mContext.getResources().getString(R.string.pricepriority));
                //设置智能按钮为蓝色,其他两个默认为灰色
                btnRank.setTextColor(Color.parseColor("#3292E9"));
                btnSales.setTextColor(Color.parseColor("#3e4245"));
                btnPrice.setTextColor(Color.parseColor("#3e4245"));
                break;
            //销量排序按钮被选中了
            case 1:
                //设置另外两个按钮的文字
                btnRank.setText(mContext.getResources().getString(R.string.intelligentsorting));
                btnPrice.setText(mContext.getResources().getString(R.string.pricepriority));
                //设置销量按钮为蓝色,其他两个默认为灰色
                btnRank.setTextColor(Color.parseColor("#3e4245"));
                btnSales.setTextColor(Color.parseColor("#3292E9"));
                btnPrice.setTextColor(Color.parseColor("#3e4245"));
                break;
            //价格排序按钮被选中了
            case 2:
                //设置另外两个按钮的文字
                btnRank.setText(mContext.getResources().getString(R.string.intelligentsorting));
                btnSales.setText(mContext.getResources().getString(R.string.salespriority));
                //设置价格按钮为蓝色,其他两个默认为灰色
                btnRank.setTextColor(Color.parseColor("#3e4245"));
                btnSales.setTextColor(Color.parseColor("#3e4245"));
                btnPrice.setTextColor(Color.parseColor("#3292E9"));
                break;

            default:
                break;
        }
    }

    /**
     * 显示或隐藏search
     */
    public void setSearchShowOrHide() {
        // Toggles the search bar and keeps showorhide in step with its visibility.
        if (showorhide) {
            searchRel.setVisibility(View.GONE);
            showorhide = false;
        } else {
            searchRel.setVisibility(View.VISIBLE);
            showorhide = true;
        }
    }

    /**
     * Only hides the search bar, and only when it is currently shown.
     */
    public void setclose() {
        if (showorhide) {
            searchRel.setVisibility(View.GONE);
            showorhide = false;
        }
    }

    /**
     * 初始化
     */
    protected void initView() {
        //定位的提示框
        locationdialog = Tool.createLoadingDialog(mContext);
        searchRel = (RelativeLayout) view.findViewById(R.id.rlivSearchLayout);
        webApi = new URLWebApi(mContext);
        ivDeletebtn = (ImageView) view.findViewById(R.id.ivDeletebtn);
        lvCommerialtananttype = (ListView) view.findViewById(R.id.lvCommerialtananttype);// 商店分类
        categoryAdapter = new CommercialTypeAdapter(mContext);
        lvCommerialtananttype.setAdapter(categoryAdapter);
        // 商家列表
        lvCommerialtanantcontent = (PullListView) view.findViewById(R.id.lvCommerialtanantcontent);
        empty = (TextView) view.findViewById(R.id.isempty);// 没数据提示

        // This first dialog is the one the initial list request in onCreateView shows.
        loadingDialog = Tool.createLoadingDialog(mContext);

        btnRank = (PopupButton) view.findViewById(R.id.btnRank);
        btnSales = (PopupButton) view.findViewById(R.id.btnSales);
        btnPrice = (PopupButton) view.findViewById(R.id.btnPrice);
        //检索框
        etSearchtv = (EditText) view.findViewById(R.id.etSearchtv);
        //主内容列表
        mCommerialContentadapter = new CommerialClassifyContentAdapter(mContext);
        lvCommerialtanantcontent.setAdapter(mCommerialContentadapter);

        // 滑动
        smContent = (SlidingMenu) view.findViewById(R.id.smContent);
    }



    /**
     * 加载商家分类列表
     */
    private void loadCommercialtenantDatas() {
        // Cancels a category request that has not yet reached FAILURE, SUCCESS or CANCELLED before
        // starting a new one.
        if (httphandler2 != null) {
            if (!(httphandler2.getState() == HttpHandler.State.FAILURE) && !(httphandler2.getState() == HttpHandler.State.SUCCESS) && !(httphandler2.getState() == HttpHandler.State.CANCELLED)) {
                httphandler2.cancel();
            }

        }

        // The category request always sends the fixed parent_id 24.
        String url = webApi.getByParm("/1.0/shopCategory", "parent_id=24");
        HttpUtils http = new HttpUtils();
        httphandler2 = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result.toString();
                if (result != null && !result.equals("[]")) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Each success builds a new list instead of adding to the old one, so
                        // repeated resumes do not duplicate categories.
                        mCommerialtananttype = new ArrayList<CommercialtenantType>();
                        JSONArray arrayList = jsonObject.optJSONArray("shopcategorys");
                        for (int i = 0; i < arrayList.length(); i++) {
                            CommercialtenantType acommercialtype = new CommercialtenantType();
                            acommercialtype.setDatas(arrayList.getJSONObject(i));
                            mCommerialtananttype.add(acommercialtype);
                        }
                        // The "all" entry with id "0" is put at index 0, so adapter position 0
                        // lines up with the default selectCategoryid "0" used by restoreDate.
                        mCommerialtananttype.add(0, new CommercialtenantType("0", "全部"));

                        categoryAdapter.changeDatas(mCommerialtananttype);
                    } catch (Exception e) {
                        // Parse errors show a short toast and leave the adapter's current
                        // categories unchanged.
                        Toast.makeText(getActivity(), "数据出错啦", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }

    /**
     * 加载内容区
     */
    private void loadCategoryContentDatas() {

        // 取消仍在进行的请求
        if (httphandler1 != null) {
            // Same replacement rule as in searchSeller: an unfinished request is cancelled, and
            // pageno is lowered unless it is 1.
            if (!(httphandler1.getState() == HttpHandler.State.FAILURE) && !(httphandler1.getState() == HttpHandler.State.SUCCESS) && !(httphandler1.getState() == HttpHandler.State.CANCELLED)) {
                if (pageno != 1) {
                    pageno--;
                }
                httphandler1.cancel();
            }

        }

        // Clears the list and its empty hint on page 1 so a new category or sort never mixes with
        // old rows.
        if (pageno == 1 && mCommerialtanantcontent != null) {
            mCommerialtanantcontent.clear();
            empty.setVisibility(View.GONE);
            mCommerialContentadapter.notifyDataSetChanged();
            lvCommerialtanantcontent.setFooterViewGone();
        }
        lvCommerialtanantcontent.setCanRefresh(true);
        StringBuilder sb = new StringBuilder();
        // With defaults and no location fix this builds
        // "/1.0/shop?sort=6&category_id=0&page=1&pagesize=10&type=24&lat=0.0&lng=0.0&community_id=11";
        // type and community_id are fixed values.
        sb.append("/1.0/shop?sort=" + sort + "&category_id=").append(selectCategoryid).append("&page=" + pageno + "&pagesize=10&type=24&lat=" + Latitude + "&lng=" + Longitude).append("&community_id=11");
        String url = webApi.getParam(sb.toString());
        HttpUtils http = new HttpUtils();
        // The response is handled on the callbacks below, which update the shared list, the
        // adapter and the pull list's state.
        httphandler1 = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                if (loadingDialog != null) {
                    loadingDialog.show();
                }
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                lvCommerialtanantcontent.refreshComplete();
                lvCommerialtanantcontent.getMoreComplete();
                String result = responseInfo.result.toString();
                if (result != null && !result.equals("[]")) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONArray arrayList = jsonObject.optJSONArray("ShopList");
                        int total = jsonObject.getInt("total");
                        // Unlike the search path, a total of 0 switches off pull refresh on any
                        // page, while the empty hint shows only on page 1.
                        if (total == 0) {
                            lvCommerialtanantcontent.setCanRefresh(false);
                            lvCommerialtanantcontent.setNoMore();
                            if (pageno == 1) {
                                empty.setVisibility(View.VISIBLE);
                            }
                        } else {
                            for (int i = 0; i < arrayList.length(); i++) {
                                Commercialtenant aCtenant = new Commercialtenant();
                                aCtenant.setDatas(arrayList.getJSONObject(i));
                                mCommerialtanantcontent.add(aCtenant);
                            }
                            mCommerialContentadapter.changeDatas(mCommerialtanantcontent);
                        }
                    } catch (Exception e) {
                    }
                    // Uses the same rule as search: fewer than pageno times 10 rows means the last
                    // page was reached.
                    if (mCommerialtanantcontent.size() < pageno * 10) {
                        lvCommerialtanantcontent.setNoMore();
                    } else {
                        lvCommerialtanantcontent.setHasMore();
                    }
                } else {
                    // A "[]" body ends paging; on page 1 it also shows the empty hint and switches
                    // off pull refresh.
                    lvCommerialtanantcontent.setNoMore();
                    if (pageno == 1) {
                        lvCommerialtanantcontent.setCanRefresh(false);
                        empty.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                lvCommerialtanantcontent.refreshComplete();
                lvCommerialtanantcontent.getMoreComplete();
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                // The page is stepped back after a failure; when it is already below 1, the footer
                // is hidden instead.
                if (pageno >= 1) {
                    pageno--;
                } else {
                    lvCommerialtanantcontent.setFooterViewGone();
                }
                ToastUtils.HttpToast(error.getExceptionCode(), getActivity(), 0);// 统一请求异常提示
            }
        });
    }

    /**
     * Empty handler; all click handling in this fragment is done by the listeners set up in
     * initEvents and the popups.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * 显示智能排序的popupwindow
     */
    private void showIntellPopupWindow() {
        // Builds the rank popup; positions 0, 1 and 2 map to sort codes "6", "5" and "7".
        rankview = LayoutInflater.from(mContext).inflate(R.layout.popup, null);
        ListView lv = (ListView) rankview.findViewById(R.id.lv);
        final ArrayList<PopbtnContent> contents = new ArrayList<PopbtnContent>();
        contents.add(new PopbtnContent(R.drawable.pull_up, "评价最好"));
        contents.add(new PopbtnContent(R.drawable.pull_up, "最新上架"));
        contents.add(new PopbtnContent(R.drawable.pull_up, "离我最近"));
        PopupAdapter adapter = new PopupAdapter(mContext, R.layout.popup_item, contents, R.drawable.normal, R.drawable.press);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //设置三个按钮的状态为智能按钮选中
                setSeclectedTab(0);
                String title = contents.get(position).getPopbtntitle();
                btnRank.setText(title);
                btnRank.hidePopup();
                // Each option reloads from page 1 only if it changes the current sort code.
                if (position == 0) {
                    if (!sort.equals("6")) {
                        sort = "6";
                        pageno = 1;
                        loadingDialog = Tool.createLoadingDialog(mContext);
                        if (issearch) {
                            searchSeller(search);
                        } else {
                            loadCategoryContentDatas();
                        }
                    }
                } else if (position == 1) {
                    if (!sort.equals("5")) {
                        sort = "5";
                        pageno = 1;
                        loadingDialog = Tool.createLoadingDialog(mContext);
                        if (issearch) {
                            searchSeller(search);
                        } else {
                            loadCategoryContentDatas();
                        }
                    }
                } else if (position == 2) {
                    // Sort "7" is set only after a successful location fix, so a failed fix keeps
                    // the previous sort and list.
                    if (!sort.equals("7")) {
                        //定位
                        locationdialog.show();
                        LocationUtils.getInstance(mContext).startLocation(new AMapLocationListener() {

                            @Override
                            public void onLocationChanged(AMapLocation location) {
                                locationdialog.dismiss();
                                // AMap reports a successful fix with error code 0; only then are
                                // coordinates stored and page 1 reloaded with them.
                                if (location != null && location.getErrorCode() == 0) {
                                    Latitude = location.getLatitude();
                                    Longitude = location.getLongitude();
                                    sort = "7";
                                    pageno = 1;
                                    loadingDialog = Tool.createLoadingDialog(mContext);
                                    if (issearch) {
                                        searchSeller(search);
                                    } else {
                                        loadCategoryContentDatas();
                                    }
                                } else {
                                    ToastUtils.showShort(mContext, "定位失败");
                                }
                                // Location is stopped after the first callback, so each choice of
                                // this option asks for one fix.
                                LocationUtils.getInstance(mContext).stopLocation();
                            }
                        });
                    }
                }
            }
        });
        // Attaches the list so the rank button shows it as its popup.
        btnRank.setPopupView(rankview);
    }

    /**
     * 显示销量排序的popup
     */
    private void showSalePopupWindow() {
        // Builds the sales popup; position 0 maps to sort "1" and position 1 to sort "2".
        saleview = LayoutInflater.from(mContext).inflate(R.layout.popup, null);
        ListView lv = (ListView) saleview.findViewById(R.id.lv);
        final ArrayList<PopbtnContent> contents = new ArrayList<PopbtnContent>();
        contents.add(new PopbtnContent(R.drawable.pull_down, "销量从高到低"));
        contents.add(new PopbtnContent(R.drawable.pull_up, "销量从低到高"));
        PopupAdapter adapter = new PopupAdapter(mContext, R.layout.popup_item, contents, R.drawable.normal, R.drawable.press);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //设置三个按钮的选中状态
                setSeclectedTab(1);
                String title = contents.get(position).getPopbtntitle();
                btnSales.setText(title);
                btnSales.hidePopup();
                // Picking the already active code returns before reloading, though the title and
                // tab highlight were already updated.
                if (position == 0) {
                    if (sort.equals("1")) {
                        return;
                    }
                    sort = "1";
                } else if (position == 1) {
                    if (sort.equals("2")) {
                        return;
                    }
                    sort = "2";
                }

                // Any sort change restarts from page 1 with a new loading dialog, in search or
                // list mode.
                pageno = 1;
                loadingDialog = Tool.createLoadingDialog(mContext);
                // 更新加载
                if (issearch) {
                    searchSeller(search);
                } else {
                    loadCategoryContentDatas();
                }
            }
        });
        btnSales.setPopupView(saleview);
    }

    /**
     * 显示价格排序的popup
     */
    private void showPricePopupWindow() {
        // Builds the price popup; position 0 maps to sort "3" and position 1 to sort "4".
        priceview = LayoutInflater.from(mContext).inflate(R.layout.popup, null);
        ListView lv = (ListView) priceview.findViewById(R.id.lv);
        final ArrayList<PopbtnContent> contents = new ArrayList<PopbtnContent>();
        contents.add(new PopbtnContent(R.drawable.pull_down, "价格从高到低"));
        contents.add(new PopbtnContent(R.drawable.pull_up, "价格从低到高"));
        PopupAdapter adapter = new PopupAdapter(mContext, R.layout.popup_item, contents, R.drawable.normal, R.drawable.press);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setSeclectedTab(2);
                String title = contents.get(position).getPopbtntitle();
                btnPrice.setText(title);
                btnPrice.hidePopup();
                if (position == 0) {

                    // Re-selecting the active price order returns early and sends no request.
                    if (sort.equals("3")) {
                        return;
                    }
                    sort = "3";
                } else if (position == 1) {
                    if (sort.equals("4")) {
                        return;
                    }
                    sort = "4";
                }
                // Page 1 makes the request clear the old rows before the re-sorted ones arrive.
                pageno = 1;
                loadingDialog = Tool.createLoadingDialog(mContext);
                if (issearch) {
                    searchSeller(search);
                } else {
                    loadCategoryContentDatas();
                }
            }
        });
        btnPrice.setPopupView(priceview);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page view started in onResume.
        MobclickAgent.onPageEnd("ShopPage"); // 统计页面
    }

}
