/*
 * Shows the order confirmation screen: sellers and goods come in through the launching intent, and
 * the default shipping address is fetched from the server and cached in the shared preferences.
 * onCreate builds the views first, because requestDefaultAddress needs the loading dialog and URL
 * helper and initPurchaseData needs the total label. The list adapter lets each seller pick a
 * delivery mode and writes the chosen mode and freight back onto that Seller. It then calls
 * updateTotalBuyMoney to recompute the grand total from every seller. The settle button checks the
 * receiver fields, works out the payment state and posts one encoded order string.
 */
package com.melverel.order;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.renrelin.frame.adapters.CommonListAdapter;
import com.renrelin.frame.utils.BitmapManage;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.melverel.R;
import com.melverel.address.ChoiceShippingAddressActivity;
import com.melverel.address.model.AddressModel;
import com.melverel.common.CommonActivity;
import com.melverel.components.CustomAlertView;
import com.melverel.main.PaymentActivity;
import com.melverel.ui.entity.DistributionMode;
import com.melverel.ui.entity.ErrorMessage;
import com.melverel.ui.entity.Seller;
import com.melverel.ui.entity.ShopCart;
import com.melverel.util.ToastUtils;
import com.melverel.util.Tool;
import com.melverel.util.URLWebApi;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明 确认订单界面
 */
public class SureOrderActivity extends CommonActivity {

	private static final String TAG = "MyOrderActivity";
	private static final long serialVersionUID = 1L;
	/**
	 * Request code shared by both ways into the address picker (the header tap and the alert
	 * buttons), so onActivityResult can recognise the reply.
	 */
	private static final int REQUEST_SHIPPING_ADDRESS = 1;

