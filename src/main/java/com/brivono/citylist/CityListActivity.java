/*
 * Lets the user pick a community from a list loaded from the server, optionally narrowed by city,
 * and saves the pick to shared preferences. onCreate stacks four header views above the list
 * (spacer, location status, spacer, city select box), starts a one-shot location lookup, and sends
 * two GET requests: one for the cities that fill the select box and one for the communities of
 * region "0". Each community response builds a new ListAdapter, which also rebuilds alphaIndexer,
 * the letter-to-position map the A–Z side bar uses to scroll. A pick made here or returned from
 * SearchActivity is saved, and then the screen either opens the main screen, when there was no
 * earlier pick, or returns RESULT_OK to its caller.
 */
package com.brivono.citylist;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.melverel.R;
import com.melverel.address.model.CityModel;
import com.melverel.common.CommonActivity;
import com.melverel.components.CustomAlertView;
import com.melverel.components.MySelectBox;
import com.melverel.main.MainActivity;
import com.melverel.ui.entity.CommunityProject;
import com.melverel.util.ApplicationSetting;
import com.melverel.util.LocationUtils;
import com.melverel.util.ParseJsonModelTask;
import com.melverel.util.ToastUtils;
import com.melverel.util.Tool;
import com.melverel.util.URLWebApi;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 社区选择列表界面
 */
public class CityListActivity extends CommonActivity {
    // 全部城市布局
    View hotcityall;
    /**
     * Drop-down inside the all-city header; its item positions index into communitycitys, which is
     * set only once the city request succeeds.
     */
    private MySelectBox mySelectBoxAllCity;

    private ListView lvCommunityProjectList;// 社区列表
    /**
     * Filled in the ListAdapter constructor with adapter positions, which leave out the four
     * header views; for initials A, A, B it holds A→0 and B→2.
     */
    private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
    private MyLetterListView letterListView;// A-Z listview
    /**
     * Main-thread handler used only to post and cancel the delayed hiding of the letter overlay.
     */
    private Handler handler;
    /**
     * A plain Runnable posted on handler, not a separate thread.
     */
    private OverlayThread overlayThread;// 隐藏首字母对话框
    /**
     * Floating letter bubble added directly to the window manager in initOverlay and removed in
     * onDestroy.
     */
    private TextView overlay;// 首字母对话框

    private TextView citysearch;
    private ImageButton btn_refresh;

    WindowManager windowManager;

    private URLWebApi webapi;
    List<CommunityProject> communityprojects;// 社区数据
    private BaseAdapter communityadapter;// 社区列表适配器
    /**
     * City list with a leading catch-all entry of id "0"; null until the city request succeeds.
     */
    private List<CityModel> communitycitys;// 城市数据

