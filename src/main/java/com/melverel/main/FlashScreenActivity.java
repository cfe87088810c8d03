/*
 * Splash screen that runs a server check and then decides where the app goes next. A static block
 * picks the check address by matching ApplicationSetting.API_URL. getCanRunTime requests that
 * address, or skips the request when no address matched. Every outcome except an explicit failure
 * starts Runn on a background thread. Runn reads the stored "first" and "serversurl" preferences,
 * may clear stored data and the database, and posts a code to handler. Handler then opens the main
 * screen, opens the city list, or shows a toast, and finishes this activity in every case.
 */
package com.melverel.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.renrelin.frame.utils.LogUtil;
import com.melverel.R;
import com.melverel.common.CommonActivity;
import com.melverel.components.CustomAlertView;
import com.melverel.ui.entity.CacheImage;
import com.melverel.ui.entity.User;
import com.melverel.util.ApplicationSetting;
import com.melverel.util.URLWebApi;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.brivono.citylist.CityListActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 闪屏页
 */
public class FlashScreenActivity extends CommonActivity {

    /**
     * Last "first" preference read by Runn: "1" goes straight to the main screen, "2" re-enters
     * the city list setup, and anything else depends on webApi.isAuth.
     */
    private String first = "";
    private URLWebApi webApi = null;
    /**
     * Time-check address chosen by the static block; it stays "" when API_URL matches none of the
     * branches, and then getCanRunTime skips the request.
     */
    private static String url = "";

    static {
        // Runs once when the class loads, comparing API_URL against fixed service addresses; the
        // first match sets url.
        if (ApplicationSetting.API_URL.equals("http://service.alpha.example")) {
            url = "http://console.alpha.example/interFace!checkTime.action";
        } else if (ApplicationSetting.API_URL.equals("http://service.beta.example")) {
            url = "http://console.beta.example/interFace!checkTime.action";
        } else if (ApplicationSetting.API_URL.equals("http://service.gamma.example")) {
            url = "http://console.gamma.example/interFace!checkTime.action";
        }else if (ApplicationSetting.API_URL.equals("http://service.delta.example")) {
            url = "http://console.delta.example/interFace!checkTime.action";
        }else if (ApplicationSetting.API_URL.equals("http://service.gamma.example")) {
            url = "http://console.gamma.example/interFace!checkTime.action";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webApi = new URLWebApi(this);
        // When the launch intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, the app task is only
        // being brought back, so the splash closes without running the check.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) == 0) {
            // 设置全屏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.setContentView(R.layout.activity_flash_screen);
            //进行网络获取时间判断
            getCanRunTime();
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on the splash finishes it and kills the whole process; killProcess ends the process
        // at once, so the super call after it has no effect.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            this.finish();
            Process.killProcess(Process.myPid());
        }
        return super.onKeyDown(keyCode, event);
    }

    private void getCanRunTime() {
        //获取系统服务器时间,判断是否可以使用
        HttpUtils http = new HttpUtils();
        LogUtil.e("url","url="+url);
        // With no check address, go straight to the startup logic.
        if (url == null || url.equals("")) {
            new Thread(new Runn()).start();
        } else {
            http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException e,
                                      String message) {
                    // 请求失败时照常继续
                    new Thread(new Runn()).start();
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // 请求成功
                    JSONObject jsStr;
                    try {
                        jsStr = new JSONObject(responseInfo.result);
                        // A missing "success" field counts as true, so only an explicit false
                        // stops startup.
                        boolean issuccess = jsStr.optBoolean("success", true);
                        if (issuccess) {
                            new Thread(new Runn()).start();
                        } else {
                            //时间判断出错,结束应用
                            CustomAlertView.showAlertView(FlashScreenActivity.this, "提示",
                                    "网络无法连接，请稍后重试！", "确定", new CustomAlertView.OnAlertViewClickListener() {
                                        @Override
                                        public void OnAlertViewClick() {
                                            // The app closes only after the user confirms the
                                            // alert.
                                            FlashScreenActivity.this.finish();
                                        }
                                    }, null, null, false);
                        }
                    } catch (JSONException e) {
                        // A body that is not JSON is treated like a failed request, and startup
                        // goes on.
                        new Thread(new Runn()).start();
                    }
                }
            });
        }
    }

    /**
     * Decides the next screen from the stored preferences; it runs off the UI thread and reports
     * only through handler.
     */
    private class Runn implements Runnable {

        @Override
        public void run() {
            first = sharedPreferencesone.getString("first", "");
            // Fast path: with "first" equal to "1" and the stored server unchanged, the main
            // screen opens after a 2000 ms pause and nothing is cleared.
            if (first.equals("1") && sharedPreferencesone.getString("serversurl", "").equals(ApplicationSetting.API_URL)) {
                handler.sendEmptyMessageDelayed(1, 2000);
            } else {
                // Read serversurl before the clear below erases it, because the condition further
                // down still needs it.
                String serversurl = sharedPreferencesone.getString("serversurl", "");
                // Otherwise all stored preferences and the database are wiped. This also happens
                // when "first" is "2", so a user still in that state loses cached data on every
                // launch.
                sharedPreferences.edit().clear().commit();
                sharedPreferencesone.edit().clear().commit();
                DbUtils db = DbUtils.create(FlashScreenActivity.this);
                try {
                    db.dropDb();
                } catch (DbException e) {
                    e.printStackTrace();
                }
                // Example: if "first" is "2" and the server is the same, "2" and the server
                // address are saved again and code 0 opens the city list. If the server changed
                // and isAuth is false, code 2 shows the network toast.
                if ((first.equals("2") && serversurl.equals(ApplicationSetting.API_URL)) || webApi.isAuth()){
                    SharedPreferences.Editor editor = sharedPreferencesone.edit();
                    editor.putString("first", "2");
                    editor.putString("serversurl", ApplicationSetting.API_URL);
                    editor.commit();
                    handler.sendEmptyMessage(0);
                } else {
                    handler.sendEmptyMessage(2);
                }
            }
        }
    }


    /**
     * Created during construction on the main thread, so the messages Runn posts are handled on
     * the UI thread, where starting activities and showing toasts are allowed.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            //通过msg传入的参数,判断中转到哪一页面
            if (msg.what == 1) {
                Intent intent = new Intent(FlashScreenActivity.this, MainActivity.class);
                // Tells MainActivity to run its version check.
                intent.putExtra("checkversion", true);
                FlashScreenActivity.this.startActivity(intent);
            } else if (msg.what == 0) {
                //创建数据库
                DbUtils.DaoConfig config = new DbUtils.DaoConfig(FlashScreenActivity.this);
                // Name and version of the database that code 0 rebuilds, creating the User and
                // CacheImage tables if they do not exist.
                config.setDbName("xUtilsMelverel");
                config.setDbVersion(1);
                DbUtils db = DbUtils.create(config);
                try {
                    db.createTableIfNotExist(User.class);
                    db.createTableIfNotExist(CacheImage.class);
                } catch (DbException e) {
                    LogUtil.e("Flash.DbException", e.getMessage());
                }
                Intent intent = new Intent(FlashScreenActivity.this, CityListActivity.class);
                FlashScreenActivity.this.startActivity(intent);

            } else if (msg.what == 2) {
                Toast.makeText(FlashScreenActivity.this, "访问服务器失败,是否有网络", Toast.LENGTH_SHORT).show();
            }
            // Every code, including 2 after its toast, ends the splash.
            FlashScreenActivity.this.finish();
            return false;
        }
    });

}
