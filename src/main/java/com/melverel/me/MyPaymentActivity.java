/*
 * Shows the property-fee bills for one room in a pull-to-refresh expandable list, loaded page by
 * page from the server and filterable by charge name. The search box, the pull gestures and a room
 * change all lead into resetState or the refresh listener. Those call searchBilling with the
 * current key and room_id, and its POST callback appends each page to searchbilldatas and hands
 * the list to the adapter. searchpageno is the page being requested and serchcurrent the last page
 * that loaded, so a failed page can roll back. room_id is set in setNewRoominfo or after the room
 * picker, which is started with request code 18, returns.
 */
package com.melverel.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.renrelin.frame.pulltorefresh.PullToRefreshBase;
import com.renrelin.frame.pulltorefresh.PullToRefreshExpandableListView;
import com.melverel.R;
import com.melverel.ReservationService.adapter.JiaoFeiExpandableAdapter;
import com.melverel.common.RoomSelecterActivity;
import com.melverel.main.NewRoomSelecterActivity;
import com.melverel.me.model.RoomModel;
import com.melverel.ui.entity.MyBillingModel;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的缴费
 */

public class MyPaymentActivity extends RoomSelecterActivity {
    private PullToRefreshExpandableListView list_view;
    private Button search_button;
    private EditText search_edit;
    private JiaoFeiExpandableAdapter adapter;
    private TextView room_name;
    private TextView change_room;

    /**
     * Every page loaded so far for the current room and key, in order; page 1 replaces the
     * contents and later pages append.
     */
    private List<MyBillingModel> searchbilldatas = new ArrayList<MyBillingModel>();

    /**
     * An empty id means no room is known yet, and searchBilling then refuses to send a request.
     */
    private String room_id = "";

    /**
     * Page to request next; it only moves forward on pull-up and is reset to 1 by a refresh or a
     * new search.
     */
    private int searchpageno = 1;
    /**
     * Last page that loaded, used to roll searchpageno back after a failure: if page 2 loaded and
     * a pull-up asking for page 3 fails, searchpageno returns to 2.
     */
    private int serchcurrent = 1;

