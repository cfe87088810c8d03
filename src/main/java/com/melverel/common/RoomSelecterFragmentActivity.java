/*
 * Gives fragment-based screens the same room loading as the other room selector bases. It extends
 * FragmentActivity directly, so it also sets up its own title bar, click handling and database
 * handle. onCreate sets mContext, the database, the settings and a click listener that forwards to
 * onMyClick. set_Title must run after the layout is set so it can find the back button and title
 * text. httpgetRoomData shows the dialog on start, dismisses it on either outcome and, on result
 * code "1", may store the list and register the push alias and tags again. It filters by the
 * selected community only while isCheck is true, then caches a non-empty list in room_data and
 * sends it to setNewRoominfo.
 */
package com.melverel.common;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renrelin.frame.utils.LogUtil;
import com.melverel.R;
import com.melverel.components.CustomAlertView;
import com.melverel.config.MelverelApplication;
import com.melverel.util.ApplicationSetting;
import com.melverel.util.URLWebApi;
import com.melverel.utils.NoDoubleOnClickListener;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class RoomSelecterFragmentActivity extends FragmentActivity {
    /**
     * Set to this in onCreate; used as the context for requests, settings and alerts, and finished
     * when an alert is confirmed.
     */
    protected Activity mContext;
    /**
     * Database handle created in onCreate for subclasses to use.
     */
    protected DbUtils db;
    /**
     * Found by set_Title and null until then; onMyClick compares clicked views against it.
     */
    protected ImageButton parentbtn_left;
    protected TextView parentbtn_title;
    protected NoDoubleOnClickListener onclick;
    /**
     * Created in onCreate; checkCommunity reads the selected community id from it.
     */
    protected ApplicationSetting setting;
    private String room_data;
    /**
     * Defaults to true; a subclass that sets it to false before the response arrives gets every
     * room instead of only the selected community's.
     */
    protected boolean isCheck = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        db = DbUtils.create(mContext);
        setting = new ApplicationSetting(mContext);
        // Clicks reach onMyClick through onNoDoubleClick, so a subclass overrides onMyClick and
        // keeps back-button handling by calling super.
        onclick = new NoDoubleOnClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                onMyClick(v);
            }
        };

    }

    // 点击事件
    protected void onMyClick(View btn) {
        // The back button closes the activity; other views are left to subclass overrides.
        if (btn == parentbtn_left) {
            finish();
        }
    }

    /**
     * 设置标题
     */
    protected void set_Title(String title_name) {
        // Both views are optional: a layout without them just skips the listener or the title.
        parentbtn_left = (ImageButton) findViewById(R.id.ibtn_left);
        if (parentbtn_left != null)
            parentbtn_left.setOnClickListener(onclick);
        parentbtn_title = (TextView) findViewById(R.id.tv_top_title);
        if (parentbtn_title != null)
            parentbtn_title.setText(title_name);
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
                        // Filtering runs after the storing and registration step, so that step
                        // always sees the full list from the server.
                        if (isCheck) {
                            array = checkCommunity(array);
                        }
                        // A null or empty list, whether empty from the server or after filtering,
                        // ends in the "no room info" alert.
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
        // Null or empty input comes back unchanged, so the emptiness check in httpgetRoomData
        // still catches it.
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
                    // are "12", "7" and "12", two entries are kept in their original order.
                    if (select_community_id.equals(obj.getString("community_id"))) {
                        list.put(obj);
                    }
                }
            } catch (JSONException e) {
                // Entries matched before a parse error are still returned.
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
     * Returns the JSON text of the last list passed to setNewRoominfo, or null before any
     * successful load.
     */
    public String getRoom_data() {
        return room_data;
    }

}
