/*
 * Shows the user's collection screen with two tabs. Tapping a tab label recolors both tabs and
 * replaces the shared container with that tab's fragment. onCreate builds the views, creates both
 * fragments, wires the clicks, and then simulates a click on the first tab so the first fragment
 * appears at start. The back button finishes the activity. Resume and pause report page start and
 * end to the analytics agent.
 */
package com.melverel.main;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.melverel.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 我的收藏
 */
public class MyCollectionActivity extends FragmentActivity implements
		View.OnClickListener {
	private ImageButton ibtnLeft;
	private ImageView img_first, img_second;
	private TextView tv_first, tv_second;
	/**
	 * Both tab fragments are created once in initFragment and reused, so each tab click puts the
	 * same instance back into the container rather than a new one.
	 */
	GoodCollectFragment goodcollectFragment;
	SellerCollectFragment sellercollectFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This has to run before setContentView, because a window feature cannot be requested once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mycollection);
		initView();
		initFragment();
		initEvent();
		// This runs after initFragment and initEvent because the click goes through onClick, which
		// needs the listener and a non-null fragment to replace in.
		tv_first.performClick();
	}

	private void initEvent() {
		tv_first.setOnClickListener(this);
		tv_second.setOnClickListener(this);
		ibtnLeft.setOnClickListener(this);
	}

	private void initView() {
		TextView tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText(getResources().getString(R.string.mycollecttitle));
		tv_first = (TextView) findViewById(R.id.text_one);
		tv_second = (TextView) findViewById(R.id.text_two);
		img_first = (ImageView) findViewById(R.id.image_one);
		img_second = (ImageView) findViewById(R.id.image_two);
		ibtnLeft = (ImageButton) findViewById(R.id.ibtn_left);
	}

	private void initFragment() {
		goodcollectFragment = new GoodCollectFragment();
		sellercollectFragment = new SellerCollectFragment();

	}
	/**
	 * Both tabs are first reset to the unselected line drawable and grey text, so only the chosen
	 * position ends up highlighted. A position other than 0 or 1 leaves both tabs unselected.
	 */
	private void setBackground(int position){
		img_first.setBackgroundResource(R.drawable.tab_line);
		img_second.setBackgroundResource(R.drawable.tab_line);
		tv_first.setTextColor(Color.parseColor("#333333"));
		tv_second.setTextColor(Color.parseColor("#333333"));
		switch (position) {
		case 0:
			img_first.setBackgroundResource(R.drawable.tab_line_select);
			tv_first.setTextColor(Color.parseColor("#F9B90A"));
			break;
		case 1:
			img_second.setBackgroundResource(R.drawable.tab_line_select);
			tv_second.setTextColor(Color.parseColor("#F9B90A"));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MeCollection");
		MobclickAgent.onResume(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_left:
			finish();
			break;
		case R.id.text_one:
			setBackground(0);
			getSupportFragmentManager().beginTransaction().replace(R.id.container, goodcollectFragment).commit();
			break;
		case R.id.text_two:
			setBackground(1);
			getSupportFragmentManager().beginTransaction().replace(R.id.container, sellercollectFragment).commit();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MeCollection");
		MobclickAgent.onPause(this);
		
	}

}
