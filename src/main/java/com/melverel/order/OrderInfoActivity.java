/*
 * Shows one order's details, fetched using the order id passed in the "id" extra. onCreate sets
 * the layout and calls initViews, which looks up the views and then starts loadData. The
 * response's "result" object decides success, and its "obj" object is parsed into an OrderModel
 * that initData writes into the text views. Each good becomes a row that createView inflates and
 * adds to linearLayout, and the last row is built with isMax true. A loading dialog covers the
 * request while it runs.
 */
package com.melverel.order;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrelin.frame.utils.LogUtil;
import com.melverel.R;
import com.melverel.common.CommonActivity;
import com.melverel.ui.entity.ResultModel;
import com.melverel.util.ToastUtils;
import com.melverel.util.Tool;
import com.melverel.util.URLWebApi;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情Activity
 * 
 */
public class OrderInfoActivity extends CommonActivity {
	private static final String TAG = "OrderInfoActivity";

	private static final long serialVersionUID = 1L;

	private String id;
	private URLWebApi webApi;
	private Dialog dialog;

	private LinearLayout linearLayout = null;

	// 订单状态
	private TextView tvOrderState = null;

	// 收货人名
	private TextView tvAddressName = null;

	// 收货人地址
	private TextView tvAddress = null;

	// 商铺名
	private TextView tvBusinessName = null;

	// 配送价格
	private TextView tvDeliverPrice = null;

	// 价格
	private TextView tvPrice = null;

	// 订单编号
	private TextView tvOrderNumber = null;

	// 订单创建（生成）时间
	private TextView tvCreateTime = null;

	private ArrayList<GoodInfoModel> goodList = null;

	/**
	 * Status labels indexed by status minus one: status "1" maps to index 0 and status "10" to
	 * index 9.
	 */
	private String[] oderstate = { 
			"未付款",				// 1.未付款
			"待发货",			// 2.待发货
			"待收货",			// 3.待收货
			"待评价",			// 4.待评价
			"已评价",			// 5.已评价
			"已备货",			// 6.已备货
			"交易成功", 		// 7.交易成功
			"待退款",		// 8.待退款
			"已取消订单", 		// 9.已取消订单
			"已退款" 			// 10.已退款
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_info);
		set_Title("订单详情");
		initViews();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		webApi = new URLWebApi(this);
		dialog = Tool.createLoadingDialog(this);
		linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
		tvOrderState = (TextView) findViewById(R.id.tvOrderState);
		tvAddressName = (TextView) findViewById(R.id.tvAddressName);
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		tvBusinessName = (TextView) findViewById(R.id.tvBusinessName);
		tvDeliverPrice = (TextView) findViewById(R.id.tvDeliverPrice);
		tvPrice = (TextView) findViewById(R.id.tvPrice);
		tvOrderNumber = (TextView) findViewById(R.id.tvOrderNumber);
		tvCreateTime = (TextView) findViewById(R.id.tvCreateTime);

		// Runs last, because it needs webApi and dialog and its handler fills the views found
		// above.
		loadData();
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		// The order id becomes the last path segment; for example, id "123" gives
		// "/1.0/order/123".
		id = getIntent().getStringExtra("id");

		HttpUtils http = new HttpUtils();
		String url = webApi.get("/1.0/order/" + id);
		http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Dismissed before parsing, so the dialog closes whatever the received
						// response contains.
						dialog.dismiss();
						String value = responseInfo.result.toString();
						try {
							JSONObject all = new JSONObject(value);
							JSONObject result = all.optJSONObject("result");
							ResultModel resultModel = new ResultModel();
							OrderModel orderModel = new OrderModel();
							resultModel.setDatas(result);
							// Codes "0" and "1" both count as success; any other code shows the
							// server's message and leaves the details unfilled.
							if (resultModel.getResultCode().equals("0") || resultModel.getResultCode().equals("1")) {
								// Order fields come from the top-level "obj", which sits beside
								// "result" rather than inside it.
								JSONObject obj = all.optJSONObject("obj");
								orderModel.setDatas(obj);
								initData(orderModel);
							} else {
								Toast.makeText(getApplicationContext(),
										resultModel.getResultMessage(),
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							LogUtil.e("JSONException", e.getMessage());
							// Malformed JSON ends here and is reported with a toast.
							Toast.makeText(getApplicationContext(), "订单数据解析失败",
									Toast.LENGTH_LONG).show();
						}

					}

					@Override
					public void onStart() {
						// The dialog appears when the request starts and stays up until onSuccess
						// or onFailure dismisses it.
						dialog.show();
						super.onStart();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						ToastUtils.HttpToast(error.getExceptionCode(), OrderInfoActivity.this,0);
					}
				});
	}

	/**
	 * 设置数据
	 * 
	 * 
	 */
	private void initData(OrderModel model) {
		// 订单状态。1未付款 2待发货 3待收货 4待评价  5已评价  6已备货  7交易成功 8待退款 9已取消订单 10已退款

		int orderstate = Integer.parseInt(model.getStatus()) - 1;

		// The bounds check keeps the index inside the ten labels; status "4" gives index 3, "待评价",
		// while status "0" or "11" leaves the text as the layout set it.
		if (orderstate>=0 && orderstate < 10)
			tvOrderState.setText(oderstate[orderstate]);

		tvAddressName.setText("收货人 : " + model.getReceiver());
		tvAddress.setText("收货地址 : " + model.getReceiver_address());
		tvBusinessName.setText(model.getShop_name());
		tvDeliverPrice.setText("￥" + model.getDelivery_fee());
		tvPrice.setText("￥" + model.getBank_pay());
		tvOrderNumber.setText("订单编号:   " + model.getOrder_sn());
		tvCreateTime.setText("创建时间:   " + model.getOrder_time());
		goodList = new ArrayList<GoodInfoModel>();
		goodList = model.getGoods_list();
		// 商品列表
		int size = goodList.size();
		for (int i = 0; i < size; i++) {
			GoodInfoModel good = new GoodInfoModel();
			good = goodList.get(i);
			// Only the last row is built with isMax true; for three goods, rows 0 and 1 get false
			// and row 2 gets true.
			if (i == (size - 1)) {
				linearLayout.addView(createView(true, good));
			} else {
				linearLayout.addView(createView(false, good));
			}
		}
	}

	/**
	 * 加载控件
	 * 
	 */
	private View createView(Boolean isMax, GoodInfoModel good) {
		// Each call inflates a new row with no parent; the caller adds it to linearLayout.
		View view = LayoutInflater.from(this).inflate(R.layout.item_order_info,
				null);

		ImageView imageGood = (ImageView) view.findViewById(R.id.image_good);
		TextView tvGoodsName = (TextView) view.findViewById(R.id.tv_goodsname);// 商品名字
		TextView tvMoney = (TextView) view.findViewById(R.id.tv_money);
		TextView tvNumber = (TextView) view.findViewById(R.id.tvNum);

		ImageLoader.getInstance().displayImage(good.getGoods_img(), imageGood);
		tvGoodsName.setText(good.getGood_name());
		tvMoney.setText("￥" + good.getAmount());
		tvNumber.setText("数量: x" + good.getGoods_num());

		// On the last row, the view with id v1 is hidden.
		if (isMax) {
			View v = view.findViewById(R.id.v1);
			v.setVisibility(View.GONE);
		}

		return view;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng page tracking is paired across onResume and onPause under the same page name.
		MobclickAgent.onPageStart("OrderDetail");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("OrderDetail");
		MobclickAgent.onPause(this);
	}
}
