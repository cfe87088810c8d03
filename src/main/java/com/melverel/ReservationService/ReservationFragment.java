/*
 * Shows a paged list of reservation orders, fetched as JSON from the reserve/orderList endpoint
 * and filtered by a state value. Pulling down or calling setType starts again at page 1, and
 * pulling up asks for the next page. loadData sends the GET request, and initData parses the
 * response into the shared list that the adapter displays. pageIndex is the page being requested
 * and currIndex the last page that loaded, so a failed or bad response rolls pageIndex back.
 * Results from the order detail screen arrive in onActivityResult and patch or remove the matching
 * row in place.
 */
package com.melverel.ReservationService;

import android.content.Context;
import android.content.Intent;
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
import com.melverel.R;
import com.melverel.adapter.NewReservationAdapter;
import com.melverel.util.ToastUtils;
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

public class ReservationFragment extends Fragment{
    private View root_view;
    private int currIndex = 1;// 当前页面，从1开始计数
    /**
     * Page sent in the next request; the refresh listeners set it before calling loadData, and it
     * is reset to currIndex when a request fails or a pending one is cancelled.
     */
    private int pageIndex = 1;
    private PullToRefreshListView list_view;
    // 列表数据
    private NewReservationAdapter adapter;
    private Context mContext;
    private URLWebApi webApi;
    /**
     * State filter sent as the state query parameter; it starts at "0", the same value the adapter
     * is created with, and only setType changes it.
     */
    private String newsType = "0";
    private TextView isempty;
    /**
     * Handle of the latest list request, kept so a new load can cancel one that is still pending.
     */
    private HttpHandler<String> httphandler1;
    /**
     * Order number read from the arguments; when a row in state "1" matches it, initData shows
     * that row as state "2".
     */
    private String out_trade_no;
    /**
     * Stores both values in the arguments bundle, but onCreateView reads back only out_trade_no,
     * so newsType keeps its default until setType is called.
     */
    public static ReservationFragment newinstance(String newstype,String out_trade_no) {
        ReservationFragment fragment = new ReservationFragment();
        Bundle argu = new Bundle();
        argu.putString("newstype",newstype);
        argu.putString("out_trade_no",out_trade_no);
        fragment.setArguments(argu);
        return fragment;
    }
    public static ReservationFragment newinstance(String out_trade_no) {
        ReservationFragment fragment = new ReservationFragment();
        Bundle argu = new Bundle();
        argu.putString("out_trade_no",out_trade_no);
        fragment.setArguments(argu);
        return fragment;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root_view = inflater.inflate(R.layout.item_reservation_fragment,container,false);
        // getArguments() is null for a fragment built without either newinstance factory, so the
        // fragment must be created through them.
        out_trade_no=getArguments().getString("out_trade_no");
        initViews();
        initEvents();
        return  root_view;
    }
    /**
     * Switching the filter drops the loaded rows, resets both page counters and disables pull-up,
     * then setRefreshing starts a first-page load. It needs onCreateView to have run, because it
     * uses adapter and list_view.
     */
    public void setType(String type){
        if(newsType.equals(type)){
            //无需重复加载
            return;
        }else {
            newsType=type;
            if(adapter.list!=null){
                adapter.list.clear();
            }
            currIndex = 1;
            pageIndex = 1;
            adapter.setNew_type(type);
            adapter.notifyDataSetChanged();
            list_view.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            list_view.onRefreshComplete();
            list_view.setRefreshing();
        }
    }

