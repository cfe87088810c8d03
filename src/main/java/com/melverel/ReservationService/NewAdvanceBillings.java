/*
 * Offers three prepayment periods for property fees, quarter, half year and year, each labelled
 * with a month range that starts at a calendar value from Util. Rooms whose room_category extra is
 * "3" start from getDoubleNextJiFirst, and all others start from getNextJiFirst. Choosing a period
 * opens NewPropertyDetailActivity with the start month, the number of months and a period index.
 */
package com.melverel.ReservationService;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.melverel.R;
import com.melverel.common.CommonActivity;
import com.melverel.util.Util;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class NewAdvanceBillings extends CommonActivity{
	private Calendar nextjiFirst;
	private RadioButton radio_three,radio_six,radio_year;
	/**
	 * Dotted year.month format for the button labels; sdf1 gives the dashed form passed on as
	 * starttime.
	 */
	private SimpleDateFormat sdf=new SimpleDateFormat("yyyy.MM");
	private SimpleDateFormat sdf1=new SimpleDateFormat("yyyy-MM");
	private String starttime;
	/**
	 * Period index sent as the "no" extra: 1 for a quarter, 2 for a half year, 3 for a year. It is
	 * set before tonext reads it.
	 */
	private int no=1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newadvancebilling);
		set_Title("预缴物业费");
		initViews();
		initEvents();
	}
	private void initEvents() {
		radio_three.setOnClickListener(onclick);
		radio_six.setOnClickListener(onclick);
		radio_year.setOnClickListener(onclick);
	}
	private void initViews() {
		String room_category = getIntent().getStringExtra("room_category");
		if (room_category != null && room_category.equals("3")){
			nextjiFirst = Util.getDoubleNextJiFirst();
		}else{
			nextjiFirst = Util.getNextJiFirst();
		}
		// Both start strings are taken before the calendar is moved below.
		starttime =sdf1.format( nextjiFirst.getTime());
		String starttime_dian =sdf.format(nextjiFirst.getTime());
		
		radio_three=(RadioButton)findViewById(R.id.radio_three);
		// The same calendar is advanced cumulatively, so each label ends at the last month of its
		// span. From start month M, +2 gives M+2, three more give M+5 and six more give M+11,
		// which is 3, 6 and 12 months inclusive.
		nextjiFirst.add(Calendar.MONTH, 2);
		radio_three.setText("季度\t"+starttime_dian+"-"+sdf.format(nextjiFirst.getTime()));
		
		radio_six=(RadioButton)findViewById(R.id.radio_six);
		nextjiFirst.add(Calendar.MONTH, 3);
		radio_six.setText("半年\t"+starttime_dian+"-"+sdf.format(nextjiFirst.getTime()));
		
		radio_year=(RadioButton)findViewById(R.id.radio_year);
		nextjiFirst.add(Calendar.MONTH, 6);
		radio_year.setText("一年\t"+starttime_dian+"-"+sdf.format(nextjiFirst.getTime()));
	}
	@Override
	public void onMyClick(View v) {
		super.onMyClick(v);
		// Buttons are matched by identity, and the string passed on is the month count.
		if(v==radio_three){
			no=1;
			tonext("3");
		}else if(v==radio_six){
			no=2;
			tonext("6");
		}else if(v==radio_year){
			no=3;
			tonext("12");
		}
	}
	private void tonext(String num) {
		Intent yujiao=new Intent(NewAdvanceBillings.this, NewPropertyDetailActivity.class);
		yujiao.putExtra("starttime", starttime);
		yujiao.putExtra("num", num);
		yujiao.putExtra("no", no);
		startActivity(yujiao);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("WuyefeiPage2");
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("WuyefeiPage2");
		MobclickAgent.onPause(this);
	}
}
