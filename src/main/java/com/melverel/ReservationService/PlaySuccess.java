/*
 * Payment-success screen with two exits: MainActivity or PropertyPaymentActivity. Both are started
 * with CLEAR_TOP and SINGLE_TOP, so an instance already in the back stack is reused and the
 * screens above it are finished. The title's left button is hidden and the back key is consumed,
 * so the user can leave only through these two buttons.
 */
package com.melverel.ReservationService;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.melverel.R;
import com.melverel.common.CommonActivity;
import com.melverel.main.MainActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 缴费成功 界面
 */
public class PlaySuccess extends CommonActivity{

	private TextView continu,gotomain; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paysuccess);
		set_Title("支付成功");
		initViews();
		initEvents();
	}

	private void initEvents() {
		continu.setOnClickListener(onclick);
		gotomain.setOnClickListener(onclick);
	}
	private void initViews() {
		parentbtn_left.setVisibility(View.GONE);
		continu = (TextView) findViewById(R.id.continu);
		gotomain = (TextView) findViewById(R.id.gotomain);
	}

	@Override
	public void onMyClick(View v){
		
		if(v == gotomain){
			Intent intent = new Intent(this,MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}else if(v == continu){
			Intent intent = new Intent(this,PropertyPaymentActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes back presses so they don't return to the payment flow; other
		// keys go to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("WuyefeiPage5");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("WuyefeiPage5");
		MobclickAgent.onPause(this);
	}
}
