/*
 * Lists the property coupons for the room saved under "jiaofei_room_id" and claims a coupon when
 * its row is tapped. onCreate sets the refresh listener first and then calls setRefreshing, so the
 * pull-down callback does the first load, and each later pull reloads. A load cancels an earlier
 * request still in flight, rebuilds datas and hands it to the adapter. Claiming is a separate
 * request whose outcome is shown only as a toast; it does not reload the list.
 */
package com.melverel.ReservationService;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrelin.frame.pulltorefresh.PullToRefreshBase;
import com.renrelin.frame.pulltorefresh.PullToRefreshListView;
import com.melverel.R;
import com.melverel.ReservationService.adapter.PropertyCouponAdapter;
import com.melverel.ReservationService.model.PropertyCouponModel;
import com.melverel.common.CommonActivity;
import com.melverel.util.ToastUtils;
import com.melverel.util.Tool;
import com.melverel.util.URLWebApi;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PropertyCouponActivity extends CommonActivity {

	private PullToRefreshListView listview;
	private PropertyCouponAdapter adapter;
	private List<PropertyCouponModel> datas = new ArrayList<PropertyCouponModel>();
	private TextView nodata;
	private Dialog dialog;
	private URLWebApi webapi;   
	private String roommid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_propertycoupon);
		set_Title("物业优惠券");
		initViews();
		initEvents();
		// Must come after initEvents, because loading happens only in the refresh listener that
		// initEvents installs.
		listview.setRefreshing();
	}

	private void initEvents() {
		// Pull from start only; the pull-up callback below is empty, so there is no paging.
		listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row comes from the parent's adapter rather than datas.get(position), so the
				// position is resolved by the adapter the list view actually uses, which keeps any
				// header rows out of the count.
				PropertyCouponModel model = (PropertyCouponModel)parent.getAdapter().getItem(position);
				getCoupon(model.getId());
			}
		});
	}
	
	/**
	 * 领取优惠券
	 * @param id
	 */
	private void getCoupon(String id){
		HttpUtils http = new HttpUtils();
		String url = webapi.getParam("/1.0/propertyFees/getCoupon?id="+id);
		// Shown before sending; both callbacks dismiss it.
		dialog.show();
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog.dismiss();
				ToastUtils.HttpToast(arg0.getExceptionCode(),mContext,0);
			}
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				dialog.dismiss();
				try {
					JSONObject obj = new JSONObject(info.result);
					String resultCode = obj.optJSONObject("result").optString("resultCode");
					String resultMessage = obj.optJSONObject("result").optString("resultMessage").trim();
					// "0" means the coupon was claimed; any other code shows the server's trimmed
					// resultMessage.
					if(resultCode.equals("0")){
						ToastUtils.showShort(mContext, "领取成功");
					} else {
						ToastUtils.showShort(mContext, resultMessage);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void initViews() {
		webapi = new URLWebApi(mContext);
		dialog = Tool.createLoadingDialog(mContext);
		// "-1" is sent as the room id when none has been saved.
		roommid = sharedPreferences.getString("jiaofei_room_id", "-1");
		nodata = (TextView) findViewById(R.id.nodata);
		listview = (PullToRefreshListView)findViewById(R.id.listview);
		listview.getRefreshableView().setAdapter(adapter = new PropertyCouponAdapter(mContext,false));
	}
	
	private void loadData(){
		// Cancels the earlier request only while it is still running (not FAILURE, SUCCESS or
		// CANCELLED), so a new pull drops an old response that hasn't arrived yet.
		if(httphandler1 != null && httphandler1.getState() != HttpHandler.State.FAILURE
				&& httphandler1.getState() != HttpHandler.State.SUCCESS && httphandler1.getState() != HttpHandler.State.CANCELLED)
			httphandler1.cancel();
		
		HttpUtils http = new HttpUtils();
		String url = webapi.getParam("/1.0/propertyFees/couponList?room_id="+roommid);
		httphandler1 = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// A failed load only ends the refresh animation; the previous rows stay and no
				// message is shown.
				listview.onRefreshComplete();
			}
			
			@Override
			public void onStart() {
				super.onStart();
				// Hidden at the start of each load; it comes back only when totalSize is "0".
				nodata.setVisibility(View.GONE);
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				listview.onRefreshComplete();
				try {
					JSONObject obj = new JSONObject(info.result);
					String resultCode = obj.optJSONObject("result").optString("resultCode");
					String totalSize = obj.optJSONObject("result").optString("totalSize");
					// Only resultCode "0" clears and redraws the list; any other code keeps the
					// rows from the last successful load.
					if(resultCode.equals("0")){
						datas.clear();
						// totalSize "0" skips parsing and shows nodata, and the adapter still
						// receives the now-empty datas, which clears the old rows.
						if(!totalSize.equals("0")){
							JSONArray array = obj.optJSONArray("list");
							for (int i = 0; i < array.length(); i++) {
								PropertyCouponModel model = new PropertyCouponModel();
								model.setDatas(array.getJSONObject(i));
								datas.add(model);
							}
						}else{
							nodata.setVisibility(View.VISIBLE);
						}
						adapter.changeDatas(datas);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("WuyefeiPage3");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("WuyefeiPage3");
		MobclickAgent.onPause(this);
	}
}
