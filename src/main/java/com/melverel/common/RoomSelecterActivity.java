/*
 * Loads the signed-in customer's room list from the server and narrows it to the rooms of the
 * selected community before handing it to a subclass. Subclasses call httpgetRoomData with a
 * dialog, which is shown when the request starts and dismissed on success or failure. On result
 * code "1", the list may be stored and the push alias and tags registered again. checkCommunity
 * then filters the list, and a non-empty result is cached in room_data and passed to
 * setNewRoominfo with the response's "type". A load error, a parse error or an empty filtered list
 * each show an alert whose confirm button finishes the activity.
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

public abstract class RoomSelecterActivity extends CommonActivity {
    /**
     * Created in onCreate, so checkCommunity works only after super.onCreate has run.
     */
    protected ApplicationSetting setting;
    /**
     * JSON text of the last filtered list passed to setNewRoominfo; null until a load succeeds
     * with at least one matching room.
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
                        // Confirming the alert closes the screen, since there is no room data to
                        // show.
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
                    // Only result code "1" goes on; any other code just closes the dialog and
                    // shows neither rooms nor an alert.
                    if (jsonobject.optString("resultCode").equals("1")) {
                        JSONObject resultobj = object.optJSONObject("obj");
                        String type = resultobj.optString("type");
                        final JSONArray array = resultobj.optJSONArray("list");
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

                        JSONArray communityCellphoneLit = checkCommunity(array);
                        // A null list, or a list with no room in the selected community, ends in
                        // the "no room info" alert.
                        if (communityCellphoneLit == null || communityCellphoneLit.length() == 0) {
                            CustomAlertView.showAlertView(mContext, "提示", "暂无房间信息", "确认", new CustomAlertView.OnAlertViewClickListener() {
                                @Override
                                public void OnAlertViewClick() {
                                    mContext.finish();
                                }
                            }, null, null, false);
                        } else {
                            // Cached before setNewRoominfo, so a subclass can read getRoom_data
                            // inside that callback.
                            room_data = communityCellphoneLit.toString();
                            setNewRoominfo(communityCellphoneLit, type);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A response that is not valid JSON, or lacks the "list" key read with
                    // getString, lands here and closes the screen after the alert.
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
                // Showing the dialog at request start pairs it with the dismiss calls in both
                // outcome callbacks.
                dialog.show();
            }
        });
    }


    /**
     * 从房间列表中筛选出当前设置的小区Id对应的房间，返回一个新的列表；
     * 列表为空时直接返回原列表
     */
    public JSONArray checkCommunity(JSONArray array) {
        // Null and empty input are returned unchanged, so a caller must still check for null.
        if (array == null || array.length() == 0) {
            return array;
        } else {
            JSONArray list = null;
            String select_community_id = setting.loadCommunityId();
            try {
                list = new JSONArray();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    // Example: with stored community id "12" and entries whose community_id values
                    // are "12", "7" and "12", the result holds the first and third entries in that
                    // order. An entry without community_id throws and stops the scan.
                    if (select_community_id.equals(obj.getString("community_id"))) {
                        list.put(obj);
                    }
                }
            } catch (JSONException e) {
                // After a parse error, the rooms matched so far are still returned.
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
     * Returns the cached JSON text of the last list delivered to setNewRoominfo.
     */
    public String getRoom_data() {
        return room_data;
    }

}