	private Button btnSettleAccount;
	private OrderListsAdapter adapter = null;
	private ListView lvPurchaseGoodDetail = null;
	private LinearLayout hearderViewLayout = null;
	private TextView tvUsername;
	private TextView tvMobilePhone;
	private TextView tvDeliverAddress;
	private TextView tvOrderTotalPrice;
	ArrayList<Seller> mPurchaselist;
	/**
	 * Copied from the intent extra in initPurchaseData and sent as the "flag" parameter; "1" also
	 * decides how sellers are prefilled and where a successful submit navigates.
	 */
	private String submitflag;
	/** 默认收货地址 */
	private String mDefaultAddressId;
	/**
	 * These four receiver fields must all be non-empty before onMyClick will submit the order;
	 * they are filled from the preferences cache or from the address picker result.
	 */
	private String mDefaultReceiver;
	private String mDefaultPhone;
	private String mDefaultAddress;
	private String mDefaultReceiver_code;
	private URLWebApi webApi;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirmorder);
		set_Title(this.getResources().getString(R.string.sureordertitle));
		initViews();
		initEvents();

		requestDefaultAddress();
		initPurchaseData();
	}

	/**
	 * 初始化本地缓存的默认地址
	 */
	private void initLocalAddres() {

		// Missing keys fall back to empty strings, so a cache that was never written leaves the
		// submit check in onMyClick failing and the header showing only its labels.
		mDefaultAddressId = sharedPreferences.getString("defaultaddressid", "");
		mDefaultReceiver = sharedPreferences.getString("defaultreceiver", "");
		mDefaultPhone = sharedPreferences.getString("defaultphone", "");
		mDefaultAddress = sharedPreferences.getString("defaultaddress", "");
		mDefaultReceiver_code = sharedPreferences.getString("defaultcode", "");
		tvUsername.setText("收货人：" + mDefaultReceiver);
		tvMobilePhone.setText("联系电话:" + mDefaultPhone);
		tvDeliverAddress.setText("收货地址：" + mDefaultAddress);
	}

	/**
	 * 请求默认收货地址
	 */
	private void requestDefaultAddress() {
		// With no stored user id no request is made, so the header stays empty until an address is
		// picked by hand.
		String userid = sharedPreferences.getString("id", "");
		if (!userid.equals("")) {
			HttpUtils http = new HttpUtils();
			String url = webApi.getParamById("/1.0/orderAddress", "id="
					+ userid + "&flag=1");

			http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
				@Override
				public void onLoading(long total, long current,
						boolean isUploading) {
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					dialog.dismiss();
					String result = responseInfo.result;
					// The server answers with a literal empty JSON array when the user has no
					// default address; that case opens the address prompt instead of parsing.
					if (result.equals("[]")) {
						showAttention();
					} else {
						try {
							JSONObject jsonObj = new JSONObject(result);
							AddressModel model = new AddressModel();
							model.setDatas(jsonObj);
							// The address is written to the preferences first and then read back
							// by initLocalAddres, so the cache and the on-screen fields are filled
							// from the same source. The display address is province, city, county
							// and detail joined with no separator.
							SharedPreferences.Editor editor = sharedPreferences.edit();
							editor.putString("defaultaddressid", model.getId());
							editor.putString("defaultreceiver",
									model.getReceiver());
							editor.putString("defaultphone",
									model.getReceiver_mobile());
							editor.putString(
									"defaultaddress",
									model.getAddress_province()
											+ model.getAddress_city()
											+ model.getAddress_county()
											+ model.getAddress_detail());
							editor.putString("defaultcode",
									model.getReceiver_code());
							editor.commit();

							initLocalAddres();
						} catch (JSONException e) {
							e.printStackTrace();
							// A body that is not a JSON object is treated like having no default
							// address, and the user is offered the picker.
							showAttention();
						}
					}
				}

				@Override
				public void onStart() {
					super.onStart();
					// Shown in onStart and dismissed in both onSuccess and onFailure, so the
					// loading dialog closes however the request ends.
					dialog.show();
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					dialog.dismiss();
					ToastUtils.HttpToast(error.getExceptionCode(),
							getApplicationContext(), 0);
				}
			});
		}
	}

	/**
	 * 显示提示信息
	 */
	private void showAttention() {
		// The confirm button opens the address picker; the extra "取消" button only closes the
		// alert. The final argument differs from the one passed in onMyClick.
		CustomAlertView.showAlertView(SureOrderActivity.this, getResources()
				.getString(R.string.tip_messgae), getResources().getString(
				R.string.withoutdefaultaddress), getResources().getString(
				R.string.sure_msg), new CustomAlertView.OnAlertViewClickListener() {

			@Override
			public void OnAlertViewClick() {
				Intent intent = new Intent(SureOrderActivity.this,
						ChoiceShippingAddressActivity.class);
				startActivityForResult(intent, REQUEST_SHIPPING_ADDRESS);
			}
		}, new String[] { "取消" }, null, true);
	}

	/**
	 * 初始化事件
	 */
	private void initEvents() {
		btnSettleAccount.setOnClickListener(onclick);
		hearderViewLayout.setOnClickListener(onclick);
	}

	/**
	 * 初始化布局
	 */
	private void initViews() {
		// Both the URL helper and the loading dialog are created here, before any request method
		// can use them.
		webApi = new URLWebApi(this);
		dialog = Tool.createLoadingDialog(this);
		btnSettleAccount = (Button) findViewById(R.id.btnSettleAccount);
		adapter = new OrderListsAdapter(this);
		lvPurchaseGoodDetail = (ListView) findViewById(R.id.lvPurchaseGoodDetail);
		// The receiver header is inflated on its own and added as a list header, so it scrolls
		// with the seller rows and can be compared by identity in onMyClick.
		hearderViewLayout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.item_list_head, null);
		lvPurchaseGoodDetail.addHeaderView(hearderViewLayout);

		tvUsername = (TextView) hearderViewLayout
				.findViewById(R.id.tvUsername);
		tvMobilePhone = (TextView) hearderViewLayout
				.findViewById(R.id.tvMobilePhone);
		tvDeliverAddress = (TextView) hearderViewLayout
				.findViewById(R.id.tvDeliverAddress);
		tvOrderTotalPrice = (TextView) findViewById(R.id.tvOrderTotalPrice);
	}

	/**
	 * Grand total built up by initPurchaseData, which onCreate calls once; updateTotalBuyMoney
	 * uses its own local total and does not touch this field.
	 */
	double totalprice = 0;

	/**
	 * 获取串递过来的宝贝列表数据
	 */
	@SuppressWarnings("unchecked")
	private void initPurchaseData() {
		// The intent must carry both "purchaseGoodDetails" (a list of Seller) and "submitflag";
		// the loop below reads the flag once per seller.
		Bundle bundle = getIntent().getExtras();
		mPurchaselist = (ArrayList<Seller>) bundle.get("purchaseGoodDetails");
		for (int i = 0; i < mPurchaselist.size(); i++) {
			Seller aseller = null;
			aseller = mPurchaselist.get(i);

			double total = 0;
			List<ShopCart> shopcarts = aseller.getChildlistview();
			// Goods subtotal is unit price times quantity over the seller's cart items. Example:
			// two items at 15.00 give 30.00.
			for (ShopCart ashopcart : shopcarts) {
				double price = StringUtil
						.toDouble(ashopcart.getGood_price());
				int buyaccount = StringUtil.toInt(ashopcart.getNumber());
				total += buyaccount * price;
			}
			totalprice += total;
			if (bundle.getString("submitflag").equals("1")) {
				// When the flag is "1" the seller row is titled with the shop name, and the first
				// delivery option of the first cart item becomes the preset mode and freight.
				aseller.setName(aseller.getShopName());
				if (shopcarts.get(0).getDeliveryInfo() != null
						&& shopcarts.get(0).getDeliveryInfo().size() > 0) {
					aseller.setDistributionMode(shopcarts.get(0)
							.getDeliveryInfo().get(0).getId());
					aseller.setTotalDisFreight(StringUtil
							.toDouble(shopcarts.get(0).getDeliveryInfo().get(0)
									.getDelivery_fee()));
				}
			}

			// Freight joins the total only when the seller's own goods do not reach its delivery
			// threshold. Otherwise the seller's freight is reset to 0, which updateTotalBuyMoney and
			// the row totals rely on. Example: goods 30, fee 8, threshold 50 gives 38.
			boolean isOk = false;
			// The free-freight threshold is taken only from the first cart item's first delivery
			// option, and the check runs only when that option exists.
			if (shopcarts != null && shopcarts.size() != 0
					&& shopcarts.get(0).getDeliveryInfo() != null
					&& shopcarts.get(0).getDeliveryInfo().size() > 0) {
				double bigerDelivery = StringUtil.toDouble(shopcarts.get(0)
						.getDeliveryInfo().get(0).getDelivery_option());
				if (total >= bigerDelivery) {
					isOk = true;
				}
			}

			if (!isOk) {
				totalprice += aseller.getTotalDisFreight();
			} else {
				aseller.setTotalDisFreight(0.0);
			}

		}
		// Rounded to two places for display only. Example: a seller with 30.00 of goods plus 8.00
		// of freight and a seller with 60.00 that clears its threshold give 98.0.
		tvOrderTotalPrice.setText(StringUtil.round(totalprice, 2) + "");
		submitflag = bundle.getString("submitflag");
		LogUtil.i("商家的数量", "" + mPurchaselist.size());
		adapter.changeDatas(mPurchaselist);
		lvPurchaseGoodDetail.setAdapter(adapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// resultCode is not checked; any non-null reply carrying an AddressModel under
		// "choiceaddressobj" replaces the receiver fields.
		if (requestCode == REQUEST_SHIPPING_ADDRESS && data != null) {
			AddressModel model = (AddressModel) data.getExtras().get(
					"choiceaddressobj");
			if (model != null) {
				tvUsername.setText("收货人：" + model.getReceiver());
				tvMobilePhone.setText("联系电话:" + model.getReceiver_mobile());
				tvDeliverAddress.setText("收货地址："
						+ model.getAddress_province() + model.getAddress_city()
						+ model.getAddress_county()
						+ model.getAddress_detail());
				// Only the in-memory fields and header change; mDefaultAddressId and the cached
				// preferences keep their earlier values.
				mDefaultReceiver = model.getReceiver();
				mDefaultPhone = model.getReceiver_mobile();
				mDefaultAddress = model.getAddress_province()
						+ model.getAddress_city() + model.getAddress_county()
						+ model.getAddress_detail();
				mDefaultReceiver_code = model.getReceiver_code();
			}
		}
	}

	/**
	 * Recomputes the whole order from every seller's goods plus the freight each one currently
	 * holds. The delivery spinner listener calls it after setting one seller's freight. This is
	 * why a seller over its threshold must hold freight 0.0 rather than its fee.
	 */
	public void updateTotalBuyMoney() {
		double totalprice = 0;
		for (Seller aseller : mPurchaselist) {
			double total = 0;
			List<ShopCart> shopcarts = aseller.getChildlistview();
			for (ShopCart ashopcart : shopcarts) {
				double price = StringUtil
						.toDouble(ashopcart.getGood_price());
				int buyaccount = StringUtil.toInt(ashopcart.getNumber());
				total += buyaccount * price;
			}
			totalprice += total;
			totalprice += aseller.getTotalDisFreight();
		}

		tvOrderTotalPrice.setText("" + StringUtil.round(totalprice, 2));
	}

	/** 0 表示货到付款，1表示在线支付 */
	private int state = 0;

	/**
	 * 提交订单
	 */
	private void postOrder() {
		// 格式：商品id,购买数量,支付方式,配送方式;...|...（同一商家用";"分隔，不同商家用"|"分隔）

		StringBuilder sb = new StringBuilder();

		// Example: seller A with goods 11 (qty 2) and 12 (qty 1), payment "1" and mode d1, plus
		// seller B with goods 20 (qty 3), payment "1" and mode d2, encode as
		// 11,2,1,d1;12,1,1,d1|20,3,1,d2.
		int purchaselength = mPurchaselist.size();
		for (int i = 0; i < purchaselength; i++) {
			Seller aseller = mPurchaselist.get(i);
			List<ShopCart> purchaseShopcarts = aseller.getChildlistview();
			int shopcartlength = purchaseShopcarts.size();
			for (int j = 0; j < shopcartlength; j++) {
				ShopCart ashopcart = purchaseShopcarts.get(j);

				sb.append(ashopcart.getGood_id()).append(",")
						.append(ashopcart.getNumber()).append(",")
						.append(aseller.getPaymentType()).append(",")
						.append(aseller.getDistributionMode());
				// Separators go between entries only, so no trailing ";" or "|" is added. An empty
				// seller list gives an empty string, but onMyClick never calls postOrder in that
				// case.
				if (j != shopcartlength - 1) {
					sb.append(";");
				}
			}
			if (i != purchaselength - 1) {
				sb.append("|");
			}
		}

		LogUtil.e("TGA", "order字串=" + sb.toString() + "  flag=" + submitflag
				+ " order_address_id " + mDefaultAddressId + " amount "
				+ tvOrderTotalPrice.getText().toString());

		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		// The amount shown on screen appears only in the log line and is not sent as a parameter;
		// "type" is always "1".
		params.addBodyParameter("flag", submitflag);
		params.addBodyParameter("order", sb.toString());
		params.addBodyParameter("receiver", mDefaultReceiver);
		params.addBodyParameter("receiver_mobile", mDefaultPhone);
		params.addBodyParameter("receiver_code", mDefaultReceiver_code);
		params.addBodyParameter("receiver_address", mDefaultAddress);
		params.addBodyParameter("type", "1");
		String url = webApi.postParam("/1.0/order");
		LogUtil.e("TGA", "tijiaodidian=" + url);
		dialog.show();
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onLoading(long total, long current,
					boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.dismiss();
				LogUtil.i("TGA", responseInfo.result);
				String value = responseInfo.result.toString();
				ErrorMessage message = new ErrorMessage();

				try {
					JSONObject jsonobject = new JSONObject(value);
					message.setDatas(jsonobject);
					// Only error code "0" counts as success. Any other code toasts the server's
					// message and keeps the screen open, so the user can retry.
					if (message.getErrorCode().equals("0")) {
						// A flag other than "1" branches on state. Online payment forwards the
						// server's "price" and the order ids to PaymentActivity, and cash on
						// delivery opens the order list.
						if (!submitflag.equals("1")) {
							if (state == 0) {// 货到付款，跳转到我的订单
								Intent intent = new Intent(
										SureOrderActivity.this,
										MyOrderActivity.class);
								startActivity(intent);
							} else {// 在线支付,跳转到支付界面
								Intent intent = new Intent(
										SureOrderActivity.this,
										PaymentActivity.class);
								intent.putExtra("totalmoney",
										jsonobject.optString("price"));
								intent.putExtra("orderids", message.getIds());
								intent.putExtra("from", PaymentActivity.FROM_GOODS);
								startActivity(intent);
							}

						} else {// 跳转到我的订单
							Intent intent = new Intent(SureOrderActivity.this,
									MyOrderActivity.class);
							startActivity(intent);
						}
						// The screen is closed only after a successful submit, so going back
						// cannot reach the confirmation again for the same order.
						finish();

					} else {// 失败提示信息
						Toast.makeText(getApplicationContext(),
								message.getErrorMessage(), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// The POST reached the server but its reply could not be parsed, so the order
					// may already exist; the user is sent to check the order list instead of being
					// asked to resubmit.
					Toast.makeText(getApplicationContext(),
							"订单提交结果未知，请到我的订单中查看", Toast.LENGTH_LONG)
							.show();
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.dismiss();
				ToastUtils.HttpToast(error.getExceptionCode(),
						SureOrderActivity.this, 0);
			}
		});
	}

	@Override
	public void onMyClick(View v) {
		super.onMyClick(v);
		// Views are matched by identity against the stored header and button fields; the two
		// checks are independent ifs, not else-if.
		if (v == hearderViewLayout) {
			Intent intent = new Intent(this,
					ChoiceShippingAddressActivity.class);
			startActivityForResult(intent, REQUEST_SHIPPING_ADDRESS);
		}

		if (v == btnSettleAccount) {
			// Any empty receiver field blocks submission and offers the address picker. The
			// address id is not part of this check.
			if (TextUtils.isEmpty(mDefaultReceiver) || TextUtils.isEmpty(mDefaultPhone)
					|| TextUtils.isEmpty(mDefaultAddress)
					|| TextUtils.isEmpty(mDefaultReceiver_code)) {
				CustomAlertView.showAlertView(SureOrderActivity.this,
						getResources().getString(R.string.tip_messgae),
						getResources().getString(
								R.string.withoutdefaultaddress), getResources()
								.getString(R.string.sure_msg),
						new CustomAlertView.OnAlertViewClickListener() {

							@Override
							public void OnAlertViewClick() {
								Intent intent = new Intent(
										SureOrderActivity.this,
										ChoiceShippingAddressActivity.class);
								startActivityForResult(intent,
										REQUEST_SHIPPING_ADDRESS);
							}
						}, null, null, false);
			} else {
				if (mPurchaselist != null && mPurchaselist.size() != 0) {

					// 任一商家选择在线支付即为在线支付
					state = 0;
					// Example: sellers with payment types "0" and "1" give state 1, because one
					// online-paying seller makes the whole submit online.
					for (Seller sel : mPurchaselist) {
						if (sel.getPaymentType().equals("1")) {
							state = 1;
							break;
						}
					}

					// 提交订单
					postOrder();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		/** 友盟统计界面Session **/
		MobclickAgent.onPageStart("OrderConfirm");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		/** 友盟统计界面Session **/
		MobclickAgent.onPageEnd("OrderConfirm");
		MobclickAgent.onPause(this);
	}

	/**
	 * 列表适配器
	 */
	public class OrderListsAdapter extends CommonListAdapter {
		/**
		 * These adapters are rebuilt on every bindView call, so they always hold the most recently
		 * bound row's data.
		 */
		private ArrayList<String> spinnerType;
		private ArrayAdapter<String> spinnerAdapter = null;
		private ArrayAdapter<String> distributionModeAdapter = null;

		private Context context;
		private LayoutInflater layoutInflater;
		private BitmapManage bitmapManage;

		public OrderListsAdapter(Context context) {
			this.context = context;
			this.layoutInflater = LayoutInflater.from(context);
			this.bitmapManage = BitmapManage.getInstance(context);
		}

		@Override
		public View bindView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows whose tag is not a ViewHolder are inflated again, so every row after this point
			// has a holder.
			if (convertView == null || convertView.getTag() == null) {
				holder = new ViewHolder();
				convertView = layoutInflater.inflate(
						R.layout.ll_confirm_ordersitem, parent, false);
				holder.tvBusinessname = (TextView) convertView
						.findViewById(R.id.tv_businessnameo);
				holder.tvAllgood = (TextView) convertView
						.findViewById(R.id.tv_allgood);
				holder.tvAllmoney = (TextView) convertView
						.findViewById(R.id.tv_allmoney);
				holder.linearlist = (LinearLayout) convertView
						.findViewById(R.id.linear_list);

				holder.linearDistribution = (LinearLayout) convertView
						.findViewById(R.id.linearDistribution);
				holder.spinner = (Spinner) convertView
						.findViewById(R.id.spinner);
				holder.llDistributionMode = (LinearLayout) convertView
						.findViewById(R.id.llDistributionMode);
				holder.spDistributionMode = (Spinner) convertView
						.findViewById(R.id.spDistributionMode);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Each row is one Seller; its cart items are listed inside the row, not as separate
			// list entries.
			final Seller model = (Seller) list.get(position);

			holder.tvBusinessname.setText(model.getName());
			final List<ShopCart> shopcarts = model.getChildlistview();

			int asellerBuyAccount = 0;
			double asellertotalprice = 0;

			for (ShopCart ashopcart : shopcarts) {
				double price = StringUtil
						.toDouble(ashopcart.getGood_price());
				int buyaccount = StringUtil.toInt(ashopcart.getNumber());
				asellertotalprice += buyaccount * price;
				asellerBuyAccount += buyaccount;
			}
			// The goods subtotal is cached on the holder, so the delivery listener can recompute
			// the row total without summing the cart again.
			holder.mony = asellertotalprice;
			holder.tvAllgood.setText("共" + asellerBuyAccount + "件商品");
			ArrayList<DistributionMode> odistributionModesbase = model
					.getSellerdeliveryInfo();
			// Modes set on the seller itself win; otherwise the first cart item's delivery options
			// are used.
			if (odistributionModesbase == null
					|| odistributionModesbase.size() == 0) {
				odistributionModesbase = shopcarts.get(0).getDeliveryInfo();
			}
			final ArrayList<DistributionMode> odistributionModes = odistributionModesbase;
			holder.tvAllmoney.setText("￥"
					+ StringUtil.round((model.getTotalDisFreight() + asellertotalprice), 2));
			// Cart item views are cleared and added again on every bind, because recycled rows
			// still hold the previous seller's items.
			holder.linearlist.removeAllViews();

			for (int i = 0; i < shopcarts.size(); i++) {
				holder.linearlist.addView(createView(shopcarts.get(i)));
			}
			// 支付方式
			spinnerType = new ArrayList<String>();
			// Only one payment entry is offered, and each bind resets the seller to payment type
			// "1" below, which is what onMyClick later reads into state.
			spinnerType.add("网上支付");
			spinnerAdapter = new ArrayAdapter<String>(context,
					R.layout.simple_spinner_item_order, spinnerType);
			spinnerAdapter
					.setDropDownViewResource(R.layout.simple_list_item_checked_order);
			holder.spinner.setAdapter(spinnerAdapter);
			holder.spinner.setSelection(0, true);

			model.setPaymentType("1");
			holder.spinner
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> arg0,
								View arg1, int position, long arg3) {

							if (position == 1) {
								model.setPaymentType("0");
							} else if (position == 0) {
								model.setPaymentType("1");
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {

						}
					});

			// The label list lives on the reused holder, so it is cleared before labels for this
			// seller are added.
			holder.sdModes.clear();
			if (odistributionModes != null && odistributionModes.size() > 0) {
				holder.llDistributionMode.setVisibility(View.VISIBLE);
				for (DistributionMode d : odistributionModes) {
					if (d != null) {
						boolean isOk = false;
						// Each label is checked against the row's goods subtotal. Example:
						// threshold 50, subtotal 30, fee 8 and a mode named 快递 give "快递  8元"; a
						// subtotal of 60 gives "快递 (包邮)".
						if (d.getDelivery_option() != null) {
							double bigerDelivery = StringUtil.toDouble(d
									.getDelivery_option());
							if (asellertotalprice >= bigerDelivery) {
								isOk = true;
							}
						}

						if (isOk) {
							holder.sdModes
									.add(d.getDelivery_name() + " (包邮)");
						} else {
							holder.sdModes.add(d.getDelivery_name() + "  "
									+ d.getDelivery_fee() + "元");
						}
					}
				}

				distributionModeAdapter = new ArrayAdapter<String>(context,
						R.layout.simple_spinner_item_order, holder.sdModes);
				distributionModeAdapter
						.setDropDownViewResource(R.layout.simple_list_item_checked_order);
				holder.spDistributionMode.setAdapter(distributionModeAdapter);
				holder.spDistributionMode.setSelection(0, true);
				final ViewHolder holder1 = holder;
				holder.spDistributionMode
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> arg0,
									View arg1, int arg2, long arg3) {
								// The spinner position indexes straight into the delivery mode
								// list, so the label list and the mode list have to stay in the
								// same order.
								DistributionMode distributionmode = odistributionModes
										.get(arg2);
								String dmodetype = distributionmode.getId();
								String dfreight = distributionmode
										.getDelivery_fee();
								double sellerfreight = StringUtil
										.toDouble(dfreight);
								model.setDistributionMode(dmodetype);
								boolean isOk = false;

								if (distributionmode.getDelivery_option() != null) {
									double bigerDelivery = StringUtil.toDouble(
											distributionmode
													.getDelivery_option());
									if (holder1.mony >= bigerDelivery) {
										isOk = true;
									}
								}

								// Clearing the threshold stores 0.0 as freight, keeping
								// updateTotalBuyMoney and this row label in step. Example:
								// subtotal 30 with fee 8 and threshold 50 shows ￥38.0.
								if (isOk) {
									model.setTotalDisFreight(0.0);
									sellerfreight = 0.0;
								} else {
									model.setTotalDisFreight(sellerfreight);
								}

								updateTotalBuyMoney();
								holder1.tvAllmoney.setText("￥"
										+ StringUtil.round((holder1.mony + sellerfreight),
												2));

							}

							@Override
							public void onNothingSelected(AdapterView<?> arg0) {

							}
						});

			} else {
				// Sellers with no delivery options hide the selector and keep whatever mode and
				// freight initPurchaseData gave them.
				holder.llDistributionMode.setVisibility(View.GONE);
			}

			return convertView;
		}

		/**
		 * 动态创建view
		 * 
		 * @param good
		 * @return
		 */
		private View createView(final ShopCart good) {
			// Builds one read-only goods line per cart item, showing name, unit price, quantity
			// and an image loaded by bitmapManage.
			View view = LayoutInflater.from(context).inflate(
					R.layout.item_good, null);
			ImageView imageGood = (ImageView) view
					.findViewById(R.id.image_good);
			TextView tvGoodsName = (TextView) view
					.findViewById(R.id.tv_goodsname);
			TextView tvMoney = (TextView) view.findViewById(R.id.tv_money);
			TextView tvNumber = (TextView) view.findViewById(R.id.tv_number);
			tvGoodsName.setText(good.getGood_name());
			tvMoney.setText("￥" + good.getGood_price());
			tvNumber.setText("x" + good.getNumber());
			bitmapManage.get(good.getGoodImgUrl(), imageGood);
			return view;
		}

		class ViewHolder {
			TextView tvBusinessname;
			TextView tvAllgood;
			TextView tvAllmoney;

			LinearLayout linearlist;
			LinearLayout linearDistribution;
			double mony;
			Spinner spinner;
			LinearLayout llDistributionMode;
			Spinner spDistributionMode;
			/**
			 * Created once per holder and reused across binds; bindView clears it before use, and
			 * the delivery adapter is backed by it.
			 */
			ArrayList<String> sdModes = new ArrayList<String>();
			TextView tvFreight;
			TextView tvFavourable;

		}

	}
}
