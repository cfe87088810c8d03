/*
 * Shows every service of the current community in two sections, property services and life
 * services. onCreate builds the views, then issues one GET per category. Each response is parsed
 * into a list of strings and laid out in its own section under a header, in rows of four service
 * views. The two requests run independently and each writes only to its own container, so the
 * order they finish in does not matter. Results of activities started from a service view go to
 * HomeViewUtils, and page time is tracked with MobclickAgent.
 */
package com.melverel.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrelin.frame.utils.DeviceUtil;
import com.melverel.R;
import com.melverel.common.CommonActivity;
import com.melverel.util.ApplicationSetting;
import com.melverel.util.HomeViewUtils;
import com.melverel.util.ToastUtils;
import com.melverel.util.URLWebApi;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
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
 * 查看小区所有服务
 */
public class ShowServiceActivity extends CommonActivity{
	private LinearLayout propertyService,lifeService;
	/**
	 * Category keys sent in the request; loadData uses the same key to pick the target container.
	 */
	private static final String WUYEFUWUKEY="propertyService";
	private static final String SHENGHUOFUWUKEY="lifeService";
	private static final String WUYEFUWU = "物业服务";//物业服务
	private static final String SHENGHUOFUWU = "生活服务";//生活服务
	private URLWebApi webapi ;
	private ApplicationSetting setting;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showservice);
		set_Title("全部");
		// initViews must run first, because loadData reads webapi and setting, which initViews
		// creates.
		initViews();
		initEvents();
		loadData(WUYEFUWUKEY);
		loadData(SHENGHUOFUWUKEY);
	}
	/**
	 * category ：分类名称
	 */
	private void loadData(final String category) {
		HttpUtils https=new HttpUtils();
		// The query combines the saved community id and the category; getParam builds the final
		// URL from this path.
		String url=webapi.getParam("/1.0/community/communityIcon?community_id="+setting.loadCommunityId()+"&category="+category);
		https.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			// A failure is ignored, so that section gets no header or items.
			@Override
			public void onFailure(HttpException ex, String msg) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					JSONObject result_obj = obj.optJSONObject("result");
					// A resultCode of "0" means success. The items are read from the top-level
					// "list", not from inside result.
					if (result_obj.getString("resultCode").equals("0")) {
						JSONArray array = obj.getJSONArray("list");
						List<String>data_service=new ArrayList<String>();
						if (array != null) {
							for (int i = 0; i < array.length(); i++) {
								// Each element is taken as a string and later passed to
								// HomeViewUtils.createServiceView.
								data_service.add(array.getString(i));
							}
							 if(category.equals(WUYEFUWUKEY)){
								 dealServiceData(data_service,propertyService,WUYEFUWU);
							}else if(category.equals(SHENGHUOFUWUKEY)){
								dealServiceData(data_service,lifeService,SHENGHUOFUWU);
							}
						}
					} else {
						// Any other code shows the server's message as a toast.
						String message = result_obj.getString("resultMessage");
						ToastUtils.showShort(mContext, message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * 数据处理
	 */
	protected void dealServiceData(List<String> data_service, LinearLayout lin,String service_name) {
		// A null or empty list adds nothing and leaves the section's visibility unchanged.
		if(data_service!=null&&data_service.size()!=0){
			LinearLayout children_lin=null;
			int count_div=4;
			lin.setVisibility(View.VISIBLE);
			lin.addView(createHeaderView(service_name));
			for (int i = 0; i < data_service.size(); i++) {
				// A new horizontal row starts at every fourth item. With 6 items, i = 0 opens row
				// one for items 0 to 3, and i = 4 opens row two for items 4 and 5.
				if(i%count_div==0){
					children_lin=new LinearLayout(mContext);
					children_lin.setOrientation(LinearLayout.HORIZONTAL);
					LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					params.topMargin=DeviceUtil.dip2px(mContext, 12);
					params.bottomMargin=DeviceUtil.dip2px(mContext, 15);
					children_lin.setLayoutParams(params);
					lin.addView(children_lin);
				}
				// children_lin is never null here, because i = 0 always opens a row first.
				View view_service=HomeViewUtils.createServiceView(mContext, data_service.get(i));
				children_lin.addView(view_service);
			}
		}
	}
	/**
	 * Builds the title bar that sits above a section's rows of service views.
	 */
	private View createHeaderView(String service_name) {
		TextView tv=new TextView(mContext);
		tv.setMinHeight(DeviceUtil.dip2px(mContext, 40));
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
		tv.setText(service_name);
		tv.setBackgroundColor(Color.parseColor("#F8F8F8"));
		tv.setPadding(DeviceUtil.dip2px(mContext, 10), 0, 0, 0);
		return tv;
	}
	private void initEvents() {
		
	}
	private void initViews() {
		webapi = new URLWebApi(mContext);
		setting=new ApplicationSetting(mContext);
		propertyService=(LinearLayout) findViewById(R.id.propertyService);
		lifeService=(LinearLayout) findViewById(R.id.lifeService);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 处理服务项的事件 
		HomeViewUtils.dealWithReasult(requestCode, resultCode, data, this);
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * 友盟统计代码
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The page name must match the one in onPause so the start and end calls pair up.
		MobclickAgent.onPageStart("FunctionPage"); //统计页面
		MobclickAgent.onResume(this);  			   //统计时长
 	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FunctionPage");
		MobclickAgent.onPause(this);
	}
}
