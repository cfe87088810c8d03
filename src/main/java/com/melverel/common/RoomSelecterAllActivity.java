/*
 * Loads the customer's full room list from the server and hands every room, across all
 * communities, to a subclass. httpgetRoomData shows the given dialog when the request starts and
 * dismisses it on success or failure. On result code "1", it may store the list and register the
 * push alias and tags again. It then caches the list's JSON text in room_data and calls
 * setNewRoominfo with the response's "type". A load error, a parse error or an empty list each
 * show an alert whose confirm button finishes the activity. checkCommunity offers a
 * single-community filter as a separate public method.
 */
package com.melverel.common;

import android.app.Dialog;
import android.os.Bundle;

import com.renrelin.frame.utils.LogUtil;
import com.melverel.components.CustomAlertView;
import com.melverel.config.MelverelApplication;
import com.melverel.util.ApplicationSetting;
import com.melverel.util.URLWebApi;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class RoomSelecterAllActivity extends CommonActivity {
    /**
     * Created in onCreate; checkCommunity reads the selected community id from it.
     */
    protected ApplicationSetting setting;
    /**
     * JSON text of the last list passed to setNewRoominfo; null until a load succeeds with a
     * non-empty list.
     */
    private String room_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setting = new ApplicationSetting(mContext);
    }

    /**
     * 获取房间信息
     */
    protected void httpgetRoomData(final Dialog dialog) {
        HttpUtils http = new HttpUtils();
        URLWebApi urlwebapi = new URLWebApi(mContext);
        String url = null;
        url = urlwebapi.get("/1.0/customer/roomInfo");
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                dialog.dismiss();
                CustomAlertView.showAlertView(mContext, "提示", "加载房间信息出错", "确认", new CustomAlertView.OnAlertViewClickListener() {
                    @Override
                    public void OnAlertViewClick() {
                        // Confirming the alert finishes the activity, since no rooms could be
                        // loaded.
                        mContext.finish();
                    }
                }, null, null, false);

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                try {
                    JSONObject object = new JSONObject(responseInfo.result);
                    JSONObject jsonobject = object.optJSONObject("result");
                    // Only result code "1" goes on; other codes close the dialog without rooms or
                    // an alert.
                    if (jsonobject.optString("resultCode").equals("1")) {
                        JSONObject resultobj = object.optJSONObject("obj");
                        String type = resultobj.optString("type");
                        JSONArray array = resultobj.optJSONArray("list");
                        ApplicationSetting settings = new ApplicationSetting(mContext);
                        LogUtil.e("list", resultobj.getString("list"));
                        //如果原先的小区信息包含了，新得到的小区信息，那么就更新当前小区信息，否则就更新小区信息
                        if (!settings.updateCommunityId(array)) {
                            //存入本地
                            settings.setRoomInfo(resultobj.getString("list"));
                            /**
                             * 小区发生变化，注销以前绑定身份
                             */
                            ((MelverelApplication) getApplicationContext()).setAliasAndTagsNew(settings.loadUser_id(), settings.getCommunityId(), settings.loadUser_type());
                        }

                        // The list is checked unfiltered here, so rooms from every community reach
                        // setNewRoominfo.
                        if (array == null || array.length() == 0) {
                            CustomAlertView.showAlertView(mContext, "提示", "暂无房间信息", "确认", new CustomAlertView.OnAlertViewClickListener() {
                                @Override
                                public void OnAlertViewClick() {
                                    mContext.finish();
                                }
                            }, null, null, false);
                        } else {
                            // Cached before the callback, so getRoom_data already returns this
                            // list inside setNewRoominfo.
                            room_data = array.toString();
                            setNewRoominfo(array, type);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not valid JSON, or lacks "list" for getString, ends here with
                    // the error alert.
                    CustomAlertView.showAlertView(mContext, "提示", "加载房间信息出错", "确认", new CustomAlertView.OnAlertViewClickListener() {
                        @Override
                        public void OnAlertViewClick() {
                            mContext.finish();
                        }
                    }, null, null, false);
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                // The dialog appears when the request starts; both outcome callbacks dismiss it.
                dialog.show();
            }
        });
    }


    /**
     * 从房间列表中筛选出当前设置的小区Id对应的房间，返回一个新的列表；
     * 列表为空时直接返回原列表
     */
    public JSONArray checkCommunity(JSONArray array) {
        // Null or empty input comes back as is, without reading the stored community id.
        if (array == null || array.length() == 0) {
            return array;
        } else {
            JSONArray list = null;
            String select_community_id = setting.loadCommunityId();
            try {
                list = new JSONArray();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    // Keeps entries whose community_id equals the stored id, in order; for stored
                    // id "3" and entries "3", "5", only the first is kept.
                    if (select_community_id.equals(obj.getString("community_id"))) {
                        list.put(obj);
                    }
                }
            } catch (JSONException e) {
                // Entries matched before a parse error are still in the returned list.
                e.printStackTrace();
            }
            return list;
        }
    }

    /**
     * 设置小区，
     */
    public abstract void setNewRoominfo(JSONArray jsonArray, String type);


    /**
     * Returns the JSON text cached by the last successful load, or null before one.
     */
    public String getRoom_data() {
        return room_data;
    }

}
