/*
 * Collects payment for a shopping-cart order, a reservation or a water delivery, chosen by the
 * "from" extra. For cart orders it makes its own trade number, registers it with the order ids by
 * GET and enables the pay button when the server answers "1". The other two sources take the trade
 * number from the intent and enable the button at once. Pressing pay starts an Alipay payment only
 * when the Alipay option is checked. On success, cart orders are then marked paid by POST before
 * the order list opens, while reservation and water payments go straight to the reservation
 * screen. Back and the title-bar left button both go through remind.
 */
package com.melverel.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.renrelin.frame.utils.LogUtil;
import com.melverel.R;
import com.melverel.ReservationService.NewMyReservationServiceActivity;
import com.melverel.common.CommonActivity;
import com.melverel.components.CustomAlertView;
import com.melverel.order.MyOrderActivity;
import com.melverel.ui.entity.ResultModel;
import com.melverel.util.ApplicationSetting;
import com.melverel.util.PayUtils;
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

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends CommonActivity{

	private static final long serialVersionUID = 1L;
	private Button btnSurePay;
	private TextView tvTotalPaymoney;
	
	private RadioButton btnCrashpay;
	private RadioButton btnZhifubaopay;
	private RadioButton btnBankpay;
	private RadioButton btnWeixinpay;
	private Dialog dialog;
	/**
	 * 购物车支付数据
	 */
	private String orders;
	private URLWebApi webApi;
	/**
	 * Trade number passed to Alipay; it comes from getOutTradeNo for cart orders and from the
	 * intent otherwise.
	 */
	private String out_trade_no;
	/**
	 * Amount string from the "totalmoney" extra, shown with the currency unit and passed to Alipay
	 * as is.
	 */
	private String totalmoney;
	/** 来自哪里*/
	private int from = -1;
	public static final int FROM_GOODS = 0;
	public static final int FROM_RESERVATION = 1;
	public static final int FROM_WATER = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);
		set_Title(getResources().getString(R.string.paytitle));
		initView();
		initEvents();
		// Read after initView and initEvents so the button and dialog exist before any branch
		// touches them.
		from  =  this.getIntent().getIntExtra("from", -1);
		if(from ==FROM_GOODS){
			orders =  this.getIntent().getStringExtra("orderids");
			out_trade_no =getOutTradeNo();
			LoadData();
		}else if(from ==FROM_RESERVATION){
			btnSurePay.setEnabled(true);
			out_trade_no =this.getIntent().getStringExtra("out_trade_no");
		}else if(from ==FROM_WATER){
			btnSurePay.setEnabled(true);
			out_trade_no =this.getIntent().getStringExtra("out_trade_no");
		}
	}
	/**
	 * 提交购物车订单的交易号，成功后允许支付
	 */
	private void LoadData() {
		HttpUtils http = new HttpUtils();
		// Sends the order ids and the freshly made trade number as query parameters, so the server
		// can link them before payment.
		String url = webApi.getParam(
				"/1.0/pay/outTradeNo?ids="+orders+"&alipayorderno="+out_trade_no
				);
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				dialog.show();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.dismiss();
				ToastUtils.HttpToast(error.getExceptionCode(), PaymentActivity.this, 0);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.dismiss();
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					JSONObject result = json.optJSONObject("result");
					String resultCode = result.optString("resultCode");
					// Any code other than "1", and any parse error, leaves the pay button state
					// unchanged.
					if(resultCode.equals("1")){
						btnSurePay.setEnabled(true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	private void initEvents() {
		btnSurePay.setOnClickListener(onclick);
		btnCrashpay.setOnClickListener(onclick);
		btnZhifubaopay.setOnClickListener(onclick);
		btnBankpay.setOnClickListener(onclick);
		btnWeixinpay.setOnClickListener(onclick);
	}
	private void initView() {
		webApi = new URLWebApi(this);
		// One loading dialog is shared by both requests: it is shown in onStart and dismissed on
		// success or failure.
		dialog = Tool.createLoadingDialog(this);
		btnSurePay = (Button) findViewById(R.id.btnSurePay);
		tvTotalPaymoney = (TextView) findViewById(R.id.tvTotalPaymoney);
		totalmoney = this.getIntent().getStringExtra("totalmoney");
		// A missing or empty amount shows blank text instead of the currency unit alone.
		if(totalmoney==null||totalmoney.equals("")){
			tvTotalPaymoney.setText("");
		}else{
			tvTotalPaymoney.setText(getResources().getString(R.string.money_unit)+totalmoney);
		}
		
		btnCrashpay = (RadioButton) findViewById(R.id.btnCrashpay);
		btnZhifubaopay = (RadioButton) findViewById(R.id.btnZhifubaopay);
		btnBankpay = (RadioButton) findViewById(R.id.btnBankpay);
		btnWeixinpay = (RadioButton) findViewById(R.id.btnWeixinpay);
	}

	@Override
	public void onMyClick(View v) {
		// parentbtn_left is the title-bar back button, routed to the same confirmation as the
		// hardware Back key.
		if(v == parentbtn_left){
			remind();
		}else if (v == btnSurePay) {
			// When the global pay flag is off, no payment starts and the attention text is shown
			// instead.
			if(ApplicationSetting.isPayCanUse){
				if (btnZhifubaopay.isChecked()) {//支付宝
					if(from ==FROM_GOODS){//购物车数据支付
						// A zero total skips Alipay and marks the orders paid straight away; for
						// example, "0.00" parses to 0.0 and takes the else branch.
						if(Double.parseDouble(totalmoney)!=0){
							PayUtils.getInstance(PaymentActivity.this).aLiPay(
									"家园生活电商APP订单", 
									"APP安卓端支付宝支付平台", 
									ApplicationSetting.API_URL+"/1.0/pay/alipayMobile", 
									out_trade_no, 
									totalmoney, 
									new PayUtils.PayComplementListener() {

										@Override
										public void onComplement() {

											Toast.makeText(PaymentActivity.this,"支付成功",Toast.LENGTH_SHORT).show();
											// Marking orders paid happens only after Alipay
											// reports completion; on cancel nothing is sent, and
											// the user stays on this screen.
											updatePayOrderStatus(orders);
										}

										@Override
										public void onCancle() {
										}
									});
						}else{
							updatePayOrderStatus(orders);
						}
						
					}else if(from ==FROM_RESERVATION){
						PayUtils.getInstance(PaymentActivity.this).aLiPay(
								"家园生活预约服务订单", 
								"APP安卓端支付宝支付平台", 
								ApplicationSetting.API_URL+"/1.0/reserve/notifyUrl", 
								out_trade_no, 
								totalmoney, 
								new PayUtils.PayComplementListener() {

									@Override
									public void onComplement() {

										Toast.makeText(PaymentActivity.this,"支付成功",Toast.LENGTH_SHORT).show();
										Intent i = new Intent(PaymentActivity.this, NewMyReservationServiceActivity.class);
										i.putExtra("out_trade_no_reservation", out_trade_no);
										// CLEAR_TOP removes any screens above an existing
										// reservation screen, so the payment flow is not left on
										// the back stack.
										i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(i);
										finish();
									}

									@Override
									public void onCancle() {
									}
								});
					}else if(from ==FROM_WATER){
						PayUtils.getInstance(PaymentActivity.this).aLiPay(
								"家园生活送水订单", 
								"APP安卓端支付宝支付平台", 
								ApplicationSetting.API_URL+"/1.0/service/notifyUrl", 
								out_trade_no, 
								totalmoney, 
								new PayUtils.PayComplementListener() {

									@Override
									public void onComplement() {

										Toast.makeText(PaymentActivity.this,"支付成功",Toast.LENGTH_SHORT).show();
										Intent i = new Intent(mContext, NewMyReservationServiceActivity.class);
										i.putExtra("out_trade_no_water", out_trade_no);
										// The water flow adds "selecte_index" "1" and a
										// differently named trade-number extra, so the target
										// screen can tell the two sources apart.
										i.putExtra("selecte_index", "1");
										i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(i);
										finish();
									}

									@Override
									public void onCancle() {
									}
								});
					}
					
					
				}
			}else{
				ToastUtils.showShort(mContext, ApplicationSetting.isPayCanUseAttention);
			}
		} else if (v == btnCrashpay) {
			// The four options are kept mutually exclusive by hand: each tap checks one and clears
			// the other three.
			btnCrashpay.setChecked(true);
			btnZhifubaopay.setChecked(false);
			btnBankpay.setChecked(false);
			btnWeixinpay.setChecked(false);
		} else if (v == btnZhifubaopay) {
			btnCrashpay.setChecked(false);
			btnZhifubaopay.setChecked(true);
			btnBankpay.setChecked(false);
			btnWeixinpay.setChecked(false);
		} else if (v == btnBankpay) {
			btnCrashpay.setChecked(false);
			btnZhifubaopay.setChecked(false);
			btnBankpay.setChecked(true);
			btnWeixinpay.setChecked(false);
		} else if (v == btnWeixinpay) {
			btnCrashpay.setChecked(false);
			btnZhifubaopay.setChecked(false);
			btnBankpay.setChecked(false);
			btnWeixinpay.setChecked(true);
		}
	}
	/*-----------------------------------------------------------支付后操作-------------------------------------------------------------------------*/
	 public void updatePayOrderStatus(String orderid){
		 // An empty id string sends nothing, leaving the user on this screen.
		 if(orderid.equals("")){
				return ;
			}
		 	HttpUtils http = new HttpUtils();
			RequestParams params = new RequestParams();
			params.addBodyParameter("ids",orderid);
			String url = new URLWebApi(this).postParam("/1.0/pay");
			http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

				@Override
				public void onLoading(long total, long current, boolean isUploading) {
					super.onLoading(total, current, isUploading);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					dialog.dismiss();
					JSONObject json;
					ResultModel result = new ResultModel();
					try {
						json = new JSONObject(responseInfo.result.toString());
						JSONObject result_json = json.optJSONObject("result");
						result.setDatas(result_json);
					} catch (JSONException e) {
						LogUtil.e("JSONException", e.getMessage());
					}
					// Only code "0" moves on to the order list; any other code just dismisses the
					// dialog and stays here.
					if (result.getResultCode().equals("0")) {
						Intent i = new Intent(PaymentActivity.this,MyOrderActivity.class);
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
						finish();
					}
				}

				@Override
				public void onStart() {
					dialog.show();
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					dialog.dismiss();
					ToastUtils.HttpToast(error.getExceptionCode(), PaymentActivity.this, 0);
				}
			});

	 }
	 
	
	 //----------------------------------------------------退出时确认是否放弃支付----------------------------------------------------------
	 private void remind() {
		    // Only reservations, while payment is available, ask for confirmation, because the
		    // booking already exists; every other case closes straight away.
		    if(from ==FROM_RESERVATION&&ApplicationSetting.isPayCanUse){
		    	CustomAlertView.showAlertView(mContext,
		    			"您已预约成功。确定放弃继续支付吗？", 
		    			"订单会为您保留30分钟，超时会自动取消订单。", 
		    			"确定",
		    			new CustomAlertView.OnAlertViewClickListener() {
							
							@Override
							public void OnAlertViewClick() {
								finish();
							}
						},
		    			new String[]{"取消"},
		    			null,
		    			false);
		    }else{
		    	finish();
		    }
	 }
	// 按下Back时先确认再退出
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Only the first Back event is consumed and sent to remind; repeated events from a held
		// key fall through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			remind();
			return ret;
		}
		return super.onKeyDown(keyCode, event);
	}
///////////////////////////////////////////支付宝支付过程////////////////////////////////////////////////////////
	public String getOutTradeNo() {
	    // Removing the four hyphens from the 36-character UUID text leaves a 32-character hex
	    // string used as the trade number.
	    UUID uuid = UUID.randomUUID();
	    String uniqueId = uuid.toString().replace("-", "");
	    return uniqueId;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking is paired between onResume and onPause under "PayPage".
		MobclickAgent.onPageStart("PayPage");
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PayPage");
		MobclickAgent.onPause(this);
	}
}
