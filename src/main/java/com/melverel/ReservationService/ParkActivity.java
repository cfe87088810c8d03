/*
 * Shows a property-fee bill and pays it through Alipay, with an optional coupon. onCreate reads
 * the bill groups passed in the launching intent, builds a row for each group, sums their amounts
 * and collects the child bill ids. It then posts those ids to the server to create an order. The
 * order fills the settlement figures, and its coupon list feeds a dropdown popup. Pressing pay
 * either starts Alipay at the order total, or, when a coupon is chosen, first has the server apply
 * the coupon and then pays the total minus the discount, floored at zero.
 */
package com.melverel.ReservationService;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.StringUtil;
import com.melverel.R;
import com.melverel.ReservationService.model.NewBillModel;
import com.melverel.ReservationService.model.NewDetailBillingModel;
import com.melverel.ReservationService.model.ParkModel;
import com.melverel.common.CommonActivity;
import com.melverel.components.CallPhonePopup;
import com.melverel.ui.entity.AlipayBillingModel;
import com.melverel.util.ApplicationSetting;
import com.melverel.util.MatcherUtil;
import com.melverel.util.PayUtils;
import com.melverel.util.ToastUtils;
import com.melverel.util.Tool;
import com.melverel.util.URLWebApi;
import com.melverel.utils.NoDoubleOnClickListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParkActivity extends CommonActivity {
	private TextView tvName = null;

	private URLWebApi webaip;
	private LinearLayout linearZhifubao = null;
	private LinearLayout linearBank = null;
	private LinearLayout linearWeixin = null;

	private CheckBox chkZhifubao = null;
	private CheckBox chkbBank = null;
	private CheckBox chkWeixin = null;

	/**
	 * Comma-terminated list of child bill ids, appended to by createnewView, e.g. "12,13,";
	 * newinitData cuts the trailing comma before sending it.
	 */
	private String zhangdanid = "";

	private TextView total_mony;
	/**
	 * Running sum of the group totals, built in newinitData; the server's order total later
	 * replaces it on screen.
	 */
	private double total = 0;

	private Button sure_pay;
	private TextView callphone;
	/**
	 * Order returned by loadMySelfMoney; it stays null until that succeeds and is reset to null on
	 * a parse error, and the Alipay branch of the pay button does nothing while it is null.
	 */
	private AlipayBillingModel alipaymodel;
	private Dialog dialog;
	private CallPhonePopup phonepopup;
	private TextView youhui_money_tv;

	private TextView shengyu_money_tv;
	private PopupWindow brandspop;// 优惠券弹出
	private TextView propertycoupon_selecter;
	private LinearLayout pay_content_lin;

	private List<NewBillModel> newbilldatas;
	/**
	 * Coupon entries for the popup; initViews puts the "no coupon" entry at index 0, and server
	 * coupons are appended after it.
	 */
	private List<ParkModel> parkdatas = new ArrayList<ParkModel>();
	private LayoutInflater inflater;// 布局解析对象
	/**
	 * Null means no coupon, so pay goes straight to Alipay instead of through httpcheck.
	 */
	private ParkModel selecte_coupon;// 选中的优惠券

	/**
	 * Index into typeString, read from the "no" intent extra (default 0); it is bounds-checked
	 * before use.
	 */
	private int no = 0;// 统计事件下标

	/**
	 * Analytics event ids, one of which is sent after a successful payment, chosen by no.
	 */
	private String[] typeString = {
			"payWuye",
			"payWuye_season",
			"payWuye_halfyear",
			"payWuye_year"
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_park);
		set_Title("物业缴费");
		
		no = getIntent().getIntExtra("no", 0);
		// initViews must run first: initEvents and newinitData use the views, the inflater and the
		// bill list it sets up.
		initViews();
		initEvents();
		newinitData();
	}

	/**
	 * 初始化加载
	 */
	private void newinitData() {
		// A missing "array" extra leaves the screen empty and sends no order request.
		if (newbilldatas != null) {
			for (int i = 0; i < newbilldatas.size(); i++) {
				NewBillModel parentmodel = newbilldatas.get(i);
				// Only the last group is built with islast true, so no divider follows it.
				if (i == newbilldatas.size() - 1) {
					createnewView(parentmodel, true);
				} else {
					createnewView(parentmodel, false);
				}

				total = StringUtil.add(total, parentmodel.getPayment_allprice());
			}
			total_mony.setText(String.valueOf(total));
			// An empty id string means no group had any detail rows. With "12,13," the request
			// gets "12,13" and the summed total as text.
			if (!zhangdanid.equals("")) {
				loadMySelfMoney(zhangdanid.substring(0, zhangdanid.length() - 1), String.valueOf(total));
			} else {
				ToastUtils.showShort(ParkActivity.this, "你没有账单");
			}
		}

	}

	/**
	 * 	加载孩子
	 * @param model 类别
	 * @param islast 判断是不是最后一个
	 */
	private void createnewView(NewBillModel model, boolean islast) {
		// Inflates one group row, then one child row per detail bill inside it, and adds the group
		// to pay_content_lin.
		View view = inflater.inflate(R.layout.park_newitem, null);
		TextView park_item_time = (TextView) view.findViewById(R.id.park_item_time);
		park_item_time.setText(model.getPayment_name());
		TextView park_item_money = (TextView) view.findViewById(R.id.park_item_money);
		park_item_money.setText(MatcherUtil.ratioTransform2(model.getPayment_allprice()) + "元");

		LinearLayout detailrll = (LinearLayout) view.findViewById(R.id.park_detail_ll);
		for (int i = 0; i < model.getDetail().size(); i++) {
			NewDetailBillingModel childrenmodel = model.getDetail().get(i);
			View childrenview = inflater.inflate(R.layout.park_item, null);
			TextView park_detailitem_time = (TextView) childrenview.findViewById(R.id.park_item_time);
			// Groups named "管理费" show a month string rewritten by MatcherUtil.StringReplace; all
			// other groups show the detail's start and end times joined by "至".
			if (!model.getPayment_name().equals("管理费")) {
				park_detailitem_time.setText((childrenmodel.getStart_time() + "至" + childrenmodel.getEnd_time()));
			}else{
				park_detailitem_time.setText(MatcherUtil.StringReplace(childrenmodel.getMonths(), "-", "年", "月份"));
			}
			TextView park_detailitem_money = (TextView) childrenview.findViewById(R.id.park_item_money);
			park_detailitem_money.setText(childrenmodel.getTotal_fee() + "元");

			detailrll.addView(childrenview);

			// Every detail id is collected, in display order, for the order request.
			zhangdanid += childrenmodel.getId() + ",";
		}

		// Adds a 1dp divider in the list colour after every group except the last.
		if (!islast) {
			View fengexian = new View(this);
			LinearLayout.LayoutParams prams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DeviceUtil.dip2px(this, 1));
			fengexian.setBackgroundColor(getResources().getColor(R.color.list));
			detailrll.addView(fengexian, prams);
		}

		pay_content_lin.addView(view);
	}

	private void initEvents() {
		// Each row layout and its checkbox share one listener, so tapping either one selects the
		// same payment method.
		linearZhifubao.setOnClickListener(onclick);
		linearBank.setOnClickListener(onclick);
		linearWeixin.setOnClickListener(onclick);
		chkZhifubao.setOnClickListener(onclick);
		chkbBank.setOnClickListener(onclick);
		chkWeixin.setOnClickListener(onclick);
		sure_pay.setOnClickListener(onclick);
		callphone.setOnClickListener(onclick);
		propertycoupon_selecter.setOnClickListener(onclick);

	}

	@SuppressWarnings("unchecked")
	private void initViews() {

		// Unchecked cast of the serialized list from the launching intent; it is null when the
		// extra is absent.
		newbilldatas = (List<NewBillModel>) getIntent().getSerializableExtra("array");
		inflater = LayoutInflater.from(this);
		dialog = Tool.createLoadingDialog(this);
		webaip = new URLWebApi(this);
		tvName = (TextView) findViewById(R.id.tvName);
		tvName.setText(sharedPreferences.getString("jiaofei_community_name", "") + "-" + sharedPreferences.getString("jiaofei_build_name", "") + "-" + sharedPreferences.getString("jiaofei_room", ""));
		linearZhifubao = (LinearLayout) findViewById(R.id.linearZhifubao);
		linearBank = (LinearLayout) findViewById(R.id.linearBank);
		linearWeixin = (LinearLayout) findViewById(R.id.linearWeixin);
		pay_content_lin = (LinearLayout) findViewById(R.id.pay_content_lin);

		chkZhifubao = (CheckBox) findViewById(R.id.chkZhifubao);
		chkbBank = (CheckBox) findViewById(R.id.chkbBank);
		chkWeixin = (CheckBox) findViewById(R.id.chkWeixin);
		total_mony = (TextView) findViewById(R.id.total_mony);
		sure_pay = (Button) findViewById(R.id.sure_pay);
		callphone = (TextView) findViewById(R.id.callphone);

		youhui_money_tv = (TextView) findViewById(R.id.youhui_money_tv);
		// Starts with a zero discount, matching the state where no coupon is selected.
		youhui_money_tv.setText(Html.fromHtml("优惠:" + "<font color=\'#666666\'>" + "0.00" + "元" + "</font>"));
		shengyu_money_tv = (TextView) findViewById(R.id.shengyu_money_tv);
		propertycoupon_selecter = (TextView) findViewById(R.id.propertycoupon_selecter);
		// Index 0 of the popup list has no id, which the popup's click handler uses to mean "no
		// coupon".
		parkdatas.add(new ParkModel("不使用优惠券"));
	}

	private void reinitData() {
		// Shows the server's order total in both the total field and the settlement field once the
		// order has been parsed.
		if (alipaymodel != null) {
			total_mony.setText(alipaymodel.getTotal() + "元");
			shengyu_money_tv.setText(Html.fromHtml("结算金额:" + "<font color=\'#ac0000\'>" + alipaymodel.getTotal() + "元" + "</font>"));

		}
	}

	/**
	 * 获取账单信息
	 * 
	 * @param zhangdanid
	 * @param total
	 */
	private void loadMySelfMoney(String zhangdanid, String total) {
		// Creates the order on the server. On success it fills alipaymodel, enables the pay
		// button, appends any coupons and builds the coupon popup; otherwise it shows the server's
		// message.
		HttpUtils http = new HttpUtils();
		String url = webaip.postParam("/1.0/propertyFees/orderProperty");
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", zhangdanid);
		params.addBodyParameter("total", total);
		params.addBodyParameter("room_id", sharedPreferences.getString("jiaofei_room_id", ""));
		dialog.show();
		// httphandler1 holds the running request.
		httphandler1 = http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String msg) {
				dialog.dismiss();
				ToastUtils.HttpToast(exception.getExceptionCode(), getApplicationContext(), 0);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject obj;
				dialog.dismiss();
				try {
					obj = new JSONObject(responseInfo.result);
					String resultcode = obj.optJSONObject("result").optString("resultCode");
					// Only resultCode "0" counts as success; any other code just shows
					// resultMessage, so alipaymodel stays null and the popup is never built.
					if ("0".equals(resultcode)) {
						JSONObject moneyobj = obj.optJSONObject("obj");
						if (moneyobj != null) {
							alipaymodel = new AlipayBillingModel();
							alipaymodel.setDatas(moneyobj);
							sure_pay.setEnabled(true);
							reinitData();
						}

						JSONArray array = obj.optJSONArray("couponObj");
						if (array != null && array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								ParkModel model = new ParkModel();
								model.setDatas(array.getJSONObject(i));
								parkdatas.add(model);
							}
						}

						// The popup is built only here, so tapping the coupon selector before the
						// order has loaded does nothing.
						brandspop = createBrandsPop();
					} else {
						ToastUtils.showLong(getApplicationContext(), obj.optJSONObject("result").optString("resultMessage"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					alipaymodel = null;
				}

			}
		});
	}

	/**
	 * Builds a scrollable vertical list with one TextView per coupon entry, each separated by a
	 * 1dp top margin over the list-coloured background.
	 */
	private PopupWindow createBrandsPop() {
		PopupWindow pop = new PopupWindow(mContext);
		ScrollView sc = new ScrollView(mContext);
		LinearLayout ll = new LinearLayout(mContext);

		ll.setBackgroundColor(getResources().getColor(R.color.list));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.topMargin = DeviceUtil.dip2px(mContext, 1);
		ll.setOrientation(LinearLayout.VERTICAL);

		sc.addView(ll);
		sc.setVerticalScrollBarEnabled(false);

		for (int i = 0; i < parkdatas.size(); i++) {
			TextView tv = new TextView(mContext);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setPadding(DeviceUtil.dip2px(mContext, 4), 0, 0, 0);
			tv.setMinHeight(DeviceUtil.dip2px(mContext, 50));
			tv.setTextColor(getResources().getColor(R.color.black));
			// Index 0 is the "no coupon" entry and has no rule or discount to show.
			if (i == 0) {
				tv.setText(parkdatas.get(i).getName());
			} else {
				tv.setText(parkdatas.get(i).getName() + "\n(满" + parkdatas.get(i).getRule() + "减" + parkdatas.get(i).getDiscount() + ")");
			}

			// Entries whose is_lock value is not 1 are greyed out and only show a toast when
			// tapped; other entries carry their model as the view tag for the click handler.
			if (Integer.valueOf(parkdatas.get(i).getIs_lock()) != 1) {// 优惠券被锁定
				tv.setBackgroundColor(Color.parseColor("#AAAAAA"));
				tv.setOnClickListener(new NoDoubleOnClickListener() {

					@Override
					public void onNoDoubleClick(View v) {
						ToastUtils.showShort(mContext, "该优惠券被已被锁定,请选择其他优惠券");
					}
				});
			} else {
				tv.setTag(parkdatas.get(i));
				tv.setBackgroundColor(Color.parseColor("#ffffff"));
				tv.setOnClickListener(new NoDoubleOnClickListener() {

					@Override
					public void onNoDoubleClick(View v) {
						ParkModel model = (ParkModel) v.getTag();
						// An entry with a null id clears the selection and restores the full
						// total.
						if (model.getId() == null) {// 不使用优惠券
							propertycoupon_selecter.setText(model.getName());
							selecte_coupon = null;
							youhui_money_tv.setText(Html.fromHtml("优惠:" + "<font color=\'#666666\'>" + "0.00" + "元" + "</font>"));
							shengyu_money_tv.setText(Html.fromHtml("结算金额:" + "<font color=\'#ac0000\'>" + alipaymodel.getTotal() + "元" + "</font>"));
						} else {
							youhui_money_tv.setText(Html.fromHtml("优惠:" + "<font color=\'#666666\'>" + model.getDiscount() + "元" + "</font>"));
							// The settlement amount is the total minus the discount, floored at
							// zero, e.g. total 80 with discount 100 gives -20, which is shown as
							// 0.
							shengyu_money_tv.setText(Html.fromHtml("结算金额:" + "<font color=\'#ac0000\'>" + Math.max(0, StringUtil.add(Double.parseDouble(alipaymodel.getTotal()), -Double.parseDouble(model.getDiscount()))) + "元" + "</font>"));
							propertycoupon_selecter.setText(model.getName() + "\n(满" + model.getRule() + "减" + model.getDiscount() + ")");
							selecte_coupon = model;
						}
						brandspop.dismiss();

					}
				});
			}

			ll.addView(tv, params);
		}

		pop.setContentView(sc);
		pop.setWidth(LayoutParams.MATCH_PARENT);
		pop.setHeight(LayoutParams.WRAP_CONTENT);
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		// A background drawable is set so that, together with setOutsideTouchable, a tap outside
		// the popup dismisses it.
		pop.setBackgroundDrawable(new BitmapDrawable());

		return pop;
	}

	@Override
	public void onMyClick(View v) {
		super.onMyClick(v);
		// The three checkboxes act as one radio group: choosing one unchecks the other two.
		if (v == linearZhifubao || v == chkZhifubao) {
			chkZhifubao.setChecked(true);
			chkbBank.setChecked(false);
			chkWeixin.setChecked(false);

		} else if (v == linearBank || v == chkbBank) {
			chkZhifubao.setChecked(false);
			chkbBank.setChecked(true);
			chkWeixin.setChecked(false);

		} else if (v == linearWeixin || v == chkWeixin) {
			chkZhifubao.setChecked(false);
			chkbBank.setChecked(false);
			chkWeixin.setChecked(true);

		}  else if (v == sure_pay) {
			// A global flag can block all payments and show its own notice.
			if(!ApplicationSetting.isPayCanUse){
				ToastUtils.showShort(mContext, ApplicationSetting.isPayCanUseAttention);
				return;
			}

			if (chkZhifubao.isChecked()) {
				if (alipaymodel != null) {
					if (selecte_coupon == null) {
						// With no coupon, pays the server's order total as is; on completion it
						// logs the event, opens PlaySuccess and closes this screen.
						PayUtils.getInstance(this).aLiPay("安和智慧社区物业收费  ", alipaymodel.getBody(), ApplicationSetting.API_URL + "/1.0/propertyFees/alipayNotify", alipaymodel.getOut_trade_no(), alipaymodel.getTotal(), new PayUtils.PayComplementListener() {

							@Override
							public void onComplement() {
								if (no >= 0 && no < typeString.length) {
									MobclickAgent.onEvent(ParkActivity.this, typeString[no]);
								}

								//缴费成功跳转到页面
								Intent intent = new Intent(ParkActivity.this, PlaySuccess.class);
								startActivity(intent);

								ParkActivity.this.finish();
							}

							@Override
							public void onCancle() {
							}
						});
					} else {// 选了优惠券，先核验
						// Starts httpcheck unless an earlier coupon request already succeeded;
						// cancelling the payment or a rejected coupon sets httphandler2 back to
						// null so the button can retry.
						if(httphandler2 == null || httphandler2.getState() != HttpHandler.State.SUCCESS){
							httpcheck();
						}
					}
				}

			} else if (chkbBank.isChecked()) {
				// The bank and WeChat options only show a "coming soon" toast.
				ToastUtils.showShort(this, "敬请期待");
			} else if (chkWeixin.isChecked()) {
				ToastUtils.showShort(this, "敬请期待");
			}

		} else if (v == callphone) {
			// Without a network connection the call popup is not shown.
			if (!DeviceUtil.isNetworkAvailable(this)) {
				ToastUtils.showShort(this, R.string.webApi_text_2);
				return;
			}

			// The phone popup is created on first use and reused afterwards.
			if (phonepopup == null)
				phonepopup = new CallPhonePopup(this, "拨打物业电话", "物业电话");
			phonepopup.showAtLocation(callphone, Gravity.BOTTOM, 0, 0);

		} else if(v == propertycoupon_selecter){//优惠券选择
			if(brandspop != null){
			    // Matches the popup width to the selector before dropping it down beneath it.
			    brandspop.setWidth(propertycoupon_selecter.getWidth());
				brandspop.showAsDropDown(propertycoupon_selecter);
			}
		}

	}

	/**
	 * Asks the server to apply selecte_coupon to the order; only after resultCode "0" does it
	 * start Alipay, for the total minus the discount floored at zero.
	 */
	private void httpcheck(){
		HttpUtils http = new HttpUtils();
		// The order id and coupon id go into the GET query string; both alipaymodel and
		// selecte_coupon must be non-null here, which the pay button checks.
		String url = webaip.getParam("/1.0/propertyFees/useCoupon?property_id=" + alipaymodel.getId() + "&my_coupon_id=" + selecte_coupon.getId());
		
		dialog.show();
		httphandler2 = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.dismiss();
				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					String resultCode = obj.optJSONObject("result").optString("resultCode");
					String resultMessage = obj.optJSONObject("result").optString("resultMessage");
					if (resultCode.equals("0")) {
						// Recomputed here from the order total and the coupon discount, the same
						// way as in the popup display, e.g. 120 minus 20 pays 100.
						double pay_money = StringUtil.add(Double.parseDouble(alipaymodel.getTotal()), -Double.parseDouble(selecte_coupon.getDiscount()));
						pay_money = Math.max(0, pay_money);

						PayUtils.getInstance(mContext).aLiPay("安和智慧社区物业收费  ", alipaymodel.getBody(), ApplicationSetting.API_URL + "/1.0/propertyFees/alipayNotify", alipaymodel.getOut_trade_no(), String.valueOf(pay_money), new PayUtils.PayComplementListener() {

							@Override
							public void onComplement() {
								if (no >= 0 && no < typeString.length) {
									MobclickAgent.onEvent(ParkActivity.this, typeString[no]);
								}

								
								//缴费成功跳转到页面
								Intent intent = new Intent(ParkActivity.this, PlaySuccess.class);
								startActivity(intent);

								ParkActivity.this.finish();
							}

							@Override
							public void onCancle() {
								// Clearing the handler lets the next pay press check the coupon
								// again.
								httphandler2 = null;
							}
						});
					} else {
						httphandler2 = null;
						ToastUtils.showShort(mContext, resultMessage);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				dialog.dismiss();
				ToastUtils.HttpToast(exception.getExceptionCode(), getApplicationContext(), 0);
			}
		});
	}
	
	

	@Override
	protected void onResume() {
		super.onResume();
		// Page and session statistics start here and are paired with the matching end calls in
		// onPause under the same page name.
		MobclickAgent.onPageStart("WuyefeiPage4"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("WuyefeiPage4");
		MobclickAgent.onPause(this);
	}
}
