/*
 * Hosts three coupon tabs as fragments in one container: index 0 for seller red packets, 1 for
 * seller coupons and 2 for property coupons. Clicks on the radio buttons go through a
 * no-double-click listener to selection, which lazily creates the tab's fragment and
 * switchFragment hides the old one and adds or shows the new one. nowindex is saved with the
 * instance state and, on restore, the fragments are found again by their tags and the saved tab is
 * shown.
 */
package com.melverel.me;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RadioButton;

import com.melverel.R;
import com.melverel.ReservationService.MyPropertyCouponFragment;
import com.melverel.Seller.SellerCouponFragment;
import com.melverel.Seller.SellerRedFragment;
import com.melverel.utils.NoDoubleOnClickListener;
import com.umeng.analytics.MobclickAgent;

public class NewMyCouponActivity extends FragmentActivity {

	private ImageButton btn_left;
	private RadioButton btn_seller_red;
	private RadioButton btn_seller_coupon;
	private RadioButton btn_property_coupon;

	/**
	 * Fragment currently shown; null before the first switch and again while restoring, which
	 * forces the next selection to switch.
	 */
	private Fragment nowFragment;

	private SellerCouponFragment sellerCoupon_fragment;
	private MyPropertyCouponFragment myPropertyCouponFragment;
	private SellerRedFragment sellerredfragment;
	private NoDoubleOnClickListener onclick;

	/**
	 * Tab 1, seller coupons, is the default on a fresh start.
	 */
	private int nowindex = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_newcoupon);

		initViews();
		initEvents();
		// With saved state, onRestoreInstanceState chooses the tab instead, so no fresh fragment
		// is added here on top of the restored ones.
		if (savedInstanceState == null) {
			selection(1);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		FragmentManager fragmentmanager = getSupportFragmentManager();
		// The tags must match those passed to switchFragment, or restored fragments would be
		// missed and duplicates added.
		sellerCoupon_fragment = (SellerCouponFragment) fragmentmanager.findFragmentByTag("sellerCoupon_fragment");
		myPropertyCouponFragment = (MyPropertyCouponFragment) fragmentmanager.findFragmentByTag("myPropertyCouponFragment");
		sellerredfragment = (SellerRedFragment) fragmentmanager.findFragmentByTag("sellerredfragment");
		nowindex = savedInstanceState.getInt("nowindex");
		nowFragment = null;
		// Every restored fragment is hidden in its own transaction; selection then shows the saved
		// tab, which is already added, so switchFragment takes its show branch.
		hideFragment(fragmentmanager.beginTransaction());
		selection(nowindex);
	}

	private void initEvents() {
		btn_left.setOnClickListener(onclick);
		btn_seller_red.setOnClickListener(onclick);
		btn_seller_coupon.setOnClickListener(onclick);
		btn_property_coupon.setOnClickListener(onclick);
	}

	private void initViews() {
		onclick = new NoDoubleOnClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				onMyClick(v);
			}
		};
		// Sets the listener's minimum interval between accepted clicks to 50.
		onclick.setMin_click_delay_time(50);
		btn_left = (ImageButton) findViewById(R.id.ibtn_left);
		btn_seller_red = (RadioButton) findViewById(R.id.btn_seller_red);
		btn_seller_coupon = (RadioButton) findViewById(R.id.btn_seller_coupon);
		btn_property_coupon = (RadioButton) findViewById(R.id.btn_property_coupon);
	}

	protected void onMyClick(View v) {
		if (v == btn_left) {
			finish();
		} else if (v == btn_seller_red) {
			selection(0);
		} else if (v == btn_seller_coupon) {
			selection(1);

		} else if (v == btn_property_coupon) {
			selection(2);
		}

	}

	private void selection(int index) {
		switch (index) {
		case 0:
			if (sellerredfragment == null) {
				sellerredfragment = new SellerRedFragment();
			}
			// Selecting the visible tab does nothing, and nowindex changes only when a switch
			// actually happens.
			if (nowFragment != sellerredfragment) {
				switchFragment(nowFragment, sellerredfragment, "sellerredfragment");
				nowindex = 0;
			}
			break;
		case 1:
			if (sellerCoupon_fragment == null) {
				sellerCoupon_fragment = new SellerCouponFragment();
			}
			if (nowFragment != sellerCoupon_fragment) {
				switchFragment(nowFragment, sellerCoupon_fragment, "sellerCoupon_fragment");
				nowindex = 1;
			}
			break;
		case 2:
			if (myPropertyCouponFragment == null) {
				myPropertyCouponFragment = new MyPropertyCouponFragment();
			}
			if (nowFragment != myPropertyCouponFragment) {
				switchFragment(nowFragment, myPropertyCouponFragment, "myPropertyCouponFragment");
				nowindex = 2;
			}
			break;
		default:
			break;
		}
	}

	private void switchFragment(Fragment from, Fragment to, String tag) {
		// nowFragment is updated before the transaction is committed, so a second selection of the
		// same tab is ignored even if the commit has not run yet.
		nowFragment = to;
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

		if (from != null) {
			transaction.hide(from);
		}

		// A fragment is added only once with its tag; later selections just show it, keeping its
		// state.
		if (!to.isAdded()) {

			transaction.add(R.id.container, to, tag).commit(); // 隐藏当前的fragment，add下一个到Activity中
		} else {
			transaction.show(to).commit(); // 隐藏当前的fragment，显示下一个
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Written before super so the index is in the bundle that onRestoreInstanceState later
		// reads.
		outState.putInt("nowindex", nowindex);
		super.onSaveInstanceState(outState);
	}

	private void hideFragment(FragmentTransaction transaction) {
		if (sellerCoupon_fragment != null) {
			transaction.hide(sellerCoupon_fragment);
		}
		if (myPropertyCouponFragment != null) {
			transaction.hide(myPropertyCouponFragment);
		}
		if (sellerredfragment != null) {
			transaction.hide(sellerredfragment);
		}

		transaction.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MeCoupon");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MeCoupon");
		MobclickAgent.onPause(this);
	}
}
