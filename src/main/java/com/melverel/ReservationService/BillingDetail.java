/*
 * Shows the breakdown of one bill passed in as a serialized BillingModel under the "model" extra.
 * The breakdown covers the month label, garbage fee, property fee, area, unit price, late fee and
 * total, each with its unit appended. onCreate removes the title bar before setContentView, then
 * initViews looks up the views and calls initData to fill them. The back button finishes the
 * activity.
 */
package com.melverel.ReservationService;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melverel.R;
import com.melverel.common.CommonActivity;
import com.melverel.ui.entity.BillingModel;

public class BillingDetail extends CommonActivity implements View.OnClickListener {
	
	private ImageButton ibtn_left;
	private TextView mtitle;
	//顶部的年月
	private TextView billing_detail_top_tv;
	//垃圾费
	private TextView lajif ;
	//物业费
	private TextView wuyef;
	//滞纳金
	private TextView zhinaj;
	//合计
	private TextView heji;
	//面积
	private TextView mianji;
	//单价
	private TextView danjia ;
	//如果滞纳金没有则隐藏
	private RelativeLayout rezhilajin;
	
	private BillingModel model;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because the window rejects
		// feature requests once content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_billingdetial);
		initViews();
		initEvents();
	}
	private void initEvents() {
		ibtn_left.setOnClickListener(this);
	}
	private void initViews() {
		//获取账单数据
		model=(BillingModel)getIntent().getSerializableExtra("model");
		ibtn_left=(ImageButton)findViewById(R.id.ibtn_left);
		mtitle=(TextView)findViewById(R.id.tv_top_title);
		mtitle.setText("明细查看");
		billing_detail_top_tv=(TextView)findViewById(R.id.billing_detail_top_tv);
		//设置顶部年月
		billing_detail_top_tv.setText(model.getMonths());
		
		lajif=(TextView)findViewById(R.id.lajif);
		wuyef=(TextView)findViewById(R.id.wuyef);
		zhinaj=(TextView)findViewById(R.id.zhinaj);
		heji=(TextView)findViewById(R.id.heji);
		mianji=(TextView)findViewById(R.id.mianji);
		
		danjia=(TextView)findViewById(R.id.danjia);
		
		rezhilajin=(RelativeLayout)findViewById(R.id.rezhilajin);
		//设置值
		 initData();
	}
	private void initData() {
		if(model!=null){
			lajif.setText(model.getGarbage_fee()+"元");
			wuyef.setText(model.getArea_fee()+"元");
			mianji.setText(model.getArea()+"m²");
			danjia.setText(model.getUnit_price()+"元");
			// The late fee is parsed as a double, so "0", "0.0" and "0.00" all hide the late-fee
			// row instead of showing a zero amount; a non-numeric value throws
			// NumberFormatException.
			if(Double.parseDouble(model.getDelaying_fee())==0.0){
				rezhilajin.setVisibility(View.GONE);
			}else{
				zhinaj.setText(model.getDelaying_fee()+"元");
			}
			heji.setText(model.getTotal_fee()+"元");
		}
	}
	@Override
	public void onClick(View v) {
		if(v==ibtn_left){
			this.finish();
		}
	}

}
