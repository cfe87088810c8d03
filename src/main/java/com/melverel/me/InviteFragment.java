/*
 * Shows the user's invitations as a paged pull-to-refresh list. onActivityCreated starts a
 * refresh. Pulling down reloads from page 1 and pulling up asks for the next page, and both go
 * through loadData. loadData cancels any unfinished earlier request, fetches ten items per page
 * and appends them to inivteandauth_datas, the same list the adapter displays. pageno is the page
 * being requested and currenpage the last page that loaded, so a failed request rolls pageno back;
 * after each response, pull-up is enabled only while fewer items are held than the server's
 * totalSize.
 */
package com.melverel.me;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.renrelin.frame.pulltorefresh.PullToRefreshBase;
import com.renrelin.frame.pulltorefresh.PullToRefreshListView;
import com.melverel.R;
import com.melverel.adapter.MyRoomAdapter;
import com.melverel.ui.entity.InivteAndAuthModel;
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

public class InviteFragment extends Fragment {
    private PullToRefreshListView room_listview;
    private View rootView;
    private Context mContext;
    private MyRoomAdapter adapter;
    private URLWebApi webapi;
    private List<InivteAndAuthModel> inivteandauth_datas = new ArrayList<>();
    private HttpHandler<String> httphandler1;
    /**
     * pageno starts at 0, and the pull-down handler sets it to 1 before the first request.
     */
    private int pageno;
    private int currenpage;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.invite_fragment, container, false);
        initViews();
        initEvents();
        return rootView;
    }

    private void initEvents() {
        // Only pull-down is allowed until a response shows that more items remain.
        room_listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        room_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageno = 1;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageno++;
                loadData();
            }
        });
    }

    private void loadData() {
        // Cancels a request still in progress, so a late response for an older page cannot clear
        // or append to the list after a newer request starts.
        if (httphandler1 != null && httphandler1.getState() != HttpHandler.State.FAILURE && httphandler1.getState() != HttpHandler.State.SUCCESS && httphandler1.getState() != HttpHandler.State.CANCELLED) {
            httphandler1.cancel();
        }
        HttpUtils httpUtils = new HttpUtils();
        String url = webapi.getParam("/1.0/invite/index?pagesize=10&page=" + pageno);
        httphandler1 = httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                room_listview.onRefreshComplete();
                ToastUtils.HttpToast(e.getExceptionCode(), mContext, 0);
                // Undoes the increment from pull-up, so the next pull-up asks for the same page
                // again.
                pageno = currenpage;

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                room_listview.onRefreshComplete();
                currenpage = pageno;
                // Page 1 replaces the list: it is emptied and the adapter refreshed before
                // parsing, so a failed parse on page 1 leaves the list empty.
                if (pageno == 1) {
                    if (inivteandauth_datas != null) {
                        inivteandauth_datas.clear();
                        adapter.changeDatas(inivteandauth_datas);
                    }
                }
                try {
                    JSONObject obj = new JSONObject(responseInfo.result);
                    String resultcode = obj.optJSONObject("result").optString("resultCode");
                    String resultMessage = obj.optJSONObject("result").optString("resultMessage");
                    int totalSize = obj.optJSONObject("result").optInt("totalSize");
                    if (resultcode.equals("0")) {//获取数据成功
                        if (totalSize > 0) {
                            JSONArray jsondata = obj.optJSONArray("list");
                            if (jsondata != null) {
                                for (int i = 0; i < jsondata.length(); i++) {
                                    JSONObject room_obj = jsondata.getJSONObject(i);
                                    InivteAndAuthModel model = new InivteAndAuthModel();
                                    model.setDatas(room_obj);
                                    inivteandauth_datas.add(model);
                                }
                                adapter.changeDatas(inivteandauth_datas);
                            }
                        } else {
                            ToastUtils.showShort(mContext, "暂无邀请");

                        }
                    } else {
                        ToastUtils.showShort(mContext, resultMessage);
                    }
                    // For example, totalSize 23 at ten items per page leaves 10 and then 20 items
                    // held after pages 1 and 2, both below 23, so pull-up stays enabled. After
                    // page 3 all 23 are held and only pull-down remains.
                    if (inivteandauth_datas != null && inivteandauth_datas.size() < totalSize) {
                        room_listview.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        room_listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }


                } catch (JSONException e) {
                    // A parse error only prints a stack trace. onRefreshComplete has already run,
                    // so the list stays usable.
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Triggers the first load once the views exist.
        room_listview.setRefreshing();
    }

    private void initViews() {
        this.mContext = getActivity();
        webapi = new URLWebApi(mContext);
        room_listview = (PullToRefreshListView) rootView.findViewById(R.id.room_listview);
        adapter = new MyRoomAdapter(mContext);
        // The adapter gets the same list object that loadData fills, and changeDatas is called
        // again after each change to it.
        adapter.changeDatas(inivteandauth_datas);
        room_listview.getRefreshableView().setAdapter(adapter);
    }
}
