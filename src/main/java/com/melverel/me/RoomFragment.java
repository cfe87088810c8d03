/*
 * Shows the signed-in user's rooms in a pull-to-refresh list and lets a row be made the default
 * room by swiping it. After the view exists, a certification request is sent first; whether it
 * succeeds or fails, it always chains into loadRoomInfo, which pull-to-refresh also calls. The
 * loading dialog is shared: it is shown for the first load, then handed to dialog_default and
 * nulled, so later refreshes show no dialog while setDefault reuses it. Parsed rooms live in
 * xiaoqudata, which feeds the adapter and is indexed by swipe-menu position. The chosen default
 * room's fields are copied into ApplicationSetting under the same seven keys by both setRoominfo
 * and setDefault.
 */
package com.melverel.me;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.LogUtil;
import com.melverel.R;
import com.melverel.adapter.MyRoomInfoAdapter;
import com.melverel.config.MelverelApplication;
import com.melverel.me.model.RoomModel;
import com.melverel.swipemenulistview.PullToRefreshSwipeMenuListView;
import com.melverel.swipemenulistview.SwipeMenu;
import com.melverel.swipemenulistview.SwipeMenuCreator;
import com.melverel.swipemenulistview.SwipeMenuItem;
import com.melverel.swipemenulistview.pulltorefresh.RefreshTime;
import com.melverel.util.ApplicationSetting;
import com.melverel.util.ToastUtils;
import com.melverel.util.Tool;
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

public class RoomFragment extends Fragment {

    private PullToRefreshSwipeMenuListView list_view;
    private Context mContext;
    private ApplicationSetting settings;

