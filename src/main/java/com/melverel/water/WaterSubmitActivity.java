/*
 * Order form for water delivery paid by water ticket. On create it fills the contact, phone and
 * address from saved preferences, binds a date-time picker to appoint_time, and fetches the brand
 * list for the saved community. The reply fills datas and builds a dropdown popup of brand names.
 * The current brand is kept as the tag on num_selecter, which the price display, the detail
 * button, the lead-time check and the order all read. check validates the form and collects
 * fields, and httpPost sends them; success opens the reservation list, and a stock shortage
 * reloads the brands.
 */
package com.melverel.water;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.renrelin.frame.image.core.Arrays;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.melverel.R;
import com.melverel.ReservationService.NewMyReservationServiceActivity;
import com.melverel.common.CommonActivity;
import com.melverel.components.DateTimePickDialogUtil;
import com.melverel.components.GoodAddAndSubView;
import com.melverel.util.MatcherUtil;
import com.melverel.util.ToastUtils;
import com.melverel.util.Tool;
import com.melverel.util.URLWebApi;
import com.melverel.utils.NoDoubleOnClickListener;
import com.melverel.water.model.NewWaterModel;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 订单提交
 * */
public class WaterSubmitActivity extends CommonActivity {
	private TextView address;
	private EditText contact_name;
	private EditText tel;
	private EditText content;

	private TextView water_price;
	private GoodAddAndSubView num_selecter;
	private TextView kucun;
	private TextView appoint_time;
	/**
	 * Brand models in server order; index i matches the i-th row of the brand popup.
	 */
	private List<NewWaterModel> datas;
	private TextView tv_contact_name, tv_brands_name, tv_beizhu_name,
			tv_number_name, tv_price_name, brands_tv;
	private Button submit_water;
	private DateTimePickDialogUtil dataTimePickDialogUtil;
	private URLWebApi webapi;
	private Spinner spinner_payway;
	private ImageButton detail_html;

