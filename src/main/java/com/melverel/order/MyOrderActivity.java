/*
 * Shows the user's orders in a pull-to-refresh list filtered by five status tabs, and runs the
 * order actions offered on each row. Tapping a tab sets the status filter and resets paging, and
 * the list's refresh listener then calls initData, which starts an OrderListAsynTask that fetches
 * one page from /1.0/orderList and either replaces or appends the adapter's rows.
 * OrderListsAdapter builds each order row plus one sub-row per good, choosing button labels and
 * tags from the order status and return state, and ItemClickListener maps those tags to cancel,
 * pay, logistics, confirm, return/exchange and review actions. The cancel, confirm, return and
 * exchange-receipt calls post to the server under the shared loading dialog and, on result code 0
 * or 1, reload from page 1. The tabs, the refresh listener, the task and these callbacks all read
 * and write the same state and pageIndex fields.
 */
package com.melverel.order;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrelin.frame.adapters.CommonListAdapter;
import com.renrelin.frame.components.AlertDialogUtil;
import com.renrelin.frame.pulltorefresh.PullToRefreshBase;
import com.renrelin.frame.pulltorefresh.PullToRefreshListView;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.melverel.R;
import com.melverel.common.CommonActivity;
import com.melverel.components.CustomAlertView;
import com.melverel.main.PaymentActivity;
import com.melverel.ui.entity.ResultModel;
import com.melverel.ui.helper.WebApi;
import com.melverel.util.ToastUtils;
import com.melverel.util.Tool;
import com.melverel.util.URLWebApi;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  我的订单
 */
public class MyOrderActivity extends CommonActivity {

    private static final String TAG = "MyOrderActivity";

	/**
	 * List with pull-down (reload) and pull-up (next page) gestures; its mode decides whether
	 * pull-up is offered at all.
	 */
	private PullToRefreshListView listView=null;
	/**
	 * Server status filter for the current tab: -1 for all orders, otherwise an OrderState ordinal
	 * plus one, e.g. 1 for the unpaid tab. It is sent as the status query value and compared with
	 * a task's snapshot to drop stale results.
	 */
	private int state=-1;
	/**
	 * 1-based page number, read live by the running task; it is bumped before a pull-up load and
	 * rolled back when a load fails or is replaced.
	 */
	private int pageIndex=1;
	/**
	 * Page size sent to the server and also the threshold for deciding whether more pages exist.
	 */
	private int pageSize=10;
	private TextView tvAlls,tvUpays,tvShipped,tvPaid,tvReceipt;
	/**
	 * Indicator views under the five tabs; setSeclectedTab makes exactly the one under the
	 * selected tab visible.
	 */
	View v1,v2,v3,v4,v5;
	private WebApi webApi;
	/**
	 * Shared loading dialog shown around each POST below and dismissed in both its success and
	 * failure callbacks.
	 */
	private Dialog dialog;
	private URLWebApi urlapi ;
	private Toast mtoast;