    private Dialog dialog;
    private ApplicationSetting setting;
    private ImageView city_locate_success_img;
    private View city_locate_failed, city_locating_state;
    private TextView city_locate_state;
    private ProgressBar city_locating_progress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_cityhot);
        webapi = new URLWebApi(this);
        setting = new ApplicationSetting(mContext);
        set_Title("选择社区");
        btn_refresh = (ImageButton) findViewById(R.id.btn_refresh);
        citysearch = (TextView) findViewById(R.id.city_search_edittext);
        lvCommunityProjectList = (ListView) this.findViewById(R.id.lvCommunityProjectList);
        letterListView = (MyLetterListView) findViewById(R.id.cityLetterListView);
        View cityhot_header_blank = getLayoutInflater().inflate(R.layout.public_cityhot_header_padding_blank,
                lvCommunityProjectList, false);
        // Added with isSelectable false, so this spacer cannot be clicked or focused.
        lvCommunityProjectList.addHeaderView(cityhot_header_blank, null, false);
        cityhot_header_blank = getLayoutInflater().inflate(R.layout.city_locate_layout,
                lvCommunityProjectList, false);
        city_locating_state = cityhot_header_blank.findViewById(R.id.city_locating_state);
        city_locate_state = (TextView) cityhot_header_blank.findViewById(R.id.city_locate_state);
        city_locating_progress = (ProgressBar) cityhot_header_blank.findViewById(R.id.city_locating_progress);
        city_locate_success_img = (ImageView) cityhot_header_blank.findViewById(R.id.city_locate_success_img);
        city_locate_failed = cityhot_header_blank.findViewById(R.id.city_locate_failed);
        // Location status header; it is added without data, so a click on it reaches
        // CityListOnItemClick as a null item and is ignored.
        lvCommunityProjectList.addHeaderView(cityhot_header_blank);
        View hotheadview = getLayoutInflater().inflate(R.layout.public_cityhot_header_padding,
                lvCommunityProjectList, false);
        lvCommunityProjectList.addHeaderView(hotheadview, null, false);
        hotcityall = getLayoutInflater().inflate(R.layout.public_cityhot_allcity,
                lvCommunityProjectList, false);
        mySelectBoxAllCity = (MySelectBox) hotcityall.findViewById(R.id.mySelectBoxAllCity);
        lvCommunityProjectList.addHeaderView(hotcityall);
        mySelectBoxAllCity.setOnPopItemClickListener(new MySelectBox.OnPopItemClickListener() {
            @Override
            public void onPopItemClick(int position) {
                // Positions line up with communitycitys because the select box was given that same
                // list in initCommunityCity.
                CityModel model = communitycitys.get(position);
                if (model != null) {
                    initCommunity(model.getId());
                }
            }
        });
        // The callback reports failure either as a null location or as a non-zero error code; both
        // paths hide the spinner and show the failure view, while success shows the city name.
        LocationUtils.getInstance(this).startLocation(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                city_locating_progress.setVisibility(View.GONE);
                if (location == null || location.getErrorCode() != 0) {
                    city_locate_failed.setVisibility(View.VISIBLE);
                    city_locating_state.setVisibility(View.GONE);
                } else {
                    city_locate_failed.setVisibility(View.GONE);
                    city_locate_state.setVisibility(View.VISIBLE);
                    city_locate_success_img.setVisibility(View.VISIBLE);
                    city_locate_state.setText(location.getCity());
                }
                // Stopping here makes the lookup one-shot: the first result, good or bad, ends it.
                LocationUtils.getInstance(CityListActivity.this).stopLocation();//无论定位成功还是定位失败都要调用
            }
        });

        letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
        alphaIndexer = new HashMap<String, Integer>();
        handler = new Handler();
        overlayThread = new OverlayThread();
        initOverlay();

        lvCommunityProjectList.setOnItemClickListener(new CityListOnItemClick());

        // 搜索
        citysearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CityListActivity.this, SearchActivity.class);
                // Request code 2 is what onActivityResult checks to recognise the search screen's
                // reply.
                startActivityForResult(intent, 2);

            }
        });
        // initView runs before the requests so the loading dialog already exists when a request's
        // onStart shows it.
        initView();
        initCommunityCity();
        initCommunity("0");
    }

    private void initView() {
        dialog = Tool.createLoadingDialog(this);
        // Refresh is disabled on tap and re-enabled by either outcome of initCommunity, so
        // repeated taps cannot stack reloads.
        btn_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_refresh.setClickable(false);
                initCommunityCity();
                initCommunity("0");
            }
        });
    }


    /**
     * Loads the cities for the select box; a failure or an unparsable body leaves communitycitys
     * and the select box as they were.
     */
    private void initCommunityCity() {
        HttpUtils http = new HttpUtils();
        String url = webapi.get("/1.0/region/cityList");
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                String data = arg0.result.toString();
                ParseJsonModelTask parsetask = new ParseJsonModelTask(CityModel.class, 1);
                List<CityModel> parsedcitys = (List<CityModel>) parsetask.parseStringValue(data);
                if (parsedcitys != null) {
                    communitycitys = parsedcitys;
                    // Prepended so index 0 carries region id "0", the same id that onCreate and
                    // refresh load with.
                    communitycitys.add(0, new CityModel("0", "不限"));
                    mySelectBoxAllCity.setResource(communitycitys, R.layout.pop_content_lv_item);
                }
            }
        });
    }


    /**
     * Fetches the communities of one region id and installs a new adapter on either outcome; a
     * failure also shows the refresh button and an error toast.
     */
    private void initCommunity(String city_id) {
        HttpUtils http = new HttpUtils();
        StringBuilder sb = new StringBuilder();
        sb.append("/1.0/initialCommunity/region?").append("region_id=").append(city_id);
        String url = webapi.getParam(sb.toString());
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                btn_refresh.setVisibility(View.VISIBLE);
                btn_refresh.setClickable(true);
                ToastUtils.HttpToast(arg0.getExceptionCode(), CityListActivity.this, 0);
                // An empty list rather than null, so setAdapter still replaces the adapter and the
                // old rows disappear.
                communityprojects = new ArrayList<CommunityProject>();
                setAdapter(communityprojects);
                if (dialog != null) {
                    dialog.dismiss();
                    // Nulling the dialog after the first dismissal means later calls, such as a
                    // city pick or a refresh, run without the loading dialog.
                    dialog = null;
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                btn_refresh.setVisibility(View.GONE);
                btn_refresh.setClickable(true);
                String data = arg0.result.toString();
                ParseJsonModelTask parsetask = new ParseJsonModelTask(CommunityProject.class, 1);

                // A null parse result is passed on, and setAdapter then keeps the previous
                // adapter.
                communityprojects = (List<CommunityProject>) parsetask.parseStringValue(data);
                setAdapter(communityprojects);
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }

            @Override
            public void onStart() {
                // onStart fires as the request begins, so the dialog appears only while one is
                // still held.
                super.onStart();
                if (dialog != null) {
                    dialog.show();
                }
            }
        });
    }

    // 搜索
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // data is the intent SearchActivity sets, carrying the "communityname" and "communityid"
        // extras.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            String communityname = data.getStringExtra("communityname");
            String communityid = data.getStringExtra("communityid");
            String communityid_sharedPreferences = sharedPreferencesone.getString("settingcommunity_id", "");
            // An empty saved id means no community was chosen before, so this is a first pick.
            if (communityid_sharedPreferences.equals("")) {
                // A first pick also stores the "first" flag and the API server URL, then opens the
                // main screen with a version check.
                sharedPreferencesone.edit().putString("settingcommunity_id", communityid)
                        .putString("settingcommunity_name", communityname).putString("first", "1")
                        .putString("serversurl", ApplicationSetting.API_URL).commit();
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("checkversion", true);
                startActivity(intent);
            } else {
                // Changing the community only updates id and name and hands RESULT_OK back to
                // whichever screen started this one.
                sharedPreferencesone.edit().putString("settingcommunity_id", communityid)
                        .putString("settingcommunity_name", communityname).commit();
                Intent intent = new Intent();
                setResult(Activity.RESULT_OK, intent);
            }
            finish();

        }
    }


    /**
     * A null list is skipped, so the current adapter and alphaIndexer stay as they were.
     */
    private void setAdapter(List<CommunityProject> list) {
        if (list != null) {
            communityadapter = new ListAdapter(this, list);
            lvCommunityProjectList.setAdapter(communityadapter);
        }
    }

    /**
     * Rows show a letter caption above the first community of each run of equal initials, the same
     * rule the constructor uses to fill alphaIndexer.
     */
    private class ListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<CommunityProject> list;

        public ListAdapter(Context context, List<CommunityProject> list) {
            inflater = LayoutInflater.from(context);
            this.list = list;
            // Replacing the shared map keeps the side bar in step with the adapter now on screen,
            // and letters from the previous list are dropped.
            alphaIndexer = new HashMap<String, Integer>();
            for (int i = 0; i < list.size(); i++) {
                // 当前汉语拼音首字母
                String currentStr = list.get(i).getCommunityinitials();
                // 前面的汉语拼音首字母
                String previewStr = (i - 1) >= 0 ? list.get(i - 1)
                        .getCommunityinitials() : " ";
                // Item 0 is compared with a single space, so it always gets an index entry unless
                // its initials are exactly " ".
                if (!previewStr.equals(currentStr)) {
                    String name = list.get(i).getCommunityinitials();
                    alphaIndexer.put(name, i);
                }
            }
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.public_cityhot_item,
                        null);
                holder = new ViewHolder();
                holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
                holder.name = (TextView) convertView
                        .findViewById(R.id.public_cityhot_item_textview);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name.setText(list.get(position).getCommunityname());

            // Repeats the constructor's comparison row by row, so the caption shows only where the
            // initials change from the row above.
            String currentStr = list.get(position).getCommunityinitials();

            String previewStr = (position - 1) >= 0 ? list.get(position - 1).getCommunityinitials() : " ";
            if (!previewStr.equals(currentStr)) {
                holder.alpha.setVisibility(View.VISIBLE);
                holder.alpha.setText(currentStr);
            } else {
                // A recycled row may still carry a visible caption from another position, so it
                // has to be hidden explicitly.
                holder.alpha.setVisibility(View.GONE);
            }
            return convertView;
        }

        private class ViewHolder {
            TextView alpha;
            TextView name;
        }

    }

    class CityListOnItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos,
                                long id) {
            // The list's own adapter wraps ours together with the header views, so pos counts the
            // headers and a header row yields null, which the check below ignores.
            CommunityProject cityModel = (CommunityProject) lvCommunityProjectList.getAdapter().getItem(pos);
            if (cityModel != null) {
                String communityid_sharedPreferences = sharedPreferencesone.getString("settingcommunity_id", "");
                // Same first-pick versus change branching as onActivityResult, using the tapped
                // row's id and name.
                if (communityid_sharedPreferences.equals("")) {
                    sharedPreferencesone.edit().putString("settingcommunity_id", cityModel.getId())
                            .putString("settingcommunity_name", cityModel.getCommunityname())
                            .putString("first", "1")
                            .putString("serversurl", ApplicationSetting.API_URL)
                            .commit();
                    Intent intent = new Intent(CityListActivity.this, MainActivity.class);
                    intent.putExtra("checkversion", true);
                    CityListActivity.this.startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    sharedPreferencesone.edit().putString("settingcommunity_id", cityModel.getId())
                            .putString("settingcommunity_name", cityModel.getCommunityname()).commit();
                    setResult(Activity.RESULT_OK, intent);
                }
                finish();
            }
        }

    }

    /**
     * The window flags make the bubble neither focusable nor touchable, so it never takes input
     * from the list or side bar beneath it.
     */
    private void initOverlay() {
        LayoutInflater inflater = LayoutInflater.from(this);
        overlay = (TextView) inflater.inflate(R.layout.overlay, null);
        overlay.setVisibility(View.INVISIBLE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        windowManager = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(overlay, lp);
    }

    private class LetterListViewListener implements
            MyLetterListView.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(final String s) {
            // Letters with no community in the current list are ignored, leaving the scroll
            // position and the bubble unchanged.
            if (alphaIndexer.get(s) != null) {
                int position = alphaIndexer.get(s);
                // alphaIndexer holds adapter positions; adding the four header views turns them
                // into list positions, so letter B at index 2 scrolls to row 6.
                lvCommunityProjectList.setSelection(position + 4);// 列表有4个头部视图
                overlay.setText(s);
                overlay.setVisibility(View.VISIBLE);
                // Removing the pending hide before posting it again restarts the 1500 ms
                // countdown, so the bubble stays up until 1.5 s after the last letter change.
                handler.removeCallbacks(overlayThread);
                // 延迟1.5秒后执行，让overlay为不可见
                handler.postDelayed(overlayThread, 1500);
            }
        }
    }

    // 设置overlay不可见
    private class OverlayThread implements Runnable {
        @Override
        public void run() {
            overlay.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // The overlay was added to the window manager directly, not to the layout, so it has to be
        // removed before the activity goes away.
        windowManager.removeView(overlay);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first back event is handled here; repeats from a held key fall through to the
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            attention();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onMyClick(View v) {
        if (v == parentbtn_left) {
            attention();
        }
    }

    /**
     * Closing without a saved community asks for confirmation first; once one is saved the screen
     * just closes.
     */
    private void attention() {
        String communityid_sharedpreferences = sharedPreferencesone.getString("settingcommunity_id", "");
        if (communityid_sharedpreferences == null || communityid_sharedpreferences.equals("")) {
            CustomAlertView.showAlertView(this, "提示", "您还未选择小区,确认退出？", "确定",
                    new CustomAlertView.OnAlertViewClickListener() {
                @Override
                public void OnAlertViewClick() {
                    finish();
                }
            }, new String[]{"取消"}, null, true);
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name pairs with onPageEnd in onPause so the analytics agent can time this
        // screen.
        MobclickAgent.onPageStart("CommunitySwitch");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CommunitySwitch");
        MobclickAgent.onPause(this);
    }
}
