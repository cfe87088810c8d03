/*
 * Shows the bookable projects for the community saved under "jiaofei_community_id" and opens a
 * booking screen for the one tapped. onCreate sets up the views, then the click listener, then
 * starts a GET request. The callback turns each entry of the response's "list" into a
 * PlaceSelectModel appended to datas, and passes only the project names to the adapter, so adapter
 * rows and datas share positions. A tap reads the model at that position and picks the target
 * activity by project_type. The myempty view is both the list's empty view and the place where
 * load errors are written.
 */
package com.melverel.ReservationService;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrelin.frame.adapters.CommonAdapter;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.LogUtil;
import com.melverel.R;
import com.melverel.common.CommonActivity;
import com.melverel.ui.entity.PlaceSelectModel;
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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceSelectActivity extends CommonActivity {

	private ListView placeselect_listview;
	/**
	 * Filled in response order, so index i here is row i of the adapter; the click handler depends
	 * on that match.
	 */
	private List<PlaceSelectModel> datas = new ArrayList<PlaceSelectModel>();

	private Dialog dialog;
	private URLWebApi api;
	private MyAdapter adapter;
	
	private TextView myempty;

	/**
	 * 名称 与 简介 的对应表
	 */
	private Map<String, List<PlaceSelectModel>> duiyingbiao = new HashMap<String, List<PlaceSelectModel>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_placeselect);
		set_Title("选择服务");
		initViews();
		initEvents();
		loadData();
	}

	private void loadData() {

		HttpUtils http = new HttpUtils();
		// Falls back to community "11" when no id has been saved under this key.
		String community_id = sharedPreferences.getString("jiaofei_community_id", "11");
		String url = api.getParam("/1.0/reserve/index?community_id=" + community_id);
		LogUtil.e("url", url);
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String arg1) {
				dialog.dismiss();
				myempty.setText("加载失败");
				ToastUtils.HttpToast(exception.getExceptionCode(),PlaceSelectActivity.this,0);
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				dialog.dismiss();
				try {
					JSONObject obj = new JSONObject(info.result);
					String requestCode = obj.optJSONObject("result").optString("resultCode");

					// Only resultCode "0" or "1" continues; any other code puts the server's
					// resultMessage into the empty view and leaves the list untouched.
					if (!requestCode.equals("0") && !requestCode.equals("1")) {// 失败
						myempty.setText(obj.optJSONObject("result").optString("resultMessage"));
						return;
					}

					// A missing "list" array shows "暂无场馆信息" at once; an empty array gets through
					// here and shows the same text at the size check below.
					JSONArray array = obj.optJSONArray("list");
					if (array == null) {
						myempty.setText("暂无场馆信息");
						return;
					}
					
					
					List<String> list = new ArrayList<String>();
					for (int i = 0; i < array.length(); i++) {

						PlaceSelectModel model = new PlaceSelectModel();
						model.setDatas(array.getJSONObject(i));
						datas.add(model);
						
						// Only names reach the adapter; the full model stays in datas for the
						// click handler.
						list.add(model.getProject_name());
					}

					if (list.size() > 0) {
						initDate(list);
					}else{
						myempty.setText("暂无场馆信息");
					}

				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.showShort(getApplicationContext(), "数据错误");
					myempty.setText("数据错误");
				}

			}

			// The dialog is shown before the request goes out, and both onSuccess and onFailure
			// dismiss it.
			@Override
			public void onStart() {
				super.onStart();
				dialog.show();
			}
		});
	}

	/**
	 * @param list
	 */
	private void initDate(List<String> list) {
		adapter.changeDatas(list);
	}



	private void initEvents() {
		placeselect_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				String project_type = "";
				String intro = "";
				String intentdata = "";
				String project_name = "";
				ArrayList<String> arrayList = new ArrayList<String>();
				
				// Guards against positions outside datas; project_type then stays "", no branch
				// below matches, and the tap does nothing.
				if (arg2 >= 0 && arg2 < datas.size()) {
					intentdata = datas.get(arg2).getId();
					intro = datas.get(arg2).getIntro();
					project_type = datas.get(arg2).getProject_type();
					project_name = datas.get(arg2).getProject_name();
					arrayList = datas.get(arg2).getShut_time();
				}
				
				// 1 乒乓球
				if ("1".equals(project_type)) {

					// Types "1" and "3" both open PingpongPlaceActivity with the same extras, so
					// that screen can tell them apart only by the "project_type" extra. Any type
					// other than "1", "2" or "3" opens nothing.
					Intent intent = new Intent(PlaceSelectActivity.this, PingpongPlaceActivity.class);
					intent.putExtra("name", project_name);
					intent.putExtra("project_type", project_type);
					intent.putExtra("intro", intro);
					intent.putExtra("id", intentdata);
					intent.putStringArrayListExtra("array", arrayList);

					startActivity(intent);

				} else if ("2".equals(project_type)) {

					Intent intent = new Intent(PlaceSelectActivity.this, SwinActivity.class);
					intent.putExtra("name", project_name);
					intent.putExtra("id", intentdata);
					intent.putExtra("project_type", project_type);
					intent.putExtra("intro", intro);
					intent.putStringArrayListExtra("array", arrayList);
					startActivity(intent);

				} else if ("3".equals(project_type)) {

					Intent intent = new Intent(PlaceSelectActivity.this, PingpongPlaceActivity.class);
					intent.putExtra("name", project_name);
					// id
					intent.putExtra("id",intentdata);
					intent.putExtra("project_type", project_type);
					intent.putExtra("intro", intro);
					intent.putStringArrayListExtra("array", arrayList);
					startActivity(intent);

				}
				
			}
		
		});
	}

	/**
	 * 获得项目简介
	 * 
	 * @param project_name
	 * @return
	 */
	private String getintraduce_Detail(String project_name) {

		String detail = "";
		// Returns the intro of the first model stored under the name, or "" when the name is
		// absent or its list is empty.
		List<PlaceSelectModel> shuju = duiyingbiao.get(project_name);

		if (shuju != null && shuju.size() > 0) {
			detail = shuju.get(0).getIntro();
		}

		return detail;
	}

	/**
	 * @param project_name
	 * @return
	 */
	private ArrayList<String> getListFromProject_type(String project_name) {

		ArrayList<String> intentData = new ArrayList<String>();

		List<PlaceSelectModel> shuju = duiyingbiao.get(project_name);

		if (shuju != null) {

			for (int i = 0; i < shuju.size(); i++) {

				// Each entry joins id and sub_name with "|", e.g. id "7" and sub_name "A" give
				// "7|A"; an absent name gives an empty list.
				String ss = shuju.get(i).getId() + "|" + shuju.get(i).getSub_name();

				intentData.add(ss);
			}
		}

		return intentData;
	}

	/**
	 * 获得游泳ID和sub_name
	 * 
	 * @param project_name
	 * @return
	 */
	private String getSwimmingIDAndSubnameFromProject_type(String project_name) {

		String id = "";
		List<PlaceSelectModel> shuju = duiyingbiao.get(project_name);

		if (shuju != null && shuju.size() > 0) {
			// Same "id|sub_name" format as above, but only for the first model; returns "" when
			// there is none.
			id = shuju.get(0).getId() + "|" + shuju.get(0).getSub_name();
		}

		return id;
	}

	private void initViews() {
		api = new URLWebApi(this);
		dialog = Tool.createLoadingDialog(this);

		placeselect_listview = (ListView) findViewById(R.id.placeselect_listview);
		myempty = (TextView) findViewById(R.id.myempty);
		// myempty is shown whenever the adapter has no rows, so the messages loadData writes into
		// it appear exactly when no names were loaded.
		placeselect_listview.setEmptyView(myempty);

		adapter = new MyAdapter(this);
		placeselect_listview.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page name must match the one ended in onPause so the analytics page span closes.
		MobclickAgent.onPageStart("ReservationPage1");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ReservationPage1");
		MobclickAgent.onPause(this);
	}

	/**
	 * 适配器
	 *
	 */
	class MyAdapter extends CommonAdapter {

		private Context mcontext;

		public MyAdapter(Context context) {
			this.mcontext = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			RelativeLayout rel;
			TextView tv;

			// Builds each row in code: a white RelativeLayout with 15dp top and bottom padding,
			// the name text at child index 0, and an arrow image pinned right and centred
			// vertically.
			if (convertView == null) {

				rel = new RelativeLayout(mcontext);

				AbsListView.LayoutParams relparams = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
				rel.setPadding(0, DeviceUtil.dip2px(mcontext, 15), 0, DeviceUtil.dip2px(mcontext, 15));
				rel.setLayoutParams(relparams);
				rel.setBackgroundColor(Color.parseColor("#ffffff"));

				/**
				 * 场馆名称
				 */
				tv = new TextView(mcontext);
				tv.setId(1314);
				tv.setTextColor(Color.parseColor("#000000"));
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.leftMargin = DeviceUtil.dip2px(mcontext, 15);
				rel.addView(tv, params);

				/**
				 * 下一步
				 */
				ImageView image = new ImageView(mcontext);
				image.setImageResource(R.drawable.cart_go);
				RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				params2.rightMargin = DeviceUtil.dip2px(mcontext, 10);
				params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params2.addRule(RelativeLayout.CENTER_VERTICAL);
				rel.addView(image, params2);

			} else {

				rel = (RelativeLayout) convertView;
				// Recycled rows find the text view as child 0, so it must stay the first view
				// added above; adding anything before it would break this cast.
				tv = (TextView) rel.getChildAt(0);
			}

			// The adapter list holds the Strings given to changeDatas in initDate, which is why
			// this cast holds.
			String project_name = (String) list.get(position);

			rel.setTag(project_name);
			tv.setText(project_name);

			return rel;
		}
	}
}