    /**
     * Search text of the active query; callbacks compare it with their captured key to drop stale
     * responses.
     */
    private String key = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myproperty);

        set_Title("我的缴费");

        inintViews();

        initEvents();

        // The room list is requested only after the views and listeners exist, since a room
        // selection ends in a list refresh.
        httpgetRoomData(Tool.createLoadingDialog(mContext));
    }


    private void initEvents() {
        search_button.setOnClickListener(onclick);
        change_room.setOnClickListener(onclick);

        // Pull-up stays off until a response shows there are more bills than are loaded.
        list_view.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        list_view
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ExpandableListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ExpandableListView> refreshView) {
                        // Pull-down always restarts from page 1, so the success handler clears the
                        // old rows before adding new ones.
                        searchpageno = 1;
                        searchBilling(key, room_id);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ExpandableListView> refreshView) {
                        searchpageno++;
                        searchBilling(key, room_id);
                    }
                });
        search_edit
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            tosearch();
                        }
                        // Returning false lets the edit text keep its default action handling
                        // after the search starts.
                        return false;
                    }
                });

    }

    //初始化控件
    private void inintViews() {

        list_view = (PullToRefreshExpandableListView) findViewById(R.id.list_view);
        search_button = (Button) findViewById(R.id.search_button);
        search_edit = (EditText) findViewById(R.id.search_edit);
        room_name = (TextView) findViewById(R.id.room_name);
        change_room = (TextView) findViewById(R.id.change_room);

        adapter = new JiaoFeiExpandableAdapter(this);
        list_view.getRefreshableView().setAdapter(adapter);
        list_view.getRefreshableView().setGroupIndicator(null);
        list_view.getRefreshableView().setSelector(android.R.color.transparent);

    }

    @Override
    public void onMyClick(View v) {
        super.onMyClick(v);
        if (v == search_button) {//搜索
            tosearch();
        } else if (v == change_room) {//切换房屋
            Intent intent = new Intent(this, NewRoomSelecterActivity.class);
            intent.putExtra("room_data", getRoom_data());
            // The picker is expected to answer with result code 19 and a "room_name" extra, which
            // onActivityResult checks for.
            startActivityForResult(intent, 18);
        }
    }

    //搜索
    private void tosearch() {
        // The keyboard stays open if the user opened it explicitly.
        InputMethodManager inputManager = (InputMethodManager) search_edit
                .getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(
                getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        // The key is stored before the refresh so both the request and the stale-response check
        // use the same text.
        key = search_edit.getText().toString();

        // A new search starts over from page 1 with an empty list.
        resetState();
    }

    //重置状态
    private void resetState() {
        // Clearing in place keeps the same list object that was passed to the adapter through
        // changeDatas.
        if (searchbilldatas != null) {
            searchbilldatas.clear();
        } else {
            searchbilldatas = new ArrayList<MyBillingModel>();
        }

        searchpageno = 1;
        serchcurrent = 1;

        adapter.notifyDataSetChanged();

        // Any refresh still showing is ended first so the pull-to-refresh list can start a new
        // one; setRefreshing then triggers the pull-down listener, which sends the page-1 search.
        list_view.onRefreshComplete();
        list_view.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        list_view.setRefreshing();
    }

    //http
    private void searchBilling(final String searchkey, final String roomid) {

        // A request that has not yet succeeded, failed or been cancelled is cancelled, so a slow
        // older page cannot arrive after a newer query.
        if (httphandler2 != null && httphandler2.getState() != HttpHandler.State.FAILURE
                && httphandler2.getState() != HttpHandler.State.SUCCESS && httphandler2.getState() != HttpHandler.State.CANCELLED) {
            httphandler2.cancel();
        }

        HttpUtils http = new HttpUtils();

        if (!"".equals(roomid)) {
            String url = new URLWebApi(this)
                    .postParam("/1.0/propertyFees/search");
            RequestParams params = new RequestParams();
            params.addBodyParameter("room_id", roomid);
            params.addBodyParameter("charge_name", searchkey);
            params.addBodyParameter("page", String.valueOf(searchpageno));
            httphandler2 = http.send(
                    HttpRequest.HttpMethod.POST,
                    url,
                    params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            // The callback acts only if room and key still match what it was sent
                            // with; a response for an earlier room or search is ignored.
                            if (room_id.equals(roomid) && key.equals(searchkey)) {
                                list_view.onRefreshComplete();
                                searchpageno = serchcurrent;
                                ToastUtils.HttpToast(error.getExceptionCode(), MyPaymentActivity.this, 0);
                            }
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {

                            if (room_id.equals(roomid) && key.equals(searchkey)) {

                                list_view.onRefreshComplete();

                                // Recording the page only on success is what lets onFailure roll
                                // back to the last good page.
                                serchcurrent = searchpageno;

                                if (searchpageno == 1 && searchbilldatas != null) {
                                    searchbilldatas.clear();
                                }
                                //解析json
                                try {
                                    JSONObject obj = new JSONObject(
                                            responseInfo.result);
                                    JSONObject resultobj = obj
                                            .getJSONObject("result");
                                    // Any resultCode other than "0" leaves the list and pull mode
                                    // unchanged, though the refresh indicator has already been
                                    // ended.
                                    if (resultobj.getString("resultCode").equals(
                                            "0")) {
                                        // totalSize is read from the "result" object, but the rows
                                        // come from the top-level "list" array.
                                        int totalSize = resultobj
                                                .getInt("totalSize");
                                        JSONArray array = obj
                                                .getJSONArray("list");
                                        if (array != null) {
                                            for (int i = 0; i < array.length(); i++) {
                                                MyBillingModel model = new MyBillingModel();
                                                model.setDatas(array
                                                        .getJSONObject(i));
                                                searchbilldatas.add(model);
                                            }
                                        }

                                        //适配器更新数据
                                        adapter.changeDatas(searchbilldatas);

                                        // The pull mode compares accumulated rows with the server
                                        // total: with totalSize 25 and 10 rows after page 1,
                                        // pull-up is enabled; after page 3 brings the count to 25,
                                        // only pull-down remains.
                                        if (searchbilldatas.size() == 0) {
                                            ToastUtils.showShort(MyPaymentActivity.this, "未搜索到相关数据");
                                        } else if (searchbilldatas.size() < totalSize) {
                                            list_view
                                                    .setMode(PullToRefreshBase.Mode.BOTH);
                                        } else {
                                            list_view
                                                    .setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                        }

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // A malformed body is reported with the same "no data" message
                                    // as an empty result.
                                    ToastUtils.showShort(MyPaymentActivity.this, "未搜索到相关数据");
                                }
                            }
                        }
                    });
        } else {
            ToastUtils.showShort(this, "找不到房间id");
        }
    }


    @Override
    public void setNewRoominfo(JSONArray roomdata, String type) {
        try {
            RoomModel roomdata_obj = new RoomModel();
            // Only the first room in the array is used; an empty array throws JSONException, and
            // then nothing is stored or shown.
            roomdata_obj.setDatas(roomdata.getJSONObject(0));
            setting.putString("jiaofei_community_name",
                    roomdata_obj.getCommunity_name());
            setting.putString("jiaofei_community_id",
                    roomdata_obj.getCommunity_id());
            setting.putString("jiaofei_room_id", roomdata_obj.getRoom_id());
            setting.putString("jiaofei_room", roomdata_obj.getRoom_no());
            setting.putString("jiaofei_build_id",
                    roomdata_obj.getBuild_id());
            setting.putString("jiaofei_build_name",
                    roomdata_obj.getBuild_name());
            // Label format is community-building-room(resident).
            room_name.setText(roomdata_obj.getCommunity_name() + "-" + roomdata_obj.getBuild_name() + "-" + roomdata_obj.getRoom_no() + "(" + roomdata_obj.getResidents_name() + ")");
            // room_id is taken from loadroom_id only after the room fields have been written to
            // settings.
            this.room_id = loadroom_id();

            // The refresh is posted to this activity's handler with a 200 delay, so it runs on a
            // later pass of the main loop rather than inside this call.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    list_view.setRefreshing();
                }
            }, 200);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and results fall through to the superclass.
        if (requestCode == 18 && resultCode == 19) {
            room_name.setText(data.getStringExtra("room_name"));
            // The list is reset only when the picked room differs from the current one; the label
            // is updated either way.
            if (!room_id.equals(loadroom_id())) {
                room_id = loadroom_id();
                resetState();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end are paired with resume and pause so analytics records the time this
        // screen is visible.
        MobclickAgent.onPageStart("Mewuyefei");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Mewuyefei");
        MobclickAgent.onPause(this);
    }

    /**
     * Created with the activity on the main thread, so delayed runnables posted to it can touch
     * views.
     */
    Handler handler = new Handler();
}
