package com.melverel.Seller;

import android.widget.ImageView;

import com.melverel.R;
import com.melverel.me.NewMyCouponActivity;
import com.melverel.start.Phone;
import com.melverel.start.TestServer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static com.melverel.start.Steps.inCommunity;
import static com.melverel.start.Steps.logIn;
import static com.melverel.start.Steps.meTab;
import static com.melverel.start.Steps.qrCode;
import static com.melverel.start.Steps.text;
import static com.melverel.start.Steps.toMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Coupons and red packets: each job runs from the launcher as a new resident would (pick 银禧花园,
 * log in as a seeded resident of CouponApi's), then the rules the jobs rest on. The QR code is read back from
 * the picture the detail screen shows. LEGACY graphics: under NATIVE, BitmapFactory.decodeFile (the detail
 * screen) needs "--add-opens java.base/java.io=ALL-UNNAMED", which surefire's argLine does not give.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class CouponsTest {

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	// ------------------------------------------------------------------------------- the jobs

	/** Job 1: the offers list the community's coupons; take one (logging in first); it shows in my coupons. */
	@Test
	public void offersListTheCommunitysCouponsTakeOneAndItIsMine() {
		Phone phone = offers();
		// The running coupons of 银禧花园's shops: not 碧水湾's, not the one that has ended.
		assertTrue(phone.screen(), phone.shows("row 1: 好邻居便利店 | ￥5.00 | 满50.00减5.00 |"));
		assertTrue(phone.shows("row 2: 老王烧腊外卖 | ￥3.00 | 满30.00减3.00 |"));
		assertTrue(phone.shows("row 3: 丽人美容院 | ￥30.00 | 满200.00减30.00 |"));
		assertTrue(phone.shows("row 4: 鲜果园水果店 | 进店送果盘一份 |"));
		assertFalse(phone.shows("碧水湾"));
		assertFalse(phone.shows("满100.00减15.00"));

		// Taking one asks a new user to log in first.
		phone.row(1, "list");
		assertTrue(phone.screen(), phone.shows("此功能仅向注册用户开放，点击确定登录."));
		phone.tap("确定");
		logIn(phone, "13800000811");
		phone.top(PreferentialActivity.class);
		phone.row(1, "list");
		assertTrue(phone.screen(), phone.shows("领取成功,请到个人中心-我的优惠券里查看详情"));
		phone.tap("确定");
		// None left of 老王烧腊's.
		phone.row(2, "list");
		assertTrue(phone.screen(), phone.takeToasts().contains("来晚了，优惠券被抢光啦"));

		myCoupons(phone);
		assertTrue(phone.screen(), phone.shows("row 1: 好邻居便利店 | ￥5.00 | 满50.00减5.00 |"));
		assertEquals(phone.screen(), 1, rows(phone));
	}

	/** Job 2: open a coupon of mine: its shop, name, how to use it and its QR code show; the shop opens from it. */
	@Test
	public void openACouponItsDetailsAndQrCodeShow() throws Exception {
		Phone phone = inCommunity("银禧花园");
		myCoupons(phone);
		logIn(phone, "13800000813");
		myCoupons(phone);
		// Newest first; the one that has ended stays listed.
		assertTrue(phone.screen(), phone.shows("row 1: 丽人美容院 | ￥30.00 | 满200.00减30.00 |"));
		assertTrue(phone.shows("row 2: 好邻居便利店 | ￥15.00 | 满100.00减15.00 |"));
		phone.tap("丽人美容院");
		CouponDetailActivity detail = phone.top(CouponDetailActivity.class);
		assertEquals("店铺优惠二维码", text(phone, "tv_top_title"));
		assertEquals("丽人美容院", text(phone, "tvShopName"));
		assertEquals("丽人美容院满200减30", text(phone, "tvCouponName"));
		assertEquals("护理套餐可用", text(phone, "coupond_remark"));
		// The QR code holds the coupon as the list gave it (without the remark): the shop scans which one it is.
		JSONObject qr = new JSONObject(qrCode((ImageView) detail.findViewById(R.id.coupon_code)));
		assertEquals("1", qr.getString("id"));
		assertEquals("3", qr.getString("coupon_id"));
		assertEquals("丽人美容院满200减30", qr.getString("coupon_name"));
		assertEquals("", qr.getString("remark"));

		phone.tap("tvShopName");
		phone.top(SellerInfoActivity.class);
		assertEquals("丽人美容院", text(phone, "tv_top_title"));
	}

	/** Job 3: my coupons by kind. */
	@Test
	public void myCouponsByKind() {
		Phone phone = offers();
		phone.row(4, "list");
		phone.tap("确定");
		logIn(phone, "13800000812");
		phone.row(4, "list");
		phone.tap("确定");

		myCoupons(phone);
		assertTrue(phone.screen(), phone.shows("row 1: 鲜果园水果店 | 进店送果盘一份 |"));
		phone.tap("商家红包");
		assertTrue(phone.screen(), phone.shows("no_data: 暂无数据"));
		phone.tap("物业优惠券");
		assertTrue(phone.screen(), phone.shows("no_data: 暂无数据"));
		phone.tap("商家优惠券");
		assertTrue(phone.screen(), phone.shows("row 1: 鲜果园水果店 | 进店送果盘一份 |"));
	}

	// ------------------------------------------------------------------------------- the rules

	/** A coupon is taken once: a taken one opens instead, and the shop's page refuses it a second time. */
	@Test
	public void aCouponIsTakenOnce() {
		Phone phone = offers();
		phone.row(1, "list");
		phone.tap("确定");
		logIn(phone, "13800000814");
		phone.row(1, "list");
		phone.tap("确定");
		phone.row(1, "list");
		phone.top(CouponDetailActivity.class);
		assertEquals("好邻居便利店满50减5", text(phone, "tvCouponName"));

		// 好邻居便利店's page, from its group purchase on the shops tab.
		toMain(phone);
		phone.tap("tab_arround");
		phone.tap("rbtnArroundPurchase");
		phone.tap("蒙牛纯牛奶250ml×16盒");
		phone.tap("tvSellerName");
		phone.top(SellerInfoActivity.class);
		phone.tap("btnGetCoupon");
		phone.top(SellerPreferentialWayActivity.class);
		assertTrue(phone.screen(), phone.shows("row 0: 好邻居便利店 | ￥5.00 | 满50.00减5.00 |"));
		phone.tap("满50.00减5.00");
		assertTrue(phone.screen(), phone.shows("您已领取过该优惠券"));
		phone.tap("确定");

		myCoupons(phone);
		assertEquals(phone.screen(), 1, rows(phone));
	}

	// ------------------------------------------------------------------------------- the steps

	/** 我的优惠券 on the Me tab (asking to log in when no one is). */
	static void myCoupons(Phone phone) {
		toMain(phone);
		meTab(phone);
		phone.tap("我的优惠券");
		if (phone.shows("还未登录,请先登录")) {
			phone.tap("确定");
			return;
		}
		phone.top(NewMyCouponActivity.class);
		phone.settle(1000);
	}

	/** Coupons in the top screen's list (its pull-to-refresh header left out). */
	static int rows(Phone phone) {
		return ((android.widget.AdapterView<?>) phone.find("list")).getAdapter().getCount() - 1;
	}

	/** 有优惠 on home opens the offers. */
	static Phone offers() {
		Phone phone = inCommunity("银禧花园");
		offers(phone);
		return phone;
	}

	static void offers(Phone phone) {
		toMain(phone);
		phone.tap("tab_home");
		phone.tap("有优惠");
		phone.settle(1000);
		phone.top(PreferentialActivity.class);
	}
}
