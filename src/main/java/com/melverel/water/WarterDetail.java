/*
 * Shows the details of one water order passed as a serialized WaterOrderModel under the "model"
 * extra. initViews sets the field labels, looks up the text views and rows in the order of tv_ids
 * and ll_ids, and then calls initData, which fills them by array index. It also shows or hides
 * rows depending on whether the order is a ticket order or a water order and on its state. The pay
 * button opens PaymentActivity with the order's trade number and total price. onResume and onPause
 * report the page to Umeng analytics.
 */
package com.melverel.water;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrelin.frame.utils.StringUtil;
import com.melverel.R;
import com.melverel.common.CommonActivity;
import com.melverel.main.PaymentActivity;
import com.melverel.water.model.WaterOrderModel;
import com.umeng.analytics.MobclickAgent;

public class WarterDetail extends CommonActivity {

	private WaterOrderModel detailmodel;
	private TextView tv_contact_name,tv_brands_name,tv_number_name,tv_price_name,tv_beizhu_name,order_send_water_people_tv,tv_size_name;
	private Button to_pay;
	/**
	 * tvs[i] holds the view for tv_ids[i], and initData uses fixed indexes: 4 is brand, 5 is
	 * quantity, 12 is water count and 13 is size. Reordering this array changes which field goes
	 * where.
	 */
	private int[] tv_ids = { R.id.contact_name,R.id.tel, R.id.address, R.id.appoint_time, R.id.brands_name,
			R.id.number_name,
			R.id.price_name,
			R.id.payway, R.id.content,
			R.id.order_state, R.id.order_send_water_people,
			R.id.order_send_water_tel, R.id.tvWaterNum,R.id.size_name};
	private TextView[] tvs = new TextView[tv_ids.length];