    private void initEvents() {
        // Only pull-down is enabled until initData finds that the server holds more rows than are
        // loaded.
        list_view.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        list_view
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // 加载最新数据
                        pageIndex = 1;
                        loadData();
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                        // 加载更多数据
                        pageIndex++;
                        loadData();
                    }
                });
    }

    private void loadData() {
        // A previous request that is not failed, succeeded or cancelled is still pending. It is
        // cancelled and pageIndex falls back to the last loaded page before the new request
        // replaces it.
        if(httphandler1!=null){
            if(httphandler1.getState()!= HttpHandler.State.FAILURE){
                if(httphandler1.getState()!= HttpHandler.State.SUCCESS){
                    if(httphandler1.getState()!= HttpHandler.State.CANCELLED){
                        pageIndex=currIndex;
                        httphandler1.cancel();
                    }
                }
            }
        }
        HttpUtils http = new HttpUtils();
        // Ten rows per page; with totalSize 25, pages 1 to 3 hold 10, 10 and 5 rows.
        String url = webApi.getParamById("/1.0/reserve/orderList", "state=" + newsType + "&page=" + pageIndex + "&pagesize=10");
        LogUtil.e("url", url);
        isempty.setVisibility(View.GONE);
        httphandler1 = http.send(HttpRequest.HttpMethod.GET,
                url,
                new RequestCallBack<String>() {
                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        list_view.onRefreshComplete();
                        String result = responseInfo.result.toString();
                        initData(result);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Rolling back makes the next pull-up ask for the same page again: with
                        // currIndex 2 a pull-up requests page 3, a failure resets pageIndex to 2,
                        // and the next pull-up requests page 3 again.
                        pageIndex = currIndex;
                        list_view.onRefreshComplete();
                        ToastUtils.HttpToast(error.getExceptionCode(),mContext,0);
                    }
                });
    }

    /**
     * Rows shown by the adapter, which receives this list in initViews; page 1 replaces its
     * contents and later pages append to it.
     */
    private ArrayList<ReservationServiceModel> list = new ArrayList<ReservationServiceModel>();

    /**
     * Accepts resultCode "0" or "1". Any other code shows resultMessage and rolls the page back,
     * and a JSONException, including one from a missing totalSize, does the same with a fixed
     * toast.
     */
    private void initData(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject object = new JSONObject();
            object = jsonObject.optJSONObject("result");
            if (object.optString("resultCode").toString().equals("0")|| object.optString("resultCode").toString().equals("1")) {
                int countInt = object.getInt("totalSize");
                // The page counts as loaded before its rows are read, so later rollbacks return to
                // this page.
                currIndex = pageIndex;

                if (pageIndex == 1) {
                    list.clear();
                }
                if (countInt != 0) {

                    isempty.setVisibility(View.GONE);
                    new JSONArray();
                    JSONArray arrayList = jsonObject.optJSONArray("list");
                    if(arrayList!=null){
                        for(int i=0;i<arrayList.length();i++){
                            ReservationServiceModel model = new ReservationServiceModel();
                            model.setDatas(arrayList.getJSONObject(i));
                            // The row is patched only in memory, so it shows the new state at once
                            // without another request.
                            if(out_trade_no!=null){
                                if(model.getState().equals("1")&&model.getOut_trade_no().equals(out_trade_no)){
                                    model.setState("2");
                                    model.setState_name("已付款,预约成功");
                                }
                            }
                            list.add(model);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // Pull-up stays enabled while rows are still missing: with totalSize 25, the
                    // mode stays BOTH after 10 and 20 rows and becomes pull-down only after 25.
                    if (list.size() < countInt) {
                        list_view.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        list_view.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }

                } else {
                    // Page 1 was cleared above, so this empties the list on screen before the
                    // empty view appears.
                    adapter.notifyDataSetChanged();
                    isempty.setVisibility(View.VISIBLE);
                }
            } else {

                ToastUtils.showShort(mContext, object.optString("resultMessage"));
                pageIndex = currIndex;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            pageIndex = currIndex;
            ToastUtils.showShort(mContext, "数据解析失败");
        }
    }

    private void initViews() {
        // Needs the fragment to be attached to an activity; the adapter starts with filter "0" to
        // match newsType.
        mContext = getActivity();
        webApi = new URLWebApi(mContext);
        list_view = (PullToRefreshListView) root_view.findViewById(R.id.list_view);
        adapter = new NewReservationAdapter(mContext, this,"0");
        adapter.changeDatas(list);
        list_view.getRefreshableView().setAdapter(adapter);
        isempty=(TextView)root_view.findViewById(R.id.isempty);
    }
    /**
     * Request and result code 1 match setResult(1, ...) in ReservationInfoActivity, which supplies
     * id, state and state_name. Under filter "0" the matching row takes the new state; under "2"
     * it is removed. The loop stops at the first id match, so removing during iteration skips no
     * remaining checks.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode==1){
            if(resultCode==1){
                String id = data.getStringExtra("id");
                if(adapter.list!=null){
                    List<ReservationServiceModel> list = adapter.list;
                    for(int i = 0;i<list.size();i++){
                        if(list.get(i).getId().equals(id)){
                            if(newsType.equals("0")){
                                ReservationServiceModel model = list.get(i);
                                String state = data.getStringExtra("state");
                                String stata_name = data.getStringExtra("state_name");
                                model.setState(state);
                                model.setState_name(stata_name);
                            }else if(newsType.equals("2")){
                                list.remove(i);
                            }
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Puts the list into its refreshing state on every resume; setType also relies on this
        // call to start a first-page load.
        list_view.setRefreshing();
    }
}
