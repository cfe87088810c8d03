/*
 * Books a venue for one of the dates passed in the launching intent, with separate adult and child
 * counts. Choosing a date in the spinner fetches that date's reservation data. The response sets
 * the reservation id and the unit prices, then enables the order button. The counters recompute
 * the total and payable amounts on every change. Pressing the order button sends
 * "id,date,adults,children" to the server, and on success it opens the reservation list and closes
 * this screen. Both requests share one loading dialog, shown when a request starts and dismissed
 * in its callbacks.
 */
package com.melverel.ReservationService;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.melverel.R;
import com.melverel.common.CommonActivity;
import com.melverel.components.CustomAlertView;
import com.melverel.components.GoodAddAndSubView;
import com.melverel.components.ReservationPopup;
import com.melverel.ui.entity.SwimmingModel;
import com.melverel.util.ToastUtils;
import com.melverel.util.Tool;
import com.melverel.util.URLWebApi;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SwinActivity extends CommonActivity {
	/**
	 * Zero until the first date's data loads, so any total computed before then shows zero.
	 */
	private double unitprice_adult;
	private double unitprice_child;
	private TextView totalmoney_tv;
	private TextView paymoney_tv;
	private TextView price_adult;
	private TextView price_child;
	private String project_id;
	private Button sure_play;
	private ImageButton right_btn;
	private ReservationPopup popup;
	private DatePickerDialog datapickerdialog;
	private URLWebApi api;
	/**
	 * The same loading dialog serves both requests. The error alert in loadDate declares a local
	 * dialog that hides this field inside that block.
	 */
	private Dialog dialog; // 加载动画
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	private GoodAddAndSubView tv_goodaccount_adult;
	private GoodAddAndSubView tv_goodaccount_child;
	private SwimmingModel swimmingmodel;
	/**
	 * Holds the id of the currently selected date. It is replaced on every successful load and
	 * becomes the first field of the order string.
	 */
	private String id = "";
	private Spinner time_pick = null;
	private ArrayList<String> arraySpaner;
	private ArrayAdapter<String> spinnerAdapter = null;
	/**
	 * Used both as the screen title and as the "name" value of the submit analytics event.
	 */
	String titlename;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_swinplace);
		// A missing or empty "name" extra falls back to a fixed default title.
		titlename = getIntent().getStringExtra("name");
		if (titlename != null && !titlename.equals(""))
			set_Title(titlename);
		else
			set_Title("选择场地");
		initViews();
		inintEvents();

	}

	DatePickerDialog.OnDateSetListener datalistener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			String timestr = year
					+ "-"
					+ ((monthOfYear + 1) < 10 ? ("0" + (monthOfYear + 1))
							: (monthOfYear + 1))
					+ "-"
					+ (dayOfMonth < 10 ? ("0" + dayOfMonth) : (dayOfMonth));
			try {
				sdf.parse(timestr).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}
	};

	private void loadDate() {

		// Cancels a request for an earlier date that is still running, so its late response cannot
		// overwrite the model for the date now selected. A handler that already succeeded, failed
		// or was cancelled is left alone.
		if (httphandler1 != null
				&& httphandler1.getState() != HttpHandler.State.FAILURE
				&& httphandler1.getState() != HttpHandler.State.SUCCESS
				&& httphandler1.getState() != HttpHandler.State.CANCELLED)
			httphandler1.cancel();
		// No order until this date's id has loaded; initDate enables the button again.
		sure_play.setEnabled(false);
		HttpUtils http = new HttpUtils();
		// The spinner's text is sent as the date parameter unchanged, so the entries passed in as
		// "array" must already be in the server's date format.
		String url = api.getParam("/1.0/reserve/view?project_id=" + project_id
				+ "&date=" + time_pick.getSelectedItem().toString());
		httphandler1 = http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog.dismiss();
						ToastUtils.HttpToast(arg0.getExceptionCode(),
								SwinActivity.this, 0);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						dialog.dismiss();
						try {
							JSONObject obj = new JSONObject(arg0.result);
							// A resultCode of "0" marks success. Any other code shows the server's
							// message in an alert that closes the screen.
							if (obj.optJSONObject("result")
									.optString("resultCode").equals("0")) {
								swimmingmodel = new SwimmingModel();
								swimmingmodel.setDatas(obj
										.getJSONObject("obj"));
								initDate();
							} else {
								Dialog dialog = CustomAlertView
										.showAlertView(
												SwinActivity.this,
												"提示",
												obj.optJSONObject("result")
														.optString(
																"resultMessage"),
												"确定",
												new CustomAlertView.OnAlertViewClickListener() {

													@Override
													public void OnAlertViewClick() {

														finish();
													}
												}, null, null, true);
								// Any key event on the alert, including Back, closes the activity.
								// Returning false still lets the dialog process the key normally.
								dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

									@Override
									public boolean onKey(DialogInterface dialog,
											int keyCode, KeyEvent event) {
										finish();
										return false;
									}
								});
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onStart() {
						super.onStart();
						dialog.show();
					}
				});
	}

	private void initDate() {
		if (swimmingmodel != null) {
			id = swimmingmodel.getId();
			// Both prices come back as strings. They are parsed once here for the totals and also
			// shown as text with the currency suffix.
			unitprice_adult = Double.parseDouble(swimmingmodel.getAdult_price());
			unitprice_child = Double.parseDouble(swimmingmodel.getChild_price());
			price_adult.setText(swimmingmodel.getAdult_price() + "元");
			price_child.setText(swimmingmodel.getChild_price() + "元");
			
			// Total is adult price × adults + child price × children. For example, 30 × 2 + 15 × 1
			// gives "75.0元", keeping the decimal places of the prices. The payable amount is shown
			// with the same value.
			totalmoney_tv.setText(formatTotal(tv_goodaccount_adult.getNum(),
					tv_goodaccount_child.getNum()));
			paymoney_tv.setText(formatTotal(tv_goodaccount_adult.getNum(),
					tv_goodaccount_child.getNum()));
			sure_play.setEnabled(true);
		}

	}

	/**
	 * BigDecimal.valueOf(double) goes through Double.toString, so 12.5 and 8.0 each keep one
	 * decimal place. For example, 3 adults at 12.5 and 0 children at 8.0 give 37.5 + 0.0, which
	 * prints as "37.5元". toPlainString prevents scientific notation for large sums.
	 */
	private String formatTotal(int adults, int children) {
		return BigDecimal.valueOf(unitprice_adult)
				.multiply(BigDecimal.valueOf(adults))
				.add(BigDecimal.valueOf(unitprice_child)
						.multiply(BigDecimal.valueOf(children)))
				.toPlainString() + "元";
	}

	private void initViews() {
		String idandsubname = getIntent().getStringExtra("id");

		// The "id" extra identifies the project and is sent as project_id with every date lookup.
		project_id = idandsubname;
		api = new URLWebApi(this);
		dialog = Tool.createLoadingDialog(this);
		tv_goodaccount_adult = (GoodAddAndSubView) findViewById(R.id.tv_goodaccount_adult);
		// A lower limit of 0 on both counters lets either count be zero on its own. onMyClick
		// rejects the order only when both counts are zero.
		tv_goodaccount_adult.setLowlimit(0);
		tv_goodaccount_child = (GoodAddAndSubView) findViewById(R.id.tv_goodaccount_child);
		tv_goodaccount_child.setLowlimit(0);

		tv_goodaccount_child.setNum(0);
		right_btn = (ImageButton) findViewById(R.id.btn_send);
		right_btn.setVisibility(View.VISIBLE);
		right_btn.setImageResource(R.drawable.icon_detail);
		price_adult = (TextView) findViewById(R.id.price_adult);
		price_child = (TextView) findViewById(R.id.price_child);
		sure_play = (Button) findViewById(R.id.sure_play);
		totalmoney_tv = (TextView) findViewById(R.id.totalmoney_tv);
		paymoney_tv = (TextView) findViewById(R.id.paymoney_tv);
		time_pick = (Spinner) findViewById(R.id.time_pick);
		// These strings are the bookable dates shown in the spinner. A missing list is treated the
		// same as an empty one.
		arraySpaner = getIntent().getStringArrayListExtra("array");
		if (arraySpaner == null) {
			arraySpaner = new ArrayList<String>();
		}
		// With no bookable dates, the screen shows a notice and closes whether the user confirms
		// or presses any key.
		if (arraySpaner.size() == 0) {
			Dialog dialog = CustomAlertView.showAlertView(SwinActivity.this,
			        "提示", "未来七天不可以预约", "确定",
			        new CustomAlertView.OnAlertViewClickListener() {

				        @Override
				        public void OnAlertViewClick() {

					        finish();
				        }
			        }, null, null, true);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					finish();
					return false;
				}
			});
		}
		// The adapter is still attached when the list is empty, so the spinner always has an
		// adapter.
		spinnerAdapter = new ArrayAdapter<String>(this,
				R.layout.simple_item_checked_swin, arraySpaner);
		spinnerAdapter
				.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
		time_pick.setAdapter(spinnerAdapter);
	}

	private void inintEvents() {
		sure_play.setOnClickListener(onclick);
		right_btn.setOnClickListener(onclick);

		// The listener receives the new adult count as num. The child count is read from its
		// counter, and both shown amounts are refreshed together.
		tv_goodaccount_adult
		        .setOnNumChangeListener(new GoodAddAndSubView.OnNumChangeListener() {

			        @Override
			        public void onNumChange(View view, int stype, int num) {
				        totalmoney_tv.setText(formatTotal(num,
				                tv_goodaccount_child.getNum()));
				        paymoney_tv.setText(formatTotal(num,
				                tv_goodaccount_child.getNum()));
			        }
		        });

		// This mirrors the adult listener: num is the new child count and the adult count is read
		// from its view.
		tv_goodaccount_child
		        .setOnNumChangeListener(new GoodAddAndSubView.OnNumChangeListener() {

			        @Override
			        public void onNumChange(View view, int stype, int num) {
				        totalmoney_tv.setText(formatTotal(
				                tv_goodaccount_adult.getNum(), num));

				        paymoney_tv.setText(formatTotal(
				                tv_goodaccount_adult.getNum(), num));
			        }
		        });

		// Spinner reports its first item as selected after it is laid out. That makes the initial
		// loadDate call come from here, and every later date change reloads the prices and id.
		time_pick.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				loadDate();
			}


			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});

	}

	@Override
	public void onMyClick(View v) {
		super.onMyClick(v);
		// The order button is disabled before the request is sent so a second tap cannot submit
		// twice. Both callbacks in updataSwimmingBill enable it again.
		if (v == sure_play) {
			if (tv_goodaccount_adult.getNum() == 0
					&& tv_goodaccount_child.getNum() == 0) {
				ToastUtils.showShort(this, "请选择数量");
			} else {
				String orders = getOrder();
				sure_play.setEnabled(false);
				updataSwimmingBill(orders);

			}
		} else if (v == right_btn) {
			// The popup is created only once and then reused, so the "intro" text is read from the
			// intent on the first tap only.
			if (popup == null) {
				popup = new ReservationPopup(mContext);
				popup.settext(getIntent().getStringExtra("intro"));
			}

			popup.showAtLocation(right_btn, android.view.Gravity.CENTER, 0, 0);
		}
	}

	// 订单格式：id,日期,成人数,儿童数
	public String getOrder() {
		// id is the selected date's, stored by initDate; the button is disabled until then.
		String result = id
				+ ","
				+ time_pick.getSelectedItem().toString()
				+ ","
				+ tv_goodaccount_adult.getNum()
				+ ","
				+ tv_goodaccount_child.getNum();
		return result;
	}

	/**
	 * Sends the order string together with the intent's "project_type" as the "type" form field.
	 */
	private void updataSwimmingBill(String order) {
		HttpUtils https = new HttpUtils();
		String url = api.postParam("/1.0/reserve/create");
		RequestParams params = new RequestParams();
		params.addBodyParameter("type", getIntent()
				.getStringExtra("project_type"));
		params.addBodyParameter("order", order);
		https.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						sure_play.setEnabled(true);
						dialog.dismiss();
						ToastUtils.HttpToast(arg0.getExceptionCode(),
								SwinActivity.this, 0);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						sure_play.setEnabled(true);
						dialog.dismiss();
						try {
							JSONObject obj = new JSONObject(arg0.result);
							// On success, the screen logs an analytics event tagged with the
							// title, then opens the reservation list. finish() follows so that
							// Back does not return to the filled-in form.
							if (obj.optJSONObject("result")
									.optString("resultCode").equals("0")) {
								HashMap<String, String> map = new HashMap<String, String>();
								map.put("name", titlename);
								MobclickAgent.onEvent(SwinActivity.this,	"submitReservation", map);
								Toast.makeText(SwinActivity.this,
										"预约成功", Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(SwinActivity.this,
										NewMyReservationServiceActivity.class);
								startActivity(intent);
								finish();
							} else {
								// A non-zero resultCode keeps the user on this screen with the
								// server message shown as a long toast. The button is already
								// enabled again, so the user can retry.
								ToastUtils
										.showLong(
												mContext,
												obj.optJSONObject("result")
														.optString(
																"resultMessage"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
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
	protected void onResume() {
		super.onResume();
		// The page name here must match the one in onPause so the analytics library can pair the
		// start and end of the page view.
		MobclickAgent.onPageStart("ReservationPage2");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		 MobclickAgent.onPageEnd("ReservationPage2"); 
		MobclickAgent.onPause(this);
	}
}