	/**
	 * Row indexes used in initData: 0 water count, 1 price, 2 delivery person, 3 delivery phone, 4
	 * size.
	 */
	private int[] ll_ids = {R.id.llWaterNum, R.id.llPrice, R.id.llSend,R.id.llSendPhone, R.id.llSize};
	private LinearLayout[] lls = new LinearLayout[ll_ids.length];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waterinfo);
		set_Title("订单详情");
		initViews();
	}

	private void initViews() {

		tv_contact_name = (TextView) findViewById(R.id.tv_contact_name);
		// The filler characters are drawn in #ffffff, so they pad the labels to a common width,
		// with two filler characters for two-character labels and one for three-character labels.
		tv_contact_name.setText(Html.fromHtml("联系人<font color='#ffffff'>和</font>"));
		tv_brands_name = (TextView) findViewById(R.id.tv_brands_name);
		tv_brands_name.setText(Html.fromHtml("品<font color='#ffffff'>和和</font>牌"));
		tv_number_name = (TextView) findViewById(R.id.tv_number_name);
		tv_number_name.setText(Html.fromHtml("数<font color='#ffffff'>和和</font>量"));
		tv_price_name = (TextView) findViewById(R.id.tv_price_name);
		tv_price_name.setText(Html.fromHtml("总<font color='#ffffff'>和和</font>价"));
		tv_beizhu_name = (TextView) findViewById(R.id.tv_beizhu_name);
		tv_beizhu_name.setText(Html.fromHtml("备<font color='#ffffff'>和和</font>注"));
		order_send_water_people_tv = (TextView) findViewById(R.id.order_send_water_people_tv);
		order_send_water_people_tv.setText(Html.fromHtml("配送员<font color='#ffffff'>和</font>"));
		tv_size_name = (TextView) findViewById(R.id.tv_size_name);
		tv_size_name.setText(Html.fromHtml("规<font color='#ffffff'>和和</font>格"));


		to_pay=(Button)findViewById(R.id.to_pay);
		for (int i = 0; i < tv_ids.length; i++) {
			tvs[i] = (TextView) findViewById(tv_ids[i]);
		}
		for (int k = 0; k < ll_ids.length; k++){
			lls[k]= (LinearLayout) findViewById(ll_ids[k]);
		}
		// The order must be present in the intent extras; initData reads it right away.
		detailmodel = (WaterOrderModel) getIntent().getSerializableExtra("model");
		initData();
		to_pay.setOnClickListener(onclick);
	}

	private void initData() {
		tvs[0].setText(detailmodel.getUser_name());
		tvs[1].setText(detailmodel.getMobile());
		tvs[2].setText(detailmodel.getUser_address());
		tvs[3].setText(detailmodel.getWater_date());
		tvs[6].setText(detailmodel.getTotal_price());
		tvs[7].setText(detailmodel.getPay_type());
		tvs[8].setText(detailmodel.getOrder_remark());
		tvs[9].setText(detailmodel.getOrder_state());
		tvs[10].setText(detailmodel.getDelivery_man());
		tvs[11].setText(detailmodel.getDelivery_mobile());
		// The pay button is shown only for state 1; otherwise it keeps the visibility set in the
		// layout.
		if(detailmodel.getState().equals("1")) {
			to_pay.setVisibility(View.VISIBLE);
		}
		// A null water_type falls into the water branch. Type "1" is a ticket order and shows the
		// price and size rows.
		if(detailmodel.getWater_type() !=null && detailmodel.getWater_type().equals("1")){
			//券
			tvs[4].setText(detailmodel.getTicket());
			tvs[5].setText(detailmodel.getTicket_num());
			lls[1].setVisibility(View.VISIBLE);
			lls[4].setVisibility(View.VISIBLE);

			// The water-count row appears only when num is above 0.
			if(StringUtil.toInt(detailmodel.getNum()) <=0){
				lls[0].setVisibility(View.GONE);
			}else{
				lls[0].setVisibility(View.VISIBLE);
				tvs[12].setText(detailmodel.getNum());
			}
			// A spec of 1 shows "一张", and a spec of 5 shows "一套5张". A spec of 0 or less leaves the
			// size text unchanged.
			if(StringUtil.toInt(detailmodel.getTicket_spec()) == 1) {
				tvs[13].setText("一张");

			}  else if(StringUtil.toInt(detailmodel.getTicket_spec()) > 1) {
				tvs[13].setText("一套"+detailmodel.getTicket_spec()+"张");
			}
		}else {
			//水
			tvs[4].setText(detailmodel.getWater());
			tvs[5].setText(detailmodel.getNum());
			lls[1].setVisibility(View.GONE);
			lls[0].setVisibility(View.GONE);
			// Water orders relabel the total-price field as price.
			tv_price_name.setText(Html.fromHtml("价<font color='#ffffff'>和和</font>格"));
			lls[4].setVisibility(View.GONE);
		}

		// Delivery rows show for state 3 or higher except 5: state 4 shows them, while states 1, 2
		// and 5 hide them.
		if(StringUtil.toInt(detailmodel.getState())>=3&&StringUtil.toInt(detailmodel.getState()) != 5){
			lls[2].setVisibility(View.VISIBLE);
			lls[3].setVisibility(View.VISIBLE);
		}else{
			lls[2].setVisibility(View.GONE);
			lls[3].setVisibility(View.GONE);
		}
	}

	@Override
	protected void onMyClick(View v) {
		super.onMyClick(v);
		if (v == to_pay) {
			Intent intent = new Intent(mContext, PaymentActivity.class);
			// PaymentActivity receives the FROM_WATER source, the trade number and the total
			// price, all taken from the model passed in.
			intent.putExtra("from", PaymentActivity.FROM_WATER);
			intent.putExtra("out_trade_no", detailmodel.getOut_trade_no());
			intent.putExtra("totalmoney", detailmodel.getTotal_price());
			mContext.startActivity(intent);
		}
	}

	//======================================友盟统计=========================================

	@Override
	protected void onResume() {
		super.onResume();
		// The page name must match the one given to onPageEnd in onPause so the two calls pair up.
		MobclickAgent.onPageStart("MeServiceWater");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MeServiceWater");
		MobclickAgent.onPause(this);
	}
	//======================================友盟统计 end=====================================
}
