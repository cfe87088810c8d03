/*
 * An activity version of the water-order list: it pages the order list ten at a time into a
 * pull-to-refresh view and starts the first load as soon as it is created. pageno is the page
 * being requested and current is the last page that loaded. Failures restore pageno and show a
 * toast. An order matching the trade number from the intent that is still in state 1 is shown as
 * state 2, awaiting shipment.
 */
package com.melverel.water;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renrelin.frame.pulltorefresh.PullToRefreshBase;
import com.renrelin.frame.pulltorefresh.PullToRefreshListView;
import com.melverel.R;
import com.melverel.common.CommonActivity;
import com.melverel.util.ToastUtils;
import com.melverel.util.URLWebApi;
import com.melverel.water.adapter.WaterOrderAdapter;
import com.melverel.water.model.WaterOrderModel;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWaterOrderActivity extends CommonActivity {
	
	/**
	 * Requested page; pull-down sets it to 1 and pull-up increments it before sending.
	 */
	private int pageno = 1;
	/**
	 * Last successful page, used to undo pageno after a failed request.
	 */
	private int current = 1;
	private PullToRefreshListView listview;
	private TextView isempty;
	private WaterOrderAdapter adapter;
	private List<WaterOrderModel> datas = new ArrayList<WaterOrderModel>();
	private URLWebApi webapi;
	private String out_trade_no;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mywaterorder);
		set_Title("我的送水服务");
		initViews();
		initEvents();
		
		// Runs after initEvents, so the refresh listener is already registered when this refresh
		// starts the first load.
		listview.setRefreshing();
	}
	
	private void initEvents() {
	
		listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			// 下拉
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageno = 1;
				getDate();
			}

			// 上拉
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageno++;
				getDate();
			}
		});
	}

	
	private void initViews() {
		// May be null when the intent has no such extra; then no order is relabelled.
		out_trade_no=getIntent().getStringExtra("out_trade_no");
		// mContext is inherited from CommonActivity and is also used by the adapter and the
		// failure toast.
		webapi=new URLWebApi(mContext);
		isempty = (TextView)findViewById(R.id.isempty);
		listview = (PullToRefreshListView)findViewById(R.id.listview);
		adapter = new WaterOrderAdapter(mContext);
		listview.getRefreshableView().setAdapter(adapter);
		adapter.changeDatas(datas);
	}
	
	private void getDate() {
		HttpUtils http = new HttpUtils();
		// Page and size are put in the path, for example page=2&pagesize=10 for the second pull-up
		// page.
		String url=webapi.getParam("/1.0/service/orderWaterList?page="+pageno+"&pagesize=10");
		isempty.setVisibility(View.GONE);
		http.send(HttpRequest.HttpMethod.POST,url,new RequestCallBack<String>(){
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				listview.onRefreshComplete();
				// A failed pull-up from page 2 to 3 sets pageno back to 2, so the next pull-up
				// asks for page 3 again.
				pageno = current;
				ToastUtils.HttpToast(arg0.getExceptionCode(),mContext,0);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				listview.onRefreshComplete();
				current = pageno;
				// The first page replaces the list and later pages append to it. This happens
				// before parsing, so a broken page-1 reply still clears the list.
				if (pageno == 1) {
					datas.clear();
				}
				try {
					JSONObject obj=new JSONObject(arg0.result);
					String resultCode = obj.optJSONObject("result").optString("resultCode");
					int totalSize=obj.optJSONObject("result").optInt("totalSize");
					if (resultCode.equals("0")) {
						JSONArray array = obj.optJSONArray("list");
						if(array!=null&&array.length()>0){
							for (int i = 0; i < array.length(); i++) {
								WaterOrderModel model=new WaterOrderModel();
								model.setDatas(array.getJSONObject(i));
								// The relabel applies only to the matching order in state 1 and
								// changes just the local model.
								if(out_trade_no!=null&&model.getState().equals("1")&&model.getOut_trade_no().equals(out_trade_no)){
									model.setState("2");
									model.setOrder_state("待发货");
								}
								datas.add(model);
							}
						}
					}
					// Pull-up stays enabled while loaded rows are fewer than totalSize: 10 of 25
					// gives BOTH, and 25 of 25 gives pull-down only.
					if (datas.size()<totalSize) {
						listview.setMode(PullToRefreshBase.Mode.BOTH);
					}else {
						listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
					adapter.notifyDataSetChanged();
					if (datas.size()==0) {
						isempty.setVisibility(View.VISIBLE);
					}else {
						isempty.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					// Rows parsed before the error are kept and shown; the empty label depends
					// only on the row count.
					e.printStackTrace();
					adapter.notifyDataSetChanged();
					isempty.setVisibility(datas.size()==0 ? View.VISIBLE : View.GONE);
				}
				
				
			}
		});
	}

}
