/*
 * Shows the user's coupons page by page in a pull-to-refresh list, fetched from the redPacket
 * couponIndex path. The list is put into its refreshing state on creation, and initData runs only
 * from the refresh listener: pulling down asks for page 1 and pulling up asks for the next page.
 * indexpage is the page being requested and current is the last page that loaded, so a failed or
 * rejected request sets indexpage back to current. All pages are collected in listCouponAll, which
 * is handed to the adapter once and then changed in place before notifyDataSetChanged.
 */
package com.melverel.Seller;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renrelin.frame.pulltorefresh.PullToRefreshBase;
import com.renrelin.frame.pulltorefresh.PullToRefreshListView;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.melverel.R;
import com.melverel.Seller.adapter.SellerConponAdapter;
import com.melverel.Seller.model.CouponModel;
import com.melverel.ui.entity.ResultModel;
import com.melverel.util.ToastUtils;
import com.melverel.util.URLWebApi;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SellerCouponFragment extends Fragment {
    private View rootView = null;
    private Context mContext;
    private SellerConponAdapter adapter;
    private int indexpage = 1;
    private int current = 1;
    private TextView no_data;
    private ArrayList<CouponModel> listCouponAll = new ArrayList<>();
    private PullToRefreshListView listview;
    private URLWebApi webapi;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_coupon, container, false);
        initViews();
        initEvents();
        listview.setRefreshing();
        return rootView;
    }

    private void initEvents() {
        listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                indexpage = 1;
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                indexpage = indexpage + 1;
                initData();
            }
        });
    }

    private void initViews() {
        mContext = getActivity();
        webapi = new URLWebApi(mContext);
        no_data = (TextView) rootView.findViewById(R.id.no_data);
        listview = (PullToRefreshListView) rootView.findViewById(R.id.list_view);
        adapter = new SellerConponAdapter(mContext);
        adapter.changeDatas(listCouponAll);
        listview.getRefreshableView().setAdapter(adapter);
    }

    private void initData() {
        String url = webapi.getParamById("/1.0/redPacket/couponIndex", "page=" + indexpage);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                listview.onRefreshComplete();
                // Returns to the last page that loaded: after a failed pull-up to page 3, current
                // is still 2, so the next pull-up asks for page 3 again.
                indexpage = current;
                ToastUtils.HttpToast(e.getExceptionCode(), mContext, 0);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                listview.onRefreshComplete();
                String result = responseInfo.result.toString();
                JSONObject jsonobject;
                try {
                    jsonobject = new JSONObject(result);
                    JSONObject jsonobject1 = jsonobject.optJSONObject("result");
                    ResultModel resultModel = new ResultModel();
                    resultModel.setDatas(jsonobject1);
                    // Both resultCode "0" and "1" count as a good reply here; the requested page
                    // then becomes current, and page 1 clears the old rows first.
                    if (resultModel.getResultCode().equals("0") || resultModel.getResultCode().equals("1")) {
                        current = indexpage;
                        if (indexpage == 1) {
                            listCouponAll.clear();
                        }
                        int total = StringUtil.toInt(resultModel.getTotalSize());
                        if (total > 0) {
                            no_data.setVisibility(View.GONE);
                            JSONArray jsonarray = jsonobject.optJSONArray("list");
                            if (jsonarray != null) {
                                for (int i = 0; i < jsonarray.length(); i++) {
                                    CouponModel couponModel = new CouponModel();
                                    couponModel.setDatas(jsonarray.optJSONObject(i));
                                    // Each coupon loaded here starts with its delect flag set to
                                    // "0".
                                    couponModel.setDelect("0");
                                    listCouponAll.add(couponModel);
                                }
                            }

                            adapter.notifyDataSetChanged();
                            // Pull-up stays on while fewer rows are held than the server's total:
                            // with 25 in total, 10 rows after page 1 gives BOTH, and 25 rows after
                            // page 3 gives pull-down only.
                            if (listCouponAll.size() < total) {
                                listview.setMode(PullToRefreshBase.Mode.BOTH);
                            } else {
                                listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }
                        } else {

                            // With a total of 0 the list is redrawn, empty if this was page 1, and
                            // the no-data text is shown; only a later reply with rows hides it
                            // again.
                            adapter.notifyDataSetChanged();
                            no_data.setVisibility(View.VISIBLE);
                        }
                    } else {
                        indexpage = current;
                        ToastUtils.showShort(mContext, resultModel.getResultMessage());
                    }
                } catch (JSONException e) {
                    // A reply that isn't valid JSON is only logged; current is not updated, and
                    // indexpage keeps the page that was asked for.
                    LogUtil.e("JSONException", e.getMessage());
                }
            }
        });
    }
}