	/**
	 * Id of the current brand. "-1" means none has been chosen yet, and createBrandsPop then picks
	 * the first entry.
	 */
	private String selecter_brance_id = "-1";
	/**
	 * Stays null until a brand list with entries has loaded, so the brand field does nothing
	 * before then.
	 */
	private PopupWindow brandspop;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_watersubmit);
		set_Title("送水服务");
		initViewws();
		initEvents();
		getData();
	}

	private void getData() {

		HttpUtils http = new HttpUtils();
		// Falls back to the literal "11" when preferences hold no saved community id.
		String url = webapi
				.getParam("/1.0/service/waterList?community_id="
						+ sharedPreferences.getString("jiaofei_community_id",
								"11") + "&parent_id=0");
		http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Only logs, so no brands are loaded and submit_water is not enabled by
						// this request.
						LogUtil.e("TAG", arg1);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject obj = new JSONObject(arg0.result);
							String code = obj.optJSONObject("result")
									.optString("resultCode");
							int totalSize = obj.optJSONObject("result")
									.optInt("totalSize");
							// resultCode "0" with totalSize above 0 rebuilds datas from list. A
							// zero totalSize shows the no-provider text, and any other code
							// changes nothing.
							if (code.equals("0")) {
								if (totalSize > 0) {
									// datas is replaced before the popup is built because
									// createBrandsPop indexes it in step with the name list.
									datas = new ArrayList<>();
									JSONArray arry = obj.optJSONArray("list");
									if (arry != null && arry.length() > 0) {
										List<String> name = new ArrayList<>();
										for (int i = 0; i < arry.length(); i++) {
											NewWaterModel model = new NewWaterModel();
											model.setDatas(arry
													.getJSONObject(i));
											name.add(model.getWater_name());
											datas.add(model);
										}
										brandspop = createBrandsPop(name);
										// This is the only place submit is enabled, and only after
										// at least one brand is parsed.
										submit_water.setEnabled(true);
									}
								} else {
									brands_tv.setText("暂无送水商家");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtils.showShort(mContext, "获取送水品牌异常");
						}
					}
				});
	}

	/**
	 * Builds one row per name and tags each row with the model at the same index in datas, so name
	 * and datas must match in length and order.
	 */
	private PopupWindow createBrandsPop(List<String> name) {
		PopupWindow pop = new PopupWindow(mContext);
		LinearLayout ll = new LinearLayout(mContext);
		ll.setBackgroundColor(getResources().getColor(R.color.list));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = DeviceUtil.dip2px(mContext, 1);
		ll.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < name.size(); i++) {
			TextView tv = new TextView(mContext);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setPadding(DeviceUtil.dip2px(mContext, 4), 0, 0, 0);
			tv.setMinHeight(DeviceUtil.dip2px(mContext, 40));
			tv.setTextColor(getResources().getColor(R.color.black));
			tv.setText(name.get(i));
			tv.setTag(datas.get(i));
			tv.setBackgroundColor(Color.parseColor("#efefef"));
			tv.setOnClickListener(new NoDoubleOnClickListener() {

				@Override
				public void onNoDoubleClick(View v) {
					// A tapped row becomes the current brand: its id is stored, num_selecter is
					// tagged with it, and the price is recomputed for the current count. For
					// example, a price of 15 with a count of 2 shows 30, rounded to two decimals.
					// The brand's appointment minutes are then passed to the picker's addTime.
					NewWaterModel model = (NewWaterModel) v.getTag();
					selecter_brance_id = model.getId();
					num_selecter.setTag(model);
					water_price.setText(StringUtil.round(
							Double.parseDouble(model.getWater_price())
									* num_selecter.getNum(), 2)
							+ "元");
					brands_tv.setText(model.getWater_name());
					if (dataTimePickDialogUtil != null) {
						dataTimePickDialogUtil.addTime(
								Calendar.MINUTE,
								StringUtil.toInt(model.getAppointment_time()));
					}
					if (brandspop != null) {
						brandspop.dismiss();
					}
				}
			});
			// On a reload, the brand matched by the stored id is restored and shown without a tap;
			// this also wires up the detail button.
			if (datas.get(i).getId().equals(selecter_brance_id)) {
				detail_html.setOnClickListener(onclick);
				num_selecter.setTag(datas.get(i));
				water_price.setText(StringUtil.round(
						Double.parseDouble(datas.get(i).getWater_price())
								* num_selecter.getNum(), 2)
						+ "元");
				brands_tv.setText(datas.get(i).getWater_name());
				if (dataTimePickDialogUtil != null) {
					dataTimePickDialogUtil.addTime(Calendar.MINUTE,
							StringUtil.toInt(datas.get(i)
									.getAppointment_time()));
				}
			}
			ll.addView(tv, params);
		}
		// When no brand was chosen before, the first entry becomes current, in the same way as the
		// matched-id case above.
		if (selecter_brance_id.equals("-1")) {
			detail_html.setOnClickListener(onclick);
			selecter_brance_id = datas.get(0).getId();
			num_selecter.setTag(datas.get(0));
			water_price.setText(StringUtil.round(
					Double.parseDouble(datas.get(0).getWater_price())
							* num_selecter.getNum(), 2)
					+ "元");
			brands_tv.setText(datas.get(0).getWater_name());
			if (dataTimePickDialogUtil != null) {
				dataTimePickDialogUtil.addTime(
						Calendar.MINUTE,
						StringUtil.toInt(datas.get(0).getAppointment_time()));
			}
		}
		pop.setContentView(ll);
		pop.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		pop.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		// Being focusable and outside-touchable with a background drawable lets a tap outside the
		// popup dismiss it.
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setBackgroundDrawable(new BitmapDrawable());
		return pop;
	}

	private void initEvents() {
		appoint_time.setOnClickListener(onclick);
		submit_water.setOnClickListener(onclick);
		brands_tv.setOnClickListener(onclick);
		num_selecter
				.setOnNumChangeListener(new GoodAddAndSubView.OnNumChangeListener() {

					@Override
					public void onNumChange(View view, int stype, int num) {
						// Recomputes the price from the tagged brand on each count change. Before
						// a brand is set the tag is null and the price text is left alone.
						NewWaterModel model = (NewWaterModel) num_selecter
								.getTag();
						if (model != null) {
							water_price.setText(StringUtil.round(
									Double.parseDouble(model.getWater_price())
											* num, 2)
									+ "元");
						}

					}
				});
	}

	private void initViewws() {
		webapi = new URLWebApi(mContext);
		dialog = Tool.createLoadingDialog(mContext);

		tv_contact_name = (TextView) findViewById(R.id.tv_contact_name);
		// Characters colored #ffffff pad each shorter label so it has four characters before the
		// colon, like the contact label.
		tv_contact_name.setText(Html
				.fromHtml("联系人<font color='#ffffff'>和</font>:"));
		tv_brands_name = (TextView) findViewById(R.id.tv_brands_name);
		tv_brands_name.setText(Html
				.fromHtml("品<font color='#ffffff'>和和</font>牌:"));
		tv_number_name = (TextView) findViewById(R.id.tv_number_name);
		tv_number_name.setText(Html
				.fromHtml("数<font color='#ffffff'>和和</font>量:"));
		tv_price_name = (TextView) findViewById(R.id.tv_price_name);
		tv_price_name.setText(Html
				.fromHtml("价<font color='#ffffff'>和和</font>格:"));

		tv_beizhu_name = (TextView) findViewById(R.id.tv_beizhu_name);
		tv_beizhu_name.setText(Html
				.fromHtml("备<font color='#ffffff'>和和</font>注:"));

		brands_tv = (TextView) findViewById(R.id.brands_tv);

		water_price = (TextView) findViewById(R.id.water_price);

		spinner_payway = (Spinner) findViewById(R.id.spinner_payway);
		initpayWaySpainner();

		contact_name = (EditText) findViewById(R.id.contact_name);
		contact_name.setText(sharedPreferences.getString("name", ""));

		tel = (EditText) findViewById(R.id.tel);
		tel.setText(sharedPreferences.getString("mobile", ""));

		content = (EditText) findViewById(R.id.content);

		address = (TextView) findViewById(R.id.address);
		// Address is the saved community, building and room joined by hyphens; missing values
		// leave bare hyphens.
		address.setText(sharedPreferences.getString("jiaofei_community_name",
				"")
				+ "-"
				+ sharedPreferences.getString("jiaofei_build_name", "")
				+ "-"
				+ sharedPreferences.getString("jiaofei_room", ""));

		appoint_time = (TextView) findViewById(R.id.appoint_time);

		// check reads the picked time through getNowtime and sends appoint_time's text as
		// water_date.
		dataTimePickDialogUtil = new DateTimePickDialogUtil(mContext)
				.dateTimePicKDialog(appoint_time);

		num_selecter = (GoodAddAndSubView) findViewById(R.id.num_selecter);

		kucun = (TextView) findViewById(R.id.kucun);

		submit_water = (Button) findViewById(R.id.submit_water);

		detail_html = (ImageButton) findViewById(R.id.detail_html);
	}

	private void initpayWaySpainner() {
		// A single pay method is offered, matching the fixed pay_type that check sends.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.code_simple_spinner_item, Arrays.asList(new String[]{"水票支付"}));
		adapter.setDropDownViewResource(R.layout.my_select_dialog_singlechoice);
		spinner_payway.setAdapter(adapter);
	}

	@Override
	protected void onMyClick(View v) {
		super.onMyClick(v);
		if (v == appoint_time) {

			dataTimePickDialogUtil.show();

		} else if (v == submit_water) {

			check();

		} else if (v == detail_html) {
			Intent intent = new Intent(mContext, WaterPriceActivity.class);
			// Opens the current brand's html page, read from the brand model tagged on
			// num_selecter.
			NewWaterModel model = (NewWaterModel) num_selecter.getTag();
			intent.putExtra("url", model.getHtml());
			startActivity(intent);
		} else if (v == brands_tv) {
			if (brandspop != null) {
				// The popup width is reset to the brand field's current width on every show.
				brandspop.setWidth(brands_tv.getWidth());
				brandspop.showAsDropDown(brands_tv);
			}
		}

	}

	/**
	 * 判断是否允许提交
	 *
	 */
	private void check() {
		// Each failed rule shows a toast and returns before any request is made; parameters are
		// appended in form order.
		List<NameValuePair> list = new ArrayList<>();
		int num = num_selecter.getNum();
		if (num <= 0) {
			ToastUtils.showShort(mContext, "请选择数量");
			return;
		}
		list.add(new BasicNameValuePair("num", String.valueOf(num)));

		String name = contact_name.getText().toString();
		if (name.equals("")) {
			ToastUtils.showShort(mContext, "联系人不能为空");
			return;
		}

		list.add(new BasicNameValuePair("user_name", name));

		String model = tel.getText().toString();
		if (model.equals("")) {
			ToastUtils.showShort(mContext, "联系电话不能为空");
			return;
		}
		if (!MatcherUtil.isMobileNO(model)) {
			ToastUtils.showShort(mContext, "联系电话不正确");
			return;
		}
		list.add(new BasicNameValuePair("mobile", model));
		list.add(new BasicNameValuePair("user_address", address.getText()
				.toString()));
		NewWaterModel selecter_model = (NewWaterModel) num_selecter.getTag();
		// 以分钟为单位
		int selectetime = (int) (dataTimePickDialogUtil.getNowtime() / (1000 * 60));
		LogUtil.e("TAG", String.format("selecte_seconde_time %d", selectetime));
		// The earliest allowed minute is now plus the brand's appointment minutes. For example,
		// with 30, a pick 20 minutes ahead is refused and one 30 minutes ahead passes. Both
		// divisions truncate to whole minutes.
		int nowtime = (int) (System.currentTimeMillis() / (1000 * 60))
				+ StringUtil.toInt(selecter_model.getAppointment_time());
		LogUtil.e("TAG", String.format("now_seconde_time %d", nowtime));
		if (selectetime < nowtime) {
			ToastUtils.showShort(mContext,
					"该商家的预约送水时间必须在"
							+ selecter_model.getAppointment_time() + "分钟后");
			return;
		}
		list.add(new BasicNameValuePair("water_date", appoint_time.getText()
				.toString()));
		list.add(new BasicNameValuePair("water_id", selecter_model.getId()));
		// Room ids come from the jiaofei_* key names that WaterService writes; build and room
		// default to "-1".
		list.add(new BasicNameValuePair("community_id", sharedPreferences
				.getString("jiaofei_community_id", "11")));
		list.add(new BasicNameValuePair("build_id", sharedPreferences
				.getString("jiaofei_build_id", "-1")));
		list.add(new BasicNameValuePair("room_id", sharedPreferences.getString(
				"jiaofei_room_id", "-1")));
		list.add(new BasicNameValuePair("order_remark", content.getText()
				.toString()));
		list.add(new BasicNameValuePair("water_type", "0"));
		list.add(new BasicNameValuePair("ticket_num", "0"));
		// 水票支付
		list.add(new BasicNameValuePair("pay_type", "3"));

		httpPost(list);
	}

	private void httpPost(List<NameValuePair> list) {
		HttpUtils http = new HttpUtils();
		String url = webapi.get("/1.0/service/waterOrder");
		RequestParams params = new RequestParams();
		params.addBodyParameter(list);
		// The loading dialog is shown before sending and dismissed first in both callbacks.
		dialog.show();
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						dialog.dismiss();
						ToastUtils.HttpToast(arg0.getExceptionCode(),
								mContext, 0);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						dialog.dismiss();
						try {
							JSONObject obj = new JSONObject(arg0.result);
							JSONObject resultobj = obj
									.optJSONObject("result");
							String resultcode = resultobj
									.optString("resultCode");
							// On resultCode "0", the app logs the event, opens the reservation
							// list with selecte_index "1" and closes this form.
							if (resultcode.equals("0")) {
								MobclickAgent.onEvent(WaterSubmitActivity.this,
										"submitWaterOrder");
								ToastUtils.showShort(mContext, "提交成功");
								Intent intent = new Intent(
										WaterSubmitActivity.this,
										NewMyReservationServiceActivity.class);
								intent.putExtra("selecte_index", "1");
								startActivity(intent);
								finish();
							} else {
								String resultMessage = resultobj
										.optString("resultMessage").trim();
								// A stock-shortage message triggers getData so brands and prices
								// are refreshed; the server message is shown either way.
								if (resultMessage.contains("库存不足")) {
									getData();
								}
								ToastUtils.showShort(mContext, resultMessage);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtils.showShort(mContext, "提交失败");
						}
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This page name is separate from the water menu's "WaterPage", so the two screens are
		// timed separately.
		MobclickAgent.onPageStart("WaterPage1");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("WaterPage1");
		MobclickAgent.onPause(this);
	}

}