    private MyRoomInfoAdapter room_infoadapter;
    /**
     * httphandler1 tracks the set-default request and httphandler2 the room-info load; their
     * states are checked to stop a second request of the same kind from overlapping a running one.
     */
    private HttpHandler<String> httphandler1,httphandler2;//http异步请求返回监听
    /**
     * dialog is non-null only until the first room-info response arrives; from then on
     * dialog_default holds the same object, so setDefault depends on that first response having
     * come back.
     */
    private Dialog dialog,dialog_default;
    private URLWebApi webapi;
    /**
     * Rows of the list in server order; onMenuItemClick turns a swipe position into a room by
     * indexing this list.
     */
    private List<RoomModel> xiaoqudata = new ArrayList<RoomModel>();
    private View rootView;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,  @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.room_fragment, container, false);

        // Must follow initViews, because initEvents attaches listeners to list_view, which
        // initViews assigns.
        initViews();
        initEvents();

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so webapi, dialog and list_view are already set when the
        // request is built.
        AutoAuthen();

    }

    //进入页面时更新一下认证信息
    private void AutoAuthen() {
        HttpUtils http = new HttpUtils();
        String url = webapi.get("/1.0/customer/applyCertification");
        // Both onFailure and the end of onSuccess call loadRoomInfo, so rooms load whatever the
        // certification outcome; onStart shows the loading dialog, which the room load later
        // dismisses.
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String arg1) {
                //如果失败也读取一下房间数据
                loadRoomInfo();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                //认证结果
                try {
                    JSONObject obj = new JSONObject(arg0.result);
                    JSONObject result = obj.optJSONObject("result");
                    String resultCode = result.optString("resultCode");
                    // Result codes "1" and "0" are both accepted, but the toast and the saved type
                    // happen only when the message matches one exact server text.
                    if (resultCode.equals("1") || resultCode.equals("0")) {
                        String message = result.optString("resultMessage");
                        if (message.equals("信息认证已更新,请重新登录")) {
                            ToastUtils.showLong(mContext,"认证成功,资料已更新");
                            String type = obj.getJSONObject("obj").getString("type");//获取认证后的type
                            // A fresh local ApplicationSetting shadows the field and writes only
                            // the "type" key.
                            ApplicationSetting settings = new ApplicationSetting(mContext);//保存认证后的type
                            settings.putString("type",type);

                        }
                    }
                } catch (JSONException e) {
                    // A parse error shows its message as a toast but does not skip the
                    // loadRoomInfo call below.
                    e.printStackTrace();
                    ToastUtils.showShort(mContext, e.getMessage());

                }

                //读取用户认证信息
                loadRoomInfo();
            }

            @Override
            public void onStart() {
                super.onStart();
                if (dialog != null) {
                    dialog.show();
                }
            }
        });
    }

    //读取用户的房间信息
    protected void loadRoomInfo() {
        // A load still in progress (any state other than FAILURE, SUCCESS or CANCELLED) is
        // cancelled so a refresh during loading leaves only the newer callback updating the list.
        if (httphandler2 != null
                && httphandler2.getState() != HttpHandler.State.FAILURE
                && httphandler2.getState() != HttpHandler.State.SUCCESS
                && httphandler2.getState() != HttpHandler.State.CANCELLED) {
            httphandler2.cancel();
        }
        HttpUtils http = new HttpUtils();
        String url = webapi.get("/1.0/customer/roomInfo");
        httphandler2 = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String arg1) {
                // Both outcomes stamp the refresh time and stop the refresh header, otherwise the
                // pull-to-refresh indicator would keep spinning after a failure.
                list_view.setRefreshTime(RefreshTime.getRefreshTime(mContext));
                list_view.stopRefresh();
                if (dialog != null) {
                    dialog.dismiss();
                    // Hands the dialog over for setDefault and nulls dialog so the next room load
                    // shows no dialog.
                    dialog_default = dialog;
                    dialog = null;
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                list_view.setRefreshTime(RefreshTime.getRefreshTime(mContext));
                list_view.stopRefresh();
                if (dialog != null) {
                    dialog.dismiss();
                    dialog_default = dialog;
                    dialog = null;
                }
                try {
                    JSONObject obj = new JSONObject(arg0.result);
                    JSONObject result = obj.optJSONObject("result");
                    // Any result code other than "1" is ignored without a message.
                    if (result.optString("resultCode").equals("1")) {
                        JSONObject resultobj = obj.optJSONObject("obj");
                        String type = resultobj.optString("type");
                        JSONArray array = resultobj.optJSONArray("list");

                        ApplicationSetting settings = new ApplicationSetting(mContext);
                        LogUtil.e("list",resultobj.optString("list"));
                        //有就更新，没有就替换
                        boolean hasExist = settings.updateCommunityId(array);
                        // When updateCommunityId returns false, the whole list string is stored as
                        // room info and the user id, community id and user type are passed to the
                        // application's setAliasAndTagsNew.
                        if (!hasExist){
                            settings.setRoomInfo(resultobj.optString("list"));
                            MelverelApplication application = (MelverelApplication)mContext.getApplicationContext();
                            application.setAliasAndTagsNew(settings.loadUser_id(), settings.getCommunityId(),settings.loadUser_type());

                        }

                        // A missing or empty list only shows a toast and leaves the rows already
                        // shown unchanged.
                        if (array == null || array.length() == 0) {
                            ToastUtils.showShort(mContext, "暂无可认证的房间,如有需要请联系物管处更新房间资料,谢谢.");
                        } else {
                            setRoominfo(array,type);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        });
    }

    /**
     * Parses into a temporary list first, so a JSONException part way through the array leaves
     * xiaoqudata and the adapter untouched. The default is the last room whose is_default is "1",
     * since later matches overwrite earlier ones; with flags "0","1","1" the third room wins. With
     * no flagged room the first is used, and with an empty array no settings are written.
     */
    private void setRoominfo(JSONArray array,String type) {
        List<RoomModel> parsed = new ArrayList<RoomModel>();
        RoomModel default_model = null;
        try {
            for (int i = 0; i < array.length(); i++) {
                RoomModel model = new RoomModel();
                model.setDatas(array.getJSONObject(i));
                parsed.add(model);
                if(model.getIs_default().equals("1")){
                    default_model = model;
                }
            }

            xiaoqudata.clear();
            xiaoqudata.addAll(parsed);
            if(default_model==null && xiaoqudata.size()>0){
                default_model = xiaoqudata.get(0);
            }
            if(default_model!=null){
                settings.putString("community_name", default_model.getCommunity_name());
                settings.putString("community_id", default_model.getCommunity_id());
                settings.putString("room_id", default_model.getRoom_id());
                settings.putString("room", default_model.getRoom_no());
                settings.putString("build_id", default_model.getBuild_id());
                settings.putString("build_name", default_model.getBuild_name());
                settings.putString("newtype", default_model.getType());
            }
            // The adapter receives xiaoqudata itself after it has been refilled in place.
            room_infoadapter.changeDatas(xiaoqudata);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initEvents() {
        // Only pull-to-refresh is used; loading more is disabled and onLoadMore is left empty.
        list_view.setPullLoadEnable(false);
        list_view.setXListViewListener(new PullToRefreshSwipeMenuListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                loadRoomInfo();
            }

            @Override
            public void onLoadMore() {

            }
        });
        list_view.setOnMenuItemClickListener(new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {

                // The swipe position is used directly as an index into xiaoqudata.
                RoomModel model = xiaoqudata.get(position);
                if(model==null){
                    return;
                }
                //上一次设置默认房间的请求还在进行中
                if(httphandler1!=null
                    &&httphandler1.getState() != HttpHandler.State.CANCELLED
                    &&httphandler1.getState() != HttpHandler.State.FAILURE
                    &&httphandler1.getState() != HttpHandler.State.SUCCESS){
                    // Taps are ignored while the previous set-default request is still running, so
                    // a room change cannot overlap another.
                    return;
                }
                setDefault(model);
            }
        });
    }

    /**
     * 更改默认小区
     *
     * @param model
     */
    private void setDefault(final RoomModel model) {
        // Shows dialog_default, requests the server to make this room the default, and on result
        // code "1" clears the adapter's default flags, marks this model, moves it to the front and
        // saves its fields under the same keys setRoominfo uses; other codes show the server
        // message.
        HttpUtils http = new HttpUtils();
        dialog_default.show();
        httphandler1 = http.send(HttpRequest.HttpMethod.GET,
                webapi.getParam("/1.0/customer/setDefaultRoom?room_id="+model.getRoom_id()), new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        dialog_default.dismiss();
                        ToastUtils.HttpToast(exception.getExceptionCode(),mContext,0);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> info) {
                        dialog_default.dismiss();
                        JSONObject obj;
                        try {
                            obj = new JSONObject(info.result);
                            JSONObject result = obj.optJSONObject("result");
                            if (result.optString("resultCode").equals("1")) {
                                room_infoadapter.clearDefault();
                                model.setIs_default("1");
                                room_infoadapter.toFirst(model);
                                room_infoadapter.notifyDataSetChanged();
                                settings.putString("community_name", model.getCommunity_name());
                                settings.putString("community_id", model.getCommunity_id());
                                settings.putString("room_id", model.getRoom_id());
                                settings.putString("room", model.getRoom_no());
                                settings.putString("build_id", model.getBuild_id());
                                settings.putString("build_name", model.getBuild_name());
                                settings.putString("newtype", model.getType());
                            } else {
                                ToastUtils.showShort(mContext, result.optString("resultMessage"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                });
    }


    private void initViews() {
        // getActivity is only non-null while the fragment is attached, which holds during
        // onCreateView.
        mContext = getActivity();
        settings = new ApplicationSetting(mContext);
        webapi = new URLWebApi(mContext);
        dialog = Tool.createLoadingDialogCanCancle(mContext);
        list_view = (PullToRefreshSwipeMenuListView) rootView.findViewById(R.id.list_view);
        // 左滑一行露出“设为默认”，点它由 onMenuItemClick 调 setDefault
        list_view.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem item = new SwipeMenuItem(mContext);
                item.setBackground(new ColorDrawable(Color.rgb(0x42, 0xA5, 0xFF)));
                // The 90 dp button width is converted to pixels for the current screen density.
                item.setWidth(DeviceUtil.dip2px(mContext, 90.0F));
                item.setTitle("设为默认");
                item.setTitleColor(mContext.getResources().getColor(R.color.white));
                item.setTitleSize(16);
                menu.addMenuItem(item);
            }
        });
        room_infoadapter = new MyRoomInfoAdapter(mContext);
        list_view.setAdapter(room_infoadapter);
    }
}
