/*
 * Shows the user's water-delivery orders in a pull-to-refresh list, loaded ten at a time by POST
 * into a single list that the adapter displays. onCreateView reads the trade number from the
 * arguments, then builds the views and registers the refresh listener. Each onResume starts a
 * refresh, and pull gestures pick the page. pageno is the page being requested and current is the
 * last page that loaded, so a failed request can roll back. A listed order that matches the passed
 * trade number and is still in state 1 is shown locally as state 2 with its label changed to
 * awaiting shipment.
 */
package com.melverel.water;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renrelin.frame.pulltorefresh.PullToRefreshBase;
import com.renrelin.frame.pulltorefresh.PullToRefreshListView;
import com.melverel.R;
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

public class MyWaterFragment extends Fragment {

	    /**
	     * Page to request next; pull-down resets it to 1 and pull-up increments it before the
	     * request is sent.
	     */
	    private int pageno = 1;
	    /**
	     * Last page that loaded successfully, kept so onFailure can restore pageno.
	     */
	    private int current = 1;
	    private PullToRefreshListView listview;
	    private TextView isempty;
	    private WaterOrderAdapter adapter;
	    /**
	     * Every request clears or appends to this list in place and then calls
	     * notifyDataSetChanged.
	     */
	    private List<WaterOrderModel> datas = new ArrayList<WaterOrderModel>();
	    private URLWebApi webapi;
	    private View rootview;
	    private Context mContext;
	    /**
	     * Trade number from the arguments; it may be null, and then no order is relabelled.
	     */
	    private String out_trade_no;

	    @Nullable
	    @Override
	    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
	        rootview = inflater.inflate(R.layout.activity_mywaterorder,container,false);
	        // The arguments bundle is only set by newInstance, so the fragment has to be created
	        // through it.
	        out_trade_no=getArguments().getString("out_trade_no");
	        initViews();
	        initEvents();
	        return rootview;
	    }

		public static MyWaterFragment newInstance(String out_trade_no){
			MyWaterFragment fragment=new MyWaterFragment();
			Bundle argu=new Bundle();
			argu.putString("out_trade_no",out_trade_no);
			fragment.setArguments(argu);
			return fragment;
		}
	    private void initEvents() {

	        // Starts with pull-down only; onSuccess enables pull-up while fewer rows are loaded
	        // than the server reports.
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
	                // The page is advanced before the request; onFailure moves it back to current.
	                pageno++;
	                getDate();
	            }
	        });
	    }

	    @Override
	    public void onResume() {
	        super.onResume();
	        // Puts the list into the refreshing state, which runs the refresh listener, so the
	        // orders reload each time the fragment resumes.
	        listview.setRefreshing();
	    }


	    private void initViews() {
	        // The activity context is stored here and used by the API helper, the adapter and the
	        // failure toast.
	        mContext=getActivity();
	        webapi=new URLWebApi(mContext);
	        isempty = (TextView)rootview.findViewById(R.id.isempty);
	        listview = (PullToRefreshListView)rootview.findViewById(R.id.listview);
	        adapter = new WaterOrderAdapter(mContext);
	        listview.getRefreshableView().setAdapter(adapter);
	        adapter.changeDatas(datas);
	    }

	    private void getDate() {
	        HttpUtils http = new HttpUtils();
	        // The page number is embedded in the path, so pageno 3 requests page=3&pagesize=10.
	        String url=webapi.getParam("/1.0/service/orderWaterList?page="+pageno+"&pagesize=10");
	        // Hides the empty label while loading; onSuccess decides whether it reappears.
	        isempty.setVisibility(View.GONE);
	        http.send(HttpRequest.HttpMethod.POST,url,new RequestCallBack<String>(){
	            @Override
	            public void onFailure(HttpException arg0, String arg1) {
	                listview.onRefreshComplete();
	                // Rolls back a failed page: with current 2 and a failed pull-up to 3, pageno
	                // returns to 2, so the next pull-up asks for 3 again.
	                pageno = current;
	                ToastUtils.HttpToast(arg0.getExceptionCode(),mContext,0);
	            }

	            @Override
	            public void onSuccess(ResponseInfo<String> arg0) {
	                listview.onRefreshComplete();
	                current = pageno;
	                // Page 1 replaces the list and later pages append. The clear happens before
	                // parsing, so even an unparsable page-1 reply empties the list.
	                if (pageno == 1) {
	                    datas.clear();
	                }
	                try {
	                    JSONObject obj=new JSONObject(arg0.result);
	                    String resultCode = obj.optJSONObject("result").optString("resultCode");
	                    // totalSize is 0 when absent. Rows are added only when resultCode is "0".
	                    int totalSize=obj.optJSONObject("result").optInt("totalSize");
	                    if (resultCode.equals("0")) {
	                        JSONArray array = obj.optJSONArray("list");
	                        if(array!=null&&array.length()>0){
	                            for (int i = 0; i < array.length(); i++) {
	                                WaterOrderModel model=new WaterOrderModel();
	                                model.setDatas(array.getJSONObject(i));
									// Only an order in state 1 whose trade number equals
									// out_trade_no is changed, and only in this local copy.
									if(out_trade_no!=null&&model.getState().equals("1")&&model.getOut_trade_no().equals(out_trade_no)){
										model.setState("2");
										model.setOrder_state("待发货");
									}
	                                datas.add(model);
	                            }
	                        }
	                    }
	                    // With totalSize 25, ten rows after page 1 and twenty after page 2 keep
	                    // pull-up on (BOTH). At 25 rows it returns to pull-down only.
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
	                    // On a parse error, any rows already added stay; the list is redrawn and
	                    // the empty label follows the row count.
	                    e.printStackTrace();
	                    adapter.notifyDataSetChanged();
	                    isempty.setVisibility(datas.size()==0 ? View.VISIBLE : View.GONE);
	                }
	            }
	        });
	    }
	}