	/**
	 * Reuses one Toast so rapid messages replace the text on screen instead of queuing a new toast
	 * per call.
	 */
	private void showText(String text) {
		if (mtoast == null) {
			mtoast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
		} else {
			mtoast.setText(text);
		}

		mtoast.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderlist);
		webApi=new WebApi(this);
        urlapi = new URLWebApi(this);
		dialog = Tool.createLoadingDialog(this);
		set_Title("我的订单");
		// initViews must run before initEvents, which attaches listeners to the tab views it
		// finds, and before setSeclectedTab, which touches the list and indicators.
		initViews();
		initEvents();
		// Selecting the all-orders tab is what starts the first load, through the list's refresh
		// listener.
		setSeclectedTab(0);
	}
	private void initEvents(){
		tvAlls.setOnClickListener(onclick);
		tvUpays.setOnClickListener(onclick);
		tvShipped.setOnClickListener(onclick);
		tvPaid.setOnClickListener(onclick);
		tvReceipt.setOnClickListener(onclick);
	}
	@Override
	protected void onMyClick(View v) {
		super.onMyClick(v);
		// Every click reaching here except the left title button is treated as a tab, so the
		// view's tag must be an Integer 0–4 as set in initViews.
		if (v!=parentbtn_left) {
			setSeclectedTab((Integer)v.getTag());
		}
	}
	private void initViews(){
		tvAlls=(TextView) findViewById(R.id.tv_alls);
		// Tags 0–4 are the tab indexes that onMyClick hands to setSeclectedTab.
		tvAlls.setTag(0);
		tvUpays=(TextView) findViewById(R.id.tv_upays);
		tvUpays.setTag(1);
		tvShipped=(TextView) findViewById(R.id.tv_shipped);
		tvShipped.setTag(2);
		tvPaid=(TextView) findViewById(R.id.tv_paid);
		tvPaid.setTag(3);
		tvReceipt=(TextView) findViewById(R.id.tv_receipt);
		tvReceipt.setTag(4);
		v1=findViewById(R.id.v1);
		v2=findViewById(R.id.v2);
		v3=findViewById(R.id.v3);
		v4=findViewById(R.id.v4);
		v5=findViewById(R.id.v5);
		listView=(PullToRefreshListView) findViewById(R.id.list_view);
		adpter=new OrderListsAdapter(this);
		listView.getRefreshableView().setAdapter(adpter);
		// Starts the adapter with an empty list so its list is non-null before the first load
		// clears or fills it.
		ArrayList<orderListModel> list=new ArrayList<>();
		adpter.changeDatas(list);
		initSearchReuslts();
	}
	/**
	 * Order statuses; the server code for each is its ordinal plus one, e.g. 未付款 is 1, 待发货 2, 待收货
	 * 3, 未评价 4 and 交易成功 7.
	 */
	public enum OrderState{
		未付款,
		待发货,
		待收货,
		未评价,
		已评价,
		已备货,
		交易成功,
		待退款,
		已取消订单,
		已退款
	}
	/**
	 * Per-good return/exchange states; the server's return_state is the ordinal itself, starting
	 * at 0 for 退换货 and reaching 9 for 卖家收货且已发新货.
	 */
	public enum GoodState{
		退换货,
		申请退货,
		拒绝退货,
		同意退货且等待买家发货,
		卖家收货且等待平台退款,
		退款成功,
		申请换货,
		拒绝换货,
		同意换货且等待买家发货,
		卖家收货且已发新货,
		换货成功
	}
	/**
	 * Labels indexed by the same numbers as GoodState, eleven entries for eleven constants, so
	 * goodStateArray[goodState] is the text for a return_state; a new state has to be added to
	 * both in the same position.
	 */
	public static String []goodStateArray={
		"退换货",
		"申请退货",
		"拒绝退货",
		"同意退货,等待买家发货",
		"卖家收货,等待平台退款",
		"退款成功",
		"申请换货",
		"拒绝换货",
		"同意换货,等待买家发货",
		"卖家收货且已发新货",
		"换货成功"
	};
	private void initData(){

		Log.e("TGA","daole");
		// Without a network no task is started and the current page index is kept as it is.
		if(DeviceUtil.isNetworkAvailable(this)){
			// A load still running is cancelled and the page index stepped back once, unless
			// already 1. Example: page 2 is loading after a pull-up from 1, the user pulls up
			// again, pageIndex goes to 3, back to 2 here, and page 2 is requested anew.
			if(as!=null&&as.getStatus()!=AsyncTask.Status.FINISHED){
				if(pageIndex!=1){
					pageIndex--;
				}
				as.cancel(true);
			}
			// The new task captures the current filter so its result can be ignored if the tab
			// changes before it returns.
			as=new OrderListAsynTask(state);
			as.execute();
		}else{
			AlertDialogUtil.showDialog(this, "温馨提示", "网络异常，请先检查网络");
		}
	}
	@Override
	public void finish() {
		super.finish();
		// Cancelling a running load when the screen closes keeps its onPostExecute from touching
		// the list of a finished activity.
		if(as!=null&&as.getStatus()!=AsyncTask.Status.FINISHED){
			as.cancel(true);
		}
	}
	private void initSearchReuslts(){
		// Pull-down restarts at page 1; pull-up advances one page before loading, and a failed
		// load undoes that step in onPostExecute.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				pageIndex = 1;
				initData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				pageIndex++ ;
				initData();
			}
		});

	}
	/**
	 * Each case highlights one tab, shows its indicator, resets to page 1 and sets the status
	 * filter; an index outside 0–4 changes only the refresh state below.
	 */
	private void setSeclectedTab(int index){
		switch (index) {
		case 0:
			tvAlls.setTextColor(getResources().getColor(R.color.newblue));
			tvUpays.setTextColor(getResources().getColor(R.color.newblack1));
			tvShipped.setTextColor(getResources().getColor(R.color.newblack1));
			tvPaid.setTextColor(getResources().getColor(R.color.newblack1));
			tvReceipt.setTextColor(getResources().getColor(R.color.newblack1));
			
			v1.setVisibility(View.VISIBLE);
			v2.setVisibility(View.GONE);
			v3.setVisibility(View.GONE);
			v4.setVisibility(View.GONE);
			v5.setVisibility(View.GONE);
			pageIndex=1;
			state=-1;
			break;
		case 1:
			tvAlls.setTextColor(getResources().getColor(R.color.newblack1));
			tvUpays.setTextColor(getResources().getColor(R.color.newblue));
			tvShipped.setTextColor(getResources().getColor(R.color.newblack1));
			tvPaid.setTextColor(getResources().getColor(R.color.newblack1));
			tvReceipt.setTextColor(getResources().getColor(R.color.newblack1));

			v1.setVisibility(View.GONE);
			v2.setVisibility(View.VISIBLE);
			v3.setVisibility(View.GONE);
			v4.setVisibility(View.GONE);
			v5.setVisibility(View.GONE);
			pageIndex=1;
			// Unpaid tab: status 1.
			state=OrderState.未付款.ordinal()+1;
			break;
		case 2:
			tvAlls.setTextColor(getResources().getColor(R.color.newblack1));
			tvUpays.setTextColor(getResources().getColor(R.color.newblack1));
			tvShipped.setTextColor(getResources().getColor(R.color.newblue));
			tvPaid.setTextColor(getResources().getColor(R.color.newblack1));
			tvReceipt.setTextColor(getResources().getColor(R.color.newblack1));

			v1.setVisibility(View.GONE);
			v2.setVisibility(View.GONE);
			v3.setVisibility(View.VISIBLE);
			v4.setVisibility(View.GONE);
			v5.setVisibility(View.GONE);
			pageIndex=1;
			// Status 3 (待收货) is used for the tvShipped tab.
			state=OrderState.待收货.ordinal()+1;
			break;
		case 3:
			tvAlls.setTextColor(getResources().getColor(R.color.newblack1));
			tvUpays.setTextColor(getResources().getColor(R.color.newblack1));
			tvShipped.setTextColor(getResources().getColor(R.color.newblack1));
			tvPaid.setTextColor(getResources().getColor(R.color.newblue));
			tvReceipt.setTextColor(getResources().getColor(R.color.newblack1));

			v1.setVisibility(View.GONE);
			v2.setVisibility(View.GONE);
			v3.setVisibility(View.GONE);
			v4.setVisibility(View.VISIBLE);
			v5.setVisibility(View.GONE);
			pageIndex=1;
			// Status 2 (待发货) is used for the tvPaid tab.
			state=OrderState.待发货.ordinal()+1;
			break;
		case 4:
			tvAlls.setTextColor(getResources().getColor(R.color.newblack1));
			tvUpays.setTextColor(getResources().getColor(R.color.newblack1));
			tvShipped.setTextColor(getResources().getColor(R.color.newblack1));
			tvPaid.setTextColor(getResources().getColor(R.color.newblack1));
			tvReceipt.setTextColor(getResources().getColor(R.color.newblue));

			v1.setVisibility(View.GONE);
			v2.setVisibility(View.GONE);
			v3.setVisibility(View.GONE);
			v4.setVisibility(View.GONE);
			v5.setVisibility(View.VISIBLE);
			pageIndex=1;
			// Status 4 (未评价).
			state=OrderState.未评价.ordinal()+1;
			break;	
		default:
			break;
		}
		// Pull-up stays off until a full page arrives; any running refresh is finished and a new
		// pull-down refresh started, which is the route by which a tab switch reaches
		// onPullDownToRefresh and initData.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.onRefreshComplete();
		listView.setRefreshing();
	}

	/**
	 * Most recent load task; initData and finish check it to cancel a load that is still running.
	 */
	OrderListAsynTask as=null;
	public class OrderListAsynTask extends AsyncTask<String, Void, String[]>{
		/**
		 * Filter value at the time the task was created, compared with the live state in
		 * onPostExecute.
		 */
		private int state_task;
		public OrderListAsynTask(int state) {
			state_task=state;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// On page 1 the old rows are cleared before the request, so a reload or tab switch
			// shows an empty list rather than stale orders while waiting.
			if(adpter.list!=null&&pageIndex==1){
				adpter.list.clear();
				adpter.notifyDataSetChanged();
			}
		}
		@Override
		protected String[] doInBackground(String... arg0) {
			// Builds the query from the live fields, e.g. page=2&pagesize=10&status=3 for the
			// second page of the 待收货 filter.
			String method="/1.0/orderList";
			StringBuilder sb=new StringBuilder();
			sb.append("page=").append(pageIndex);
			sb.append("&pagesize=").append(pageSize);
			sb.append("&status=").append(state);
			String param=sb.toString();
			// The returned array holds a status code in slot 0 and either JSON array text or an
			// error message in slot 1.
			return webApi.get(method, param);
		}
		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			// Ends the refresh animation for both success and error.
			listView.onRefreshComplete();
			// Any code other than 200 shows slot 1 as a message and gives back the page that a
			// pull-up had added.
			if(!result[0].equals("200")){
				ToastUtils.showShort(getApplicationContext(), result[1]);
				if(pageIndex>1){
					pageIndex--;
				}
			}else{
				try {
					// A result for a filter that is no longer selected is dropped without touching
					// the list or the page index.
					if(state_task==state){
						JSONArray arrayList=new JSONArray(result[1]);
						ArrayList<orderListModel> list=new ArrayList<orderListModel>();
						for (int i = 0; i < arrayList.length(); i++) {
							orderListModel model=new orderListModel();
							model.setDatas(arrayList.getJSONObject(i));
							list.add(model);
						}

						// Page 1 replaces the rows and shows 暂无数据 when empty; later pages append.
						if(pageIndex==1){
							if (list.size()==0)
								showText("暂无数据");
							adpter.changeDatas(list);
						}else{
							adpter.addDatas(list);
						}
						// A short page means no more data: 7 rows with pageSize 10 leave only
						// pull-down, while exactly 10 enable pull-up for the next page.
						if(list.size()<pageSize){
							listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}else{
							listView.setMode(PullToRefreshBase.Mode.BOTH);
						}
					}
				} catch (Exception e) {
					// A parse failure is shown as a message and the page step is undone just as
					// for a server error.
					ToastUtils.showShort(getApplicationContext(), e.getLocalizedMessage());
					if(pageIndex>1){
						pageIndex--;
					}
				}
			}
		}

	}
	private OrderListsAdapter adpter=null;
	/**
	 * Builds each order row and handles clicks on its buttons; rows come from the inherited list
	 * that the task fills.
	 */
	public class OrderListsAdapter  extends CommonListAdapter{
		private Context context;
		private LayoutInflater layoutInflater;
		public OrderListsAdapter(Context context) {
			this.context = context;
			layoutInflater=LayoutInflater.from(context);

		}
		@Override
		public View bindView(int position, View view, ViewGroup viewgroup) {
			ViewHolder viewHolder = null;
			// A fresh row is inflated when none is recycled or the recycled one has no holder; the
			// holder is stored as the view's tag, which also makes a tap on the row itself fall
			// through to the order-details branch of ItemClickListener.
			if (view==null || view.getTag()==null) {
				viewHolder = new ViewHolder();
				view= layoutInflater.inflate(R.layout.item_my_orders, viewgroup, false);
				viewHolder.tvBusinessname = (TextView) view.findViewById(R.id.tv_businessname); //商家名字
				viewHolder.tvState = (TextView) view.findViewById(R.id.tv_state);//订单状态
				viewHolder.tvAllgood = (TextView) view.findViewById(R.id.tv_allgood);//几件商品
				viewHolder.tvAllmoney = (TextView) view.findViewById(R.id.tv_allmoney);//总共多少钱
				viewHolder.linearlist = (LinearLayout)view.findViewById(R.id.linear_list);
				viewHolder.rlayoutBtn=(RelativeLayout) view.findViewById(R.id.rlayout_btn);
				viewHolder.rel_allprice=(RelativeLayout) view.findViewById(R.id.rel_allprice);
				viewHolder.btn1=(Button)view.findViewById(R.id.btn1);//操作1
				viewHolder.btn2=(Button)view.findViewById(R.id.btn2);
				viewHolder.btn3=(Button)view.findViewById(R.id.btn3);
				viewHolder.btn4=(Button)view.findViewById(R.id.btn4);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			final orderListModel model= (orderListModel) list.get(position);
			viewHolder.tvState.setText(model.getStatusName());
			viewHolder.tvBusinessname.setText(model.getShop_name());
			// A missing count, or the literal text null from the server, prints as blank, e.g.
			// 共件商品; a count of 3 prints 共3件商品.
			viewHolder.tvAllgood.setText("共"+((model.getGoods_all_count()==null||model.getGoods_all_count().equals("null"))?"":model.getGoods_all_count()+"")+"件商品");
			// Same null handling for the paid total; the delivery fee is printed as received.
			viewHolder.tvAllmoney.setText("￥"+((model.getBank_pay()==null||model.getBank_pay().equals("null"))?"":model.getBank_pay()+"")+"(含运费￥"+model.getDelivery_fee()+")");

			// Both bars are reset to visible because recycled rows may carry visibility left over
			// from another status.
			viewHolder.rlayoutBtn.setVisibility(View.VISIBLE);
			viewHolder.rel_allprice.setVisibility(View.VISIBLE);
			// Buttons depend on the numeric status: 1 cancel and pay, 2 cancel only, 3 logistics
			// and confirm, 4 return/exchange and review, anything else no buttons. Tags b1–b6 tell
			// ItemClickListener which action to run.
			int orderstate=StringUtil.toInt(model.getStatus());
			if(orderstate==OrderState.未付款.ordinal()+1){

				viewHolder.btn1.setText("取消订单");
				viewHolder.btn1.setTag("b1");
				viewHolder.btn2.setText("付款");
				viewHolder.btn2.setTag("b2");


					viewHolder.btn1.setVisibility(View.VISIBLE);
					viewHolder.btn2.setVisibility(View.VISIBLE);
					viewHolder.btn3.setVisibility(View.GONE);

			}else if(orderstate==OrderState.待发货.ordinal()+1){

				viewHolder.btn1.setText("取消订单");
				viewHolder.btn1.setTag("b1");
				viewHolder.btn1.setVisibility(View.VISIBLE);
				viewHolder.btn2.setVisibility(View.GONE);
				viewHolder.btn3.setVisibility(View.GONE);

			}else if(orderstate==OrderState.待收货.ordinal()+1){

				viewHolder.btn1.setText("查看物流");
				viewHolder.btn1.setTag("b3");
				viewHolder.btn2.setText("确认收货");
				viewHolder.btn2.setTag("b4");

				viewHolder.btn2.setVisibility(View.VISIBLE);
				viewHolder.btn1.setVisibility(View.VISIBLE);
				viewHolder.btn3.setVisibility(View.GONE);
			}else if(orderstate==OrderState.未评价.ordinal()+1){
				viewHolder.btn1.setText("退换货");
				viewHolder.btn1.setTag("b5");
				viewHolder.btn2.setText("评价商品");
				viewHolder.btn2.setTag("b6");
                // In the all-orders view a status-4 order hides the button bar; in the filtered
                // view the price bar is hidden and btn1 follows the first good's return state.
                if (state == -1) {
					viewHolder.btn1.setVisibility(View.GONE);
					viewHolder.btn2.setVisibility(View.VISIBLE);
					viewHolder.btn3.setVisibility(View.GONE);

					viewHolder.rlayoutBtn.setVisibility(View.GONE);
					viewHolder.rel_allprice.setVisibility(View.VISIBLE);
				}else{
					viewHolder.rlayoutBtn.setVisibility(View.VISIBLE);
					viewHolder.rel_allprice.setVisibility(View.GONE);
					// Only the first good is read, so the order needs at least one good here.
					int goodState=StringUtil.toInt(model.getGoods_info().get(0).getReturn_state());
					String chGoods=model.getGoods_info().get(0).getIs_return_state();

					// btn1 is offered only while the first good is at return state 0, and its
					// label comes from the two-character code: 11 both, 10 return, 01 exchange;
					// any other value, blank or null hides it.
					if (goodState == GoodState.退换货.ordinal()) {
						viewHolder.btn1.setVisibility(View.VISIBLE);
						if (chGoods != null && !chGoods.equals("null")){
							if (!chGoods.equals("")) {
								if (chGoods.equals("11")) {//退货换
                                    viewHolder.btn1.setVisibility(View.VISIBLE);
                                    viewHolder.btn1.setText("退换货");
								} else if (chGoods.equals("10")) {//退货
                                    viewHolder.btn1.setVisibility(View.VISIBLE);
                                    viewHolder.btn1.setText("退货");
								} else if (chGoods.equals("01")) {//换货
                                    viewHolder.btn1.setVisibility(View.VISIBLE);
                                    viewHolder.btn1.setText("换货");
								} else {
                                    viewHolder.btn1.setVisibility(View.GONE);
								}
							} else {
								viewHolder.btn1.setVisibility(View.GONE);
							}
						} else {
							viewHolder.btn1.setVisibility(View.GONE);
						}

					}else{
                        viewHolder.btn1.setVisibility(View.GONE);
					}

					viewHolder.btn2.setVisibility(View.VISIBLE);
					viewHolder.btn3.setVisibility(View.GONE);

				}
			}else{
                viewHolder.btn1.setVisibility(View.GONE);
                viewHolder.btn2.setVisibility(View.GONE);
                viewHolder.btn3.setVisibility(View.GONE);
				viewHolder.rlayoutBtn.setVisibility(View.GONE);
			}



			// Sub-rows are rebuilt from scratch on each bind since the container may be recycled
			// from another order.
			List<GoodInfoModel> goodList=model.getGoods_info();
			viewHolder.linearlist.removeAllViews();
			for (int i = 0; i < goodList.size(); i++) {
				View v=createView(goodList.get(i),orderstate,model.getId());
				viewHolder.linearlist.addView(v);
			}

			// Each bind attaches new listeners bound to this row's model, so a recycled row never
			// acts on a previous order.
			view.setOnClickListener(new ItemClickListener(context, model));
			viewHolder.btn1.setOnClickListener(new ItemClickListener(context, model));
			viewHolder.btn2.setOnClickListener(new ItemClickListener(context, model));
			viewHolder.btn3.setOnClickListener(new ItemClickListener(context, model));

			return view;
		}
		class ViewHolder{
			TextView tvBusinessname,tvState,tvAllgood,tvAllmoney;
			LinearLayout linearlist;
			RelativeLayout rlayoutBtn,rel_allprice;
			Button btn1,btn2,btn3,btn4;
		}
		/**
		 * Builds one good's sub-row; the return/exchange button appears only for order status 4
		 * through 7.
		 */
		private View createView(GoodInfoModel good,int orderstate,final String orderId){
			final String goodId=good.getGoods_id();
			int goodState=StringUtil.toInt(good.getReturn_state());
			final String chGoods=good.getIs_return_state();
			View v= LayoutInflater.from(context).inflate(R.layout.item_my_singleorders, null);
			ImageView imageGood=(ImageView)v.findViewById(R.id.image_good);
			TextView tvGoodsName=(TextView)v.findViewById(R.id.tv_goodsname);
			TextView tvMoney=(TextView)v.findViewById(R.id.tv_money);
			TextView tvNumber=(TextView)v.findViewById(R.id.tv_number);
			RatingBar rbSellerranking = (RatingBar) v.findViewById(R.id.rb_Sellerranking);//评分
			Button btnChangeGood=(Button)v.findViewById(R.id.btnChangeGood);
			tvGoodsName.setText(good.getGoods_name());
			tvMoney.setText("￥"+good.getPrice());
			tvNumber.setText("x"+good.getCount());

			ImageLoader.getInstance().displayImage(good.getGoods_image(), imageGood);
            // The rating is set only when the server sent a score; otherwise the layout's default
            // rating stays.
            if (good.getScore()!=null) {
                float flascore=StringUtil.toFloat(good.getScore());
                rbSellerranking.setRating(flascore);  //商家评分
            }

			if(orderstate>=OrderState.未评价.ordinal()+1&&orderstate<=OrderState.交易成功.ordinal()+1){
				btnChangeGood.setVisibility(View.VISIBLE);

				// A known return state shows its label from goodStateArray as plain text with no
				// background; the two cases below turn it back into a tappable button.
				if(goodState>=0&&goodState<goodStateArray.length){
					btnChangeGood.setBackground(null);
					btnChangeGood.setText(goodStateArray[goodState]);
				}
				if(goodState==GoodState.退换货.ordinal()){
					// isChange mirrors the type codes of ChangeOrder: 3 both, 1 return, 2
					// exchange, 0 none, and only a positive value gets a click handler. Example:
					// code 10 shows 退货 and opens the reason dialog with type 1.
					int isChange=0;
					if(chGoods!=null&&!chGoods.equals("null")){
						btnChangeGood.setBackgroundDrawable(getResources().getDrawable(R.drawable.log_getc_pressed));
						if(chGoods.equals("11")){
							isChange=3;
							btnChangeGood.setText("退换货");
						}else if(chGoods.equals("10")){
							isChange=1;
							btnChangeGood.setText("退货");
						}else if(chGoods.equals("01")){
							isChange=2;
							btnChangeGood.setText("换货");
						}else{
							isChange=0;
							btnChangeGood.setVisibility(View.GONE);
						}
					}else{
						btnChangeGood.setVisibility(View.GONE);
					}
					if(isChange>0){
						btnChangeGood.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View svView) {
								ChangeOrder(orderId, goodId,chGoods);
							}
						});
					}
				}else if(goodState==GoodState.卖家收货且已发新货.ordinal()){
					// State 9: after a confirmation prompt the user acknowledges receipt of the
					// replacement, posted by SuerGood.
					btnChangeGood.setBackgroundDrawable(getResources().getDrawable(R.drawable.log_getc_pressed));
					btnChangeGood.setText("收到换货商品");
					btnChangeGood.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View svView) {
							CustomAlertView.showAlertView(MyOrderActivity.this, getResources().getString(R.string.tip_messgae), "确定收到换货商品了吗?", getResources().getString(R.string.sure_msg),new CustomAlertView.OnAlertViewClickListener() {
								@Override
								public void OnAlertViewClick() {
									SuerGood(orderId,goodId);
								}
							} ,new String[] {"取消"}, null, true);
						}
					});
				}
			}else{
				btnChangeGood.setVisibility(View.GONE);
			}
			return v;
		}

		/**
		 * Dispatches a click by the tag of the clicked view; row and button listeners share this
		 * class and differ only by that tag.
		 */
		private class ItemClickListener implements View.OnClickListener{
			private Context onclickmContext;
			private orderListModel model;
			public ItemClickListener(Context context,orderListModel model) {
				this.model=model;
				onclickmContext=context;
			}
			@Override
			public void onClick(View v) {
                LogUtil.e(TAG, v.getTag()+"");
				if (v.getTag().equals("b1")) {//取消订单
					CustomAlertView.showAlertView(onclickmContext, "提示", "你确定要取消订单吗?", "确定", new CustomAlertView.OnAlertViewClickListener() {
						@Override
						public void OnAlertViewClick() {
							cancleOder(model);
						}
					},new String[]{"取消"},null, true);
				}else if (v.getTag().equals("b2")) {//付款
					// The payment screen receives the order id and the paid total taken from
					// bank_pay.
					Intent intent=new Intent(MyOrderActivity.this,PaymentActivity.class);
					intent.putExtra("orderids",model.getId());
					intent.putExtra("totalmoney", model.getBank_pay());
					intent.putExtra("from", PaymentActivity.FROM_GOODS);
					startActivity(intent);
				}else if (v.getTag().equals("b3")) {//查看物流
					Intent intent=new Intent(MyOrderActivity.this,OrderLogisticsActivity.class);
					intent.putExtra("id", model.getId());
					startActivity(intent);
				}else if (v.getTag().equals("b4")) {//确认收货
					// Confirms receipt at once, with no confirmation prompt, unlike cancel.
					ConfirmOrder(model.getId());
				}else if (v.getTag().equals("b5")) {//退换货
					// Return/exchange uses the order's first good and its return code.
					ChangeOrder(model.getId(), model.getGoods_info().get(0).getGoods_id(),model.getGoods_info().get(0).getIs_return_state());
				}else if (v.getTag().equals("b6")) {//评价商品
					Intent intent=new Intent(MyOrderActivity.this,CommentGoodActivity.class);
					intent.putExtra("goodid", model.getGoods_info().get(0).getGoods_id());
					intent.putExtra("goodname", model.getGoods_info().get(0).getGoods_name());
					intent.putExtra("price", model.getGoods_info().get(0).getPrice());
					intent.putExtra("time", model.getCreate_time());
					intent.putExtra("pic", model.getGoods_info().get(0).getGoods_image());
				    intent.putExtra("id", model.getId());
					intent.putExtra("shopid", model.getShop_id());
					// Request code 1 marks the review screen's result for onActivityResult.
					startActivityForResult(intent, 1);
				}else if (v.getTag().equals("b7")) {//个评价

				}else{//订单详情页面
					// Any other tag, including the row's ViewHolder tag, opens the order details.
					Intent intent=new Intent(MyOrderActivity.this,OrderInfoActivity.class);
					intent.putExtra("id", model.getId());
					startActivity(intent);
				}
			}
		}

	}

	/**
	 * Posts the acknowledgement that an exchanged good arrived; the server's message is always
	 * shown, and codes 0 or 1 reload from page 1.
	 */
	private void SuerGood(String id,String gooid){
		HttpUtils http = new HttpUtils();
		String url = urlapi.postParam("/1.0/order/successRefundGoods");
		RequestParams params = new RequestParams();
		params.addBodyParameter("id",id);
		params.addBodyParameter("goods_id",gooid);
		// The dialog is shown before the request and dismissed in both callbacks.
		dialog.show();
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			public void onLoading(long total, long current, boolean isUploading) {	}
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				dialog.dismiss();
				String value =  response.result.toString();
				try {
					JSONObject all=new JSONObject(value);
					JSONObject result=all.optJSONObject("result");
					ResultModel resultModel=new ResultModel();
					resultModel.setDatas(result);
					ToastUtils.showShort(getApplicationContext(), resultModel.getResultMessage());
					if (resultModel.getResultCode().equals("0")||resultModel.getResultCode().equals("1")){
						pageIndex=1;
						initData();
					}
				} catch (JSONException e) {
					LogUtil.e("JSONException", e.getMessage());
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog.dismiss();
				ToastUtils.HttpToast(arg0.getExceptionCode(), getApplicationContext(), 0);
			}
		});
	}
	/**
	 * Maps the good's two-character return code to the type sent to the server, e.g. 11 to 3, 10
	 * to 1, 01 to 2 and anything else to 0, then asks for a reason.
	 */
	private void ChangeOrder(final String id,final String goodid,String chGoods){
		final String type;
		if (chGoods.equals("11")) {//退货换
			type="3";
		}else if (chGoods.equals("10")) {//退货
			type="1";
		}else if (chGoods.equals("01")) {//换货
			type="2";
		}else{
			type="0";
		}
		createDialog(id, goodid,type).show();
	}
	/**
	 * Posts the return/exchange request with the typed reason; codes 0 or 1 reload page 1 and show
	 * a message chosen by type, other codes show the server's message.
	 */
	private void ReturnGood(String id,String gooid,String type,String note){
		HttpUtils http = new HttpUtils();
		String url = urlapi.postParam("/1.0/order/changeGoods");
		RequestParams params = new RequestParams();
		params.addBodyParameter("id",id);
		params.addBodyParameter("good_id",gooid);
		params.addBodyParameter("type",type+"");
		params.addBodyParameter("remark",note);
		dialog.show();
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			public void onLoading(long total, long current, boolean isUploading) {	}
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				dialog.dismiss();
				String value =  response.result.toString();
				try {
					JSONObject all=new JSONObject(value);
					JSONObject result=all.optJSONObject("result");
					ResultModel resultModel=new ResultModel();
					resultModel.setDatas(result);
					if (resultModel.getResultCode().equals("0")||resultModel.getResultCode().equals("1")){
						pageIndex=1;
						initData();
						if(type.equals("1")){
							ToastUtils.showShort(getApplicationContext(), "您的退货请求已经发送了！亲！");
						}else if (type.equals("2")) {
							ToastUtils.showShort(getApplicationContext(), "您的换货请求已经发送了！亲！");
						}else{
							ToastUtils.showShort(getApplicationContext(), "您的退换货请求已经发送了！亲！");
						}
					}else{
						Toast.makeText(getApplicationContext(), resultModel.getResultMessage(),Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					LogUtil.e("JSONException", e.getMessage());
				}
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog.dismiss();
				ToastUtils.HttpToast(arg0.getExceptionCode(), MyOrderActivity.this, 0);
			}
		});
	}

	/**
	 * Posts receipt confirmation for an order; the loading dialog is shown from onStart rather
	 * than before send.
	 */
	private void ConfirmOrder(String id){
		HttpUtils http = new HttpUtils();
		String url = urlapi.postParam("/1.0/order/confirmGoods");
		RequestParams params = new RequestParams();
		params.addBodyParameter("order_id", id);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			public void onLoading(long total, long current, boolean isUploading) {	}
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				dialog.dismiss();
				String value =  response.result.toString();
				try {
					JSONObject all=new JSONObject(value);
					JSONObject result=all.optJSONObject("result");
					JSONObject obj=all.optJSONObject("obj");
					ResultModel resultModel=new ResultModel();
					OrderModel orderModel=new OrderModel();
					resultModel.setDatas(result);
					orderModel.setDatas(obj);
					if (resultModel.getResultCode().equals("0")||resultModel.getResultCode().equals("1")){
						Toast.makeText(getApplicationContext(), "订单确认收货成功", Toast.LENGTH_SHORT).show();
						pageIndex=1;
						initData();
					}else{
						Toast.makeText(getApplicationContext(), resultModel.getResultMessage(),Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					LogUtil.e("JSONException", e.getMessage());
				}
			}
			@Override
			public void onStart() {
				dialog.show();
			}
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog.dismiss();
				ToastUtils.HttpToast(arg0.getExceptionCode(), MyOrderActivity.this, 0);
			}
		});
	}


	/**
	 * Posts order cancellation, reached from the confirmation alert behind tag b1.
	 */
	private void cancleOder(orderListModel model){
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("order_id", model.getId());
		String url = urlapi.postParam("/1.0/order/cancelOrder");
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				dialog.dismiss();
				ToastUtils.HttpToast(arg0.getExceptionCode(), MyOrderActivity.this, 0);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// Result codes "0" and "1" count as success and reload from page 1.
				dialog.dismiss();
				try {
					JSONObject all=new JSONObject(arg0.result);
					JSONObject result=all.optJSONObject("result");
					ResultModel resultModel=new ResultModel();
					resultModel.setDatas(result);
					if (resultModel.getResultCode().equals("0")||resultModel.getResultCode().equals("1")){
						Toast.makeText(MyOrderActivity.this, "取消订单成功", Toast.LENGTH_SHORT).show();
						pageIndex=1;
						initData();
					}else{
						Toast.makeText(getApplicationContext(), resultModel.getResultMessage(),Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					LogUtil.e("JSONException", e.getMessage());
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				dialog.show();
			}

		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the review screen started with request code 1 and returning result code 1 is
		// handled; other results are ignored.
		if(requestCode==1&&resultCode==1){
			String oder_id=data.getStringExtra("id");
			String goods_id=data.getStringExtra("goodsia");
			if(adpter.list!=null){
				// Removes the first row whose order id and first good id match the returned
				// extras, then stops, so the reviewed order leaves the list without a reload.
				for (int i = 0; i < adpter.list.size(); i++) {
					orderListModel model=(orderListModel) adpter.list.get(i);
					if(model.getId().equals(oder_id)){
						if(model.getGoods_info().get(0).getGoods_id().equals(goods_id)){
							adpter.list.remove(i);
							adpter.notifyDataSetChanged();
							break;
						}
					}
				}

			}

		}
	}

	/**
	 * Builds the reason prompt; the title and hint come from the type, and type 0 leaves both
	 * empty.
	 */
	private Dialog createDialog(final String bill_id,final String goods_id,final String type){
		String titlestr="";
		if (type.equals("1")) {
			titlestr="退货原因";
		}else if (type.equals("2")) {
			titlestr="换货原因";
		}else if (type.equals("3")) {
			titlestr="退换货原因";
		}
		final String attent=titlestr;
		final EditText edit=new EditText(this);
		edit.setBackgroundDrawable(null);
		edit.setHint(attent);
		TextView title=new TextView(this);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		title.setPadding(DeviceUtil.dip2px(this, 10), DeviceUtil.dip2px(this, 10), 0, DeviceUtil.dip2px(this, 10));

		// Title text in the app's blue, rendered from a font tag.
		title.setText(Html.fromHtml("<font color='#42a5ff'>"+titlestr+"</font>"));
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setView(edit)
		.setNegativeButton("取消",null);

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String code=edit.getText().toString();
				// An empty reason only shows a message; the dialog still closes because
				// AlertDialog dismisses on any button, so the user must open it again.
				if(code.equals("")){
					ToastUtils.showShort(MyOrderActivity.this, "请输入"+attent);
				}else{
					ReturnGood(bill_id ,goods_id,type,code);
				}
			}
		}).setCustomTitle(title);
		return builder.create();
	}

	/** 页面统计 */
	@Override
	protected void onResume() {
		super.onResume();
		// The page name MeOrder is paired with the onPageEnd call in onPause.
		MobclickAgent.onPageStart("MeOrder");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MeOrder");
		MobclickAgent.onPause(this);
	}
}
