/*
 * Screen for ordering water tickets for the community, building and room saved in shared
 * preferences. onCreate sets up the views and listeners, then getData fetches the brand list and
 * createBrandsPop turns it into a dropdown. The chosen brand's NewWaterModel is stored as the tag
 * of num_selecter; that tag is the shared state read by the quantity listener to refresh price and
 * ticket count, and by check() to validate and build the order. check() hands the form fields to
 * postOrder, which on success opens the reservation list and closes this screen.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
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

public class WaterTicketSubmitActivity extends CommonActivity {
	private TextView brands_tv;
	private TextView appoint_time;
	private URLWebApi webapi;
	private PopupWindow brandspop;
	private TextView water_price;
	private EditText contact_name;
	private EditText tel;
	private EditText content;
	private GoodAddAndSubView num_selecter;
	/**
	 * Id of the chosen brand; "-1" means none yet, which makes createBrandsPop fall back to the
	 * first brand.
	 */
	private String selecter_brance_id = "-1";
	/**
	 * Filled by getData in the same order as the popup labels, so row i of the popup is tagged
	 * with datas.get(i).
	 */
	private List<NewWaterModel> datas;
	private TextView address;
	private TextView tvSpec;
	/**
	 * Bound to appoint_time; check() reads its getNowtime() and each brand selection calls addTime
	 * with that brand's lead minutes.
	 */
	private DateTimePickDialogUtil dataTimePickDialogUtil;
	private TextView tv_contact_name;
	private TextView tv_beizhu_name;
	private TextView tv_brands_name;
	private TextView tv_number_name;
	private TextView tv_price_name;
	private Spinner spinner_payway;
	private TextView tvWaterText;
	private CheckBox chkbox = null;
	/**
	 * Extra quantity selector that is only visible while chkbox is checked; its value is sent as
	 * "num" only in that state.
	 */
	private GoodAddAndSubView gasWaterNum;
	private TextView tvBuyNum;
	/**
	 * One loading dialog shared by both requests; each callback dismisses it whether the request
	 * succeeded or failed.
	 */
	private Dialog dialog;
	private Button submit_water = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waterticketssubmit);
		set_Title("购买水票");
		// The dialog must exist before getData, which shows it at once.
		dialog = Tool.createLoadingDialog(mContext);
		// Views must be looked up before initEvents attaches listeners to them.
		initViewws();
		initEvents();
		getData();

	}

	private void initViewws() {
		webapi = new URLWebApi(mContext);
		tv_contact_name = (TextView) findViewById(R.id.tv_contact_name);
		// The filler characters are coloured white so they take up width without showing on a
		// white background; this pads every label to four characters so the colons line up.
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
		// Contact and phone are prefilled from the saved profile, or left empty when nothing is
		// stored.
		contact_name.setText(sharedPreferences.getString("name", ""));
		tel = (EditText) findViewById(R.id.tel);
		tel.setText(sharedPreferences.getString("mobile", ""));
		content = (EditText) findViewById(R.id.content);
		address = (TextView) findViewById(R.id.address);
		tvSpec = (TextView) findViewById(R.id.tvSpec);
		gasWaterNum = (GoodAddAndSubView) findViewById(R.id.gasWaterNum);
		chkbox = (CheckBox) findViewById(R.id.chkbox);
		// The three saved parts are joined with "-", so if none is stored the text is "--".
		// check() sends this text as user_address.
		address.setText(sharedPreferences.getString("jiaofei_community_name", "") + "-" + sharedPreferences.getString("jiaofei_build_name", "") + "-"
				+ sharedPreferences.getString("jiaofei_room", ""));
		appoint_time = (TextView) findViewById(R.id.appoint_time);
		// dateTimePicKDialog returns the util itself, already attached to appoint_time as its
		// display target.
		dataTimePickDialogUtil = new DateTimePickDialogUtil(mContext)
				.dateTimePicKDialog(appoint_time);
		num_selecter = (GoodAddAndSubView) findViewById(R.id.num_selecter);
		tvWaterText = (TextView) findViewById(R.id.tvWaterText);
		submit_water = (Button) findViewById(R.id.submit_water);
		tvBuyNum = (TextView) findViewById(R.id.tvBuyNum);
	}

	private void initEvents() {
		appoint_time.setOnClickListener(onclick);
		brands_tv.setOnClickListener(onclick);
		submit_water.setOnClickListener(onclick);
		// 数量变化时联动更新价格和张数
		num_selecter
				.setOnNumChangeListener(new GoodAddAndSubView.OnNumChangeListener() {

					@Override
					public void onNumChange(View view, int stype, int num) {
						// The tag stays null until a brand is chosen, so changing the quantity
						// before the brands load changes nothing else.
						NewWaterModel model = (NewWaterModel) num_selecter
								.getTag();
						if (model != null) {
							// Example: price "2.5" with num 3 gives 7.5, rounded to two places, so
							// the view shows "7.5元". Double.parseDouble throws
							// NumberFormatException if the price is not numeric.
							water_price
									.setText(StringUtil.round(Double
											.parseDouble(model.getWater_price())
											* num, 2)
											+ "元");
							// Spec is the number of tickets per unit; with spec "10" and num 3 the
							// view shows "(共30张)".
							tvBuyNum.setText("(共" + StringUtil.toInt(model.getSpec())
									* num + "张)");
						}
					}
				});
		// Only toggles visibility; check() reads isChecked() again when it builds the order.
		chkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					tvWaterText.setVisibility(View.VISIBLE);
					gasWaterNum.setVisibility(View.VISIBLE);
				} else {
					tvWaterText.setVisibility(View.GONE);
					gasWaterNum.setVisibility(View.GONE);
				}
			}

		});
	}

	private void initpayWaySpainner() {
		// The spinner holds a single option and its selection is never read; the order always
		// sends pay_type "2".
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.code_simple_spinner_item,

				Arrays.asList(new String[]{"货到付款"}));

		// 为适配器设置下拉列表下拉时的菜单样式。
		adapter.setDropDownViewResource(R.layout.my_select_dialog_singlechoice);
		// 将适配器添加到下拉列表上
		spinner_payway.setAdapter(adapter);

	}

	private void getData() {
		HttpUtils http = new HttpUtils();
		// If no community id is saved, "11" is used. The same default appears in check(), so both
		// requests target the same community.
		String url = webapi
				.getParam("/1.0/service/waterList?community_id=" + sharedPreferences.getString("jiaofei_community_id", "11")+"&parent_id=1");
		dialog.show();
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.dismiss();
				LogUtil.e("TAG", msg);
				ToastUtils.showShort(mContext, "获取水票品牌异常");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.dismiss();

				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					// Only resultCode "0" is acted on; any other code leaves the brand row as it
					// was and brandspop stays null.
					String code = obj.optJSONObject("result").optString("resultCode");

					int totalSize = obj.optJSONObject("result").optInt(
							"totalSize");
					if (code.equals("0")) {

						// With no brands, brandspop is never built, so tapping the brand row does
						// nothing and submit is made unclickable.
						if (totalSize > 0) {
							datas = new ArrayList<NewWaterModel>();
							JSONArray arry = obj.optJSONArray("list");
							if (arry != null && arry.length() > 0) {
								List<String> name = new ArrayList<String>();
								// Each label reads like "name ( price 元 )". names and datas are
								// appended together, which keeps their indexes aligned for
								// createBrandsPop.
								for (int i = 0; i < arry.length(); i++) {
									NewWaterModel model = new NewWaterModel();
									model.setDatas(arry.getJSONObject(i));
									name.add(model.getWater_name()
											+" ( " + model.getWater_price() + " 元 )");
									datas.add(model);
								}
								// Building the popup also applies a default selection, so the
								// price, count and spec views fill in as soon as the data arrives.
								brandspop = createBrandsPop(name);
							} else {
								brands_tv.setText("暂无水票品牌");
								tvSpec.setVisibility(View.GONE);
								submit_water.setClickable(false);
							}
						} else {
							brands_tv.setText("暂无水票品牌");
							tvSpec.setVisibility(View.GONE);
							submit_water.setClickable(false);
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils.showShort(mContext, "获取水票品牌异常");
				}
			}
		});
	}

	/**
	 * Checks run in a fixed order: contact, phone present, phone format, brand chosen, appointment
	 * time. The first failure shows a toast and returns, and no request is sent.
	 */
	private void check() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// The quantity is read and added before any validation; the list is discarded if a later
		// check fails.
		int num = num_selecter.getNum();

		list.add(new BasicNameValuePair("ticket_num", String.valueOf(num)));
		String name = contact_name.getText().toString();
		if(name.equals("")){
			ToastUtils.showShort(mContext, "联系人不能为空");
			return;
		}
		list.add(new BasicNameValuePair("user_name", name));
		String model = tel.getText().toString();
		if(model.equals("")){
			ToastUtils.showShort(mContext, "联系电话不能为空");
			return;
		}
		if(!MatcherUtil.isMobileNO(model)){
			ToastUtils.showShort(mContext, "联系电话不正确");
			return;
		}
		list.add(new BasicNameValuePair("mobile", model));
		list.add(new BasicNameValuePair("user_address", address.getText()
				.toString()));
		NewWaterModel selecter_model = (NewWaterModel) num_selecter.getTag();
		if (selecter_model == null) {
			ToastUtils.showShort(mContext, "请检查是否已经选择水票品牌");
			return;
		}
		
		// 预约时间必须不早于当前时间加上品牌要求的提前分钟数
		int selectetime=(int) (dataTimePickDialogUtil.getNowtime()/(60*1000));
		LogUtil.e("TAG", String.format("selecte_seconde_time %d",selectetime));
		// StringUtil.toInt turns the brand's lead time string into minutes to add to the current
		// minute.
		int nowtime=(int) (System.currentTimeMillis()/(60*1000))+StringUtil.toInt(selecter_model.getAppointment_time());
		LogUtil.e("TAG", String.format("now_seconde_time %d",nowtime));
		if(selectetime<nowtime){
			ToastUtils.showShort(mContext, "预约时间必须在"+selecter_model.getAppointment_time()+"分钟后");
			return;
		}
		
		// The appointment is sent as the text shown in appoint_time, not as the millisecond value
		// used in the check above.
		list.add(new BasicNameValuePair("water_date", appoint_time.getText()
				.toString()));
		list.add(new BasicNameValuePair("water_id", selecter_model.getId()));
		list.add(new BasicNameValuePair("community_id", sharedPreferences.getString("jiaofei_community_id", "11")));
		// Room and build ids fall back to "-1" when nothing is saved.
		list.add(new BasicNameValuePair("room_id", sharedPreferences.getString("jiaofei_room_id", "-1")));
		list.add(new BasicNameValuePair("build_id", sharedPreferences.getString("jiaofei_build_id", "-1")));

		// water_type and pay_type are fixed codes for this screen.
		list.add(new BasicNameValuePair("water_type", "1"));
		list.add(new BasicNameValuePair("order_remark", content.getText().toString()));
		list.add(new BasicNameValuePair("pay_type", "2"));

		// When the box is unchecked, "0" is sent even if gasWaterNum holds another value.
		if (chkbox.isChecked()) {
			list.add(new BasicNameValuePair("num", String
					.valueOf(gasWaterNum.getNum())));
		} else {
			list.add(new BasicNameValuePair("num", "0"));
		}

		postOrder(list);

	}

	/**
	 * Sends the form fields as POST body parameters. Network failures go to ToastUtils.HttpToast
	 * with the exception code; server rejections show the server's trimmed resultMessage.
	 */
	private void postOrder(List<NameValuePair> list) {
		HttpUtils http = new HttpUtils();
		String url = webapi.get("/1.0/service/waterOrder");
		RequestParams params = new RequestParams();
		params.addBodyParameter(list);
		dialog.show();
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.dismiss();
				ToastUtils.HttpToast(error.getExceptionCode(), mContext, 0);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.dismiss();

				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					String code = obj.optJSONObject("result").optString("resultCode");
					if (code.equals("0")) {
						// The analytics event fires only after the server accepts the order.
						MobclickAgent.onEvent(WaterTicketSubmitActivity.this,"submitWaterVoucherOrder");//统计水票订单提交点击情况
						ToastUtils.showShort(mContext, "提交成功");
						Intent intent = new Intent(
								WaterTicketSubmitActivity.this,
								NewMyReservationServiceActivity.class);
						// Passes index "1" as a string extra to the reservation list.
						intent.putExtra("selecte_index", "1");
						startActivity(intent);
						// Finishing removes this form from the back stack, so Back from the list
						// does not return to a submitted order.
						finish();
					} else {
						String resultMessage=obj.optJSONObject("result").optString("resultMessage").trim();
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
	protected void onMyClick(View v) {
		super.onMyClick(v);
		if (v == appoint_time) {

			dataTimePickDialogUtil.show();

		} else if (v == brands_tv) {
			// brandspop is null until getData succeeds with at least one brand, so earlier taps
			// are ignored.
			if (brandspop != null) {
				// The width is reset on every show so the dropdown matches the brand row's current
				// width.
				brandspop.setWidth(brands_tv.getWidth());
				brandspop.showAsDropDown(brands_tv);
			}
		} else if (v == submit_water) {

			check();
		}
	}

	/**
	 * Builds one row per label, each tagged with the NewWaterModel at the same index. Tapping a
	 * row makes it the selection: it stores the model as num_selecter's tag, refreshes price,
	 * label, count and spec, moves the picker forward by the lead minutes, and closes the popup.
	 * datas must be non-empty and aligned with name, which getData ensures before calling this.
	 */
	private PopupWindow createBrandsPop(List<String> name) {
		PopupWindow pop = new PopupWindow(mContext);
		LinearLayout ll = new LinearLayout(mContext);
		ll.setBackgroundColor(getResources().getColor(R.color.list));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The 1dp top margin lets the container's list colour show between rows as separator
		// lines.
		params.topMargin = DeviceUtil.dip2px(mContext, 1);
		ll.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < name.size(); i++) {
			final TextView tv = new TextView(mContext);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setPadding(DeviceUtil.dip2px(mContext, 4), 0, 0, 0);
			tv.setMinHeight(DeviceUtil.dip2px(mContext, 40));
			tv.setTextColor(getResources().getColor(R.color.black));
			tv.setText(name.get(i));
			tv.setTag(datas.get(i));
			tv.setBackgroundColor(Color.parseColor("#efefef"));
			// NoDoubleOnClickListener is used so a quick double tap does not apply the same
			// selection twice.
			tv.setOnClickListener(new NoDoubleOnClickListener() {

				@Override
				public void onNoDoubleClick(View v) {

					NewWaterModel model = (NewWaterModel) v.getTag();

					selecter_brance_id = model.getId();
					num_selecter.setTag(model);
					water_price
							.setText(StringUtil.round(Double.parseDouble(model
									.getWater_price()) * num_selecter.getNum(),
									2)
									+ "元");
					brands_tv.setText(model.getWater_name() + " ( "
							+ model.getWater_price() + "元 ) ");
					tvBuyNum.setText("(共" + num_selecter.getNum()*StringUtil.toInt(model.getSpec())
							+ "张)");
					// A spec of 1 shows "*一张"; otherwise, for example spec "5" shows "*一套5张".
					if (StringUtil.toInt(model.getSpec()) == 1) {
						tvSpec.setText("*一张");
					} else {
						tvSpec.setText("*一套" + model.getSpec() + "张");
					}
					if (dataTimePickDialogUtil != null) {
						dataTimePickDialogUtil.addTime(Calendar.MINUTE,
								StringUtil.toInt(model.getAppointment_time()));
					}

					if (brandspop != null) {
						brandspop.dismiss();
					}

				}
			});
			// Restores a selection whose id matches selecter_brance_id. The only call site runs
			// while the id is still "-1", so this matches only a brand whose id is "-1".
			if (datas.get(i).getId().equals(selecter_brance_id)) {
				num_selecter.setTag(datas.get(i));
				water_price.setText(StringUtil.round(Double.parseDouble(datas
						.get(i).getWater_price()) * num_selecter.getNum(), 2)
						+ "元");
				brands_tv.setText(datas.get(i).getWater_name() + " ( "
						+ datas.get(i).getWater_price() + " 元 )");
				tvBuyNum.setText("(共" + num_selecter.getNum()*StringUtil.toInt(datas.get(i).getSpec())
						+ "张)");
				if (StringUtil.toInt(datas.get(i).getSpec()) == 1) {
					tvSpec.setText("*一张");
				} else {
					tvSpec.setText("*一套" + datas.get(i).getSpec() + "张");
				}
				if(dataTimePickDialogUtil!=null){
					dataTimePickDialogUtil.addTime(Calendar.MINUTE, StringUtil.toInt(datas
							.get(i).getAppointment_time()));
				}
			}
			ll.addView(tv, params);
		}

		// Example: with brand ids "5" and "7" and nothing chosen, "5" becomes the selection and
		// its price, spec and lead time are applied.
		if (selecter_brance_id.equals("-1")) {
			selecter_brance_id = datas.get(0).getId();
			num_selecter.setTag(datas.get(0));
			water_price.setText(StringUtil.round(Double.parseDouble(datas
					.get(0).getWater_price()) * num_selecter.getNum(), 2)
					+ "元");
			brands_tv.setText(datas.get(0).getWater_name() + " ( "
					+ datas.get(0).getWater_price() + " 元 )");
			tvBuyNum.setText("(共" + num_selecter.getNum()*StringUtil.toInt(datas.get(0).getSpec())
					+ "张)");
			if (StringUtil.toInt(datas.get(0).getSpec()) == 1) {
				tvSpec.setText("*一张");
			} else {
				tvSpec.setText("*一套" + datas.get(0).getSpec() + "张");
			}
			if(dataTimePickDialogUtil!=null){
				dataTimePickDialogUtil.addTime(Calendar.MINUTE, StringUtil.toInt(datas
						.get(0).getAppointment_time()));	
			}
		}
		pop.setContentView(ll);
		pop.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		pop.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		// Focusable, outside-touchable and a background drawable are set together so a tap outside
		// the popup dismisses it.
		pop.setFocusable(true);
		pop.setOutsideTouchable(true);
		pop.setBackgroundDrawable(new BitmapDrawable());
		return pop;
	}
	//几个友盟统计的方法用于统计Activity生命周期
    @Override
	protected void onResume() {
		// The page name must be the same in onResume and onPause so each start is paired with its
		// end.
		super.onResume();
		MobclickAgent.onPageStart("WaterPage2"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("WaterPage2");
		MobclickAgent.onPause(this);
	}

}
