/*
 * Lists the user's property-fee coupons in a pull-to-refresh list, requesting myCoupon ten at a
 * time. Pull-down resets pageno to 1 and pull-up advances it. Both call loadData, which sends the
 * request and, on success, appends or replaces rows in datas before passing them to
 * PropertyCouponAdapter. pageno is the page being asked for and current is the last page the
 * server accepted with resultCode "0"; every failure path copies current back into pageno.
 */
package com.melverel.ReservationService;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrelin.frame.pulltorefresh.PullToRefreshBase;
import com.renrelin.frame.pulltorefresh.PullToRefreshListView;
import com.melverel.R;
import com.melverel.ReservationService.adapter.PropertyCouponAdapter;
import com.melverel.ReservationService.model.PropertyCouponModel;
import com.melverel.util.URLWebApi;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPropertyCouponFragment extends Fragment{
    private View rootView;
    private PullToRefreshListView listview;
    private PropertyCouponAdapter adapter;
    private HttpHandler<String> httphandler1;

    private Context mContext;
    private URLWebApi webapi;
    private List<PropertyCouponModel> datas=new ArrayList<>();
    /**
     * Page sent in the next request.
     */
    private int pageno = 1;
    /**
     * Last page committed by a successful response; the value pageno falls back to.
     */
    private int current = 1;
    private TextView no_data;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.fragment_coupon, container, false);
        initViews();
        initEvents();
        // Runs after initEvents, once the refresh listener is in place.
        listview.setRefreshing();
        return rootView;
    }

    private void initViews() {
        mContext = getActivity();
        webapi = new URLWebApi(mContext);
        no_data=(TextView)rootView.findViewById(R.id.no_data);
        listview=(PullToRefreshListView)rootView.findViewById(R.id.list_view);
        adapter=new PropertyCouponAdapter(mContext, true);
        listview.getRefreshableView().setAdapter(adapter);
    }

    private void initEvents(){
        // Pull-up stays off until a response reports more coupons than are held.
        listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageno = 1;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageno ++;
                loadData();
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
            }
        });
    }

    private void loadData(){
        // A handler still running is cancelled, and pageno is first reset to the last committed
        // page. The request built below therefore asks for current rather than the page the pull
        // handler just set.
        if (httphandler1 == null
                || httphandler1.getState() == HttpHandler.State.FAILURE
                || httphandler1.getState() == HttpHandler.State.SUCCESS
                || httphandler1.getState() == HttpHandler.State.CANCELLED) {
            // nothing
        } else {
            pageno = current;
            httphandler1.cancel();
        }
        HttpUtils http = new HttpUtils();
        String url = "/1.0/propertyFees/myCoupon?page="+pageno+"&pagesize=10";
        url = webapi.getParam(url);
        httphandler1 = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // A network failure leaves the list as it is and rolls back to the last committed
                // page.
                pageno = current;
                listview.onRefreshComplete();
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                listview.onRefreshComplete();
                JSONObject obj;
                try {
                    obj = new JSONObject(arg0.result);
                    String resultCode=obj.optJSONObject("result").optString("resultCode");
                    String tottalSize=obj.optJSONObject("result").optString("totalSize");
                    if (resultCode.equals("0")){
                        // Only a zero result code commits the page; page 1 then replaces the list
                        // rather than appending to it.
                        current = pageno;
                        if (pageno == 1) {
                            datas.clear();
                        }
                        // A totalSize of "0" shows the no-data label and skips reading the list.
                        if (!tottalSize.equals("0")){
                            no_data.setVisibility(View.GONE);
                            JSONArray rooms = obj.optJSONArray("list");
                            for (int i = 0; i < rooms.length(); i++){
                                PropertyCouponModel model=new PropertyCouponModel();
                                model.setDatas(rooms.getJSONObject(i));
                                datas.add(model);
                            }
                        }else{
                            no_data.setVisibility(View.VISIBLE);
                        }
                        adapter.changeDatas(datas);
                        // Example: totalSize 25 with page size 10 gives BOTH after pages 1 and 2
                        // (10 and 20 held) and PULL_FROM_START after page 3 (25 held).
                        if (datas.size() < Integer.valueOf(tottalSize)) {
                            listview.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                    } else {
                        // A non-zero code leaves datas untouched and restores the last committed
                        // page.
                        pageno = current;
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                    pageno = current;
                }

            }

        });
    }
}
