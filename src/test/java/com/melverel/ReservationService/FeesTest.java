package com.melverel.ReservationService;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.melverel.R;
import com.melverel.me.MyPaymentActivity;
import com.melverel.me.NewMyCouponActivity;
import com.melverel.start.Phone;
import com.melverel.start.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import static com.melverel.start.Steps.loggedIn;
import static com.melverel.start.Steps.meTab;
import static com.melverel.start.Steps.text;
import static com.melverel.start.Steps.toMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Property fees, each job run from the launcher as a new user would: 银禧花园 picked from
 * the city list, logged in, then 缴费 from the home tab's services (更多) or 我的物业缴费 and 我的优惠券
 * from the Me tab. Then the rules the jobs rest on. Seeded (stubs/server/seed.json, months counted
 * from this one): 张伟's 1栋-101 owes 管理费 for months -2 (with a late fee) and -1 and 水费 for -1,
 * and has paid 管理费 -3 and -4 (with 物业费满200减20) and 水费 -2; his 2栋-1102 owes 管理费 for this
 * month. 黄磊 owns 3栋-301 and the parking space 地下车库-B018; 许晴 owns 3栋-302, 高远 3栋-303 (both
 * owing 管理费 -1 and 0, 237.50 each), and 高远 holds 物业费满200减20. Each test has its own resident or
 * bills: the server is shared by the JVM.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeesTest {

	private static final String OWNER = "13800000000", HUANGLEI = "13800000821", XUQING = "13800000822",
			GAOYUAN = "13800000823";
	private static final String BILLS = "myexpandablelistview";

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	// ------------------------------------------------------------------------------- the jobs

	/** 1. Pick a room: its unpaid and paid bills show, by month, with details. */
	@Test
	public void billsOfARoomByMonth() {
		Phone phone = fees(OWNER);
		assertEquals("银禧花园-1栋-101(张伟)", text(phone, "room_name"));
		phone.tap("缴纳物业费");
		assertEquals("[管理费 | 451.98元, 水费 | 42.00元]", rows(phone, BILLS).toString());
		phone.row(0, BILLS);
		assertEquals("[管理费 | 451.98元, " + month(-2) + " | 228.23元 | 面积 | 89.5m² | 单价 | 2.5元 | 滞纳金 | 4.48元, "
				+ month(-1) + " | 223.75元 | 面积 | 89.5m² | 单价 | 2.5元, 水费 | 42.00元]", rows(phone, BILLS).toString());
		phone.row(3, BILLS);
		assertEquals(phone.screen(), 5, rows(phone, BILLS).size());

		phone.tap("已缴费");
		List<String> paid = rows(phone, "list");
		assertEquals(paid.toString(), "[水费 | " + dates(-2) + " | 35.00元, 管理费 | " + month(-3) + " | 223.75元, 管理费 | "
				+ month(-4) + " | 223.75元]", paid.subList(1, paid.size()).toString());
		phone.row(3, "list");
		assertTrue(phone.screen(), rows(phone, "list").get(4).matches("面积 \\| 89.5m² \\| 单价 \\| 2.5元 \\| 优惠 \\| "
				+ "物业费满200减20 \\| 缴费时间 :\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

		// the other room
		phone.back();
		phone.tap("change_room");
		phone.row(1, "listview");
		assertEquals("银禧花园-2栋-1102(张伟)", text(phone, "room_name"));
		phone.tap("缴纳物业费");
		phone.row(0, BILLS);
		assertEquals("[管理费 | 264.00元, " + month(0) + " | 264.00元 | 面积 | 105.6m² | 单价 | 2.5元]", rows(phone, BILLS).toString());
	}

	/** 2. Advance bills and parking fees: choose months; the sum follows. */
	@Test
	public void advanceBillsAndParkingFees() {
		Phone phone = fees(HUANGLEI);
		phone.tap("预缴物业费");
		phone.tap("radio_three");
		phone.row(0, BILLS);
		assertEquals(phone.screen(), 4, rows(phone, BILLS).size());
		assertEquals("管理费 | 960.00元", rows(phone, BILLS).get(0));
		assertEquals("960.00元", pay(phone));
		phone.back();
		phone.back();
		phone.tap("radio_year");
		assertEquals("[管理费 | 3840.00元]", rows(phone, BILLS).toString());
		// advance bills are paid all together
		phone.row(0, BILLS);
		tick(phone, 2);
		phone.tap("item_children_cb");
		phone.tap("去缴费");
		assertEquals("[预缴费必须勾选全部账单]", phone.takeToasts().toString());

		// the parking space: its fee this month, and half a year ahead
		phone.back();
		phone.back();
		phone.tap("change_room");
		phone.row(1, "listview");
		assertEquals("银禧花园-地下车库-B018(黄磊)", text(phone, "room_name"));
		phone.tap("缴纳物业费");
		phone.row(0, BILLS);
		assertEquals("[停车费 | 300.00元, " + dates(0) + " | 300.00元 | 计费数量 | 1 | 单价 | 300元]", rows(phone, BILLS).toString());
		phone.back();
		phone.tap("预缴物业费");
		phone.tap("radio_six");
		assertEquals("1800.00元", pay(phone));
	}

	/** 3. Take a property coupon and use it on a bill: the sum drops by its value. */
	@Test
	public void takeACouponAndUseIt() {
		Phone phone = fees(XUQING);
		phone.tap("物业优惠券");
		List<String> coupons = rows(phone, "list");
		assertTrue(coupons.toString(), coupons.get(1).startsWith("￥20 | 物业费满200减20 | 满200减20 | 有限期:"));
		assertTrue(coupons.toString(), coupons.get(2).startsWith("￥50 | 物业费满500减50 | 满500减50 | 有限期:"));
		phone.takeToasts();
		phone.row(1, null);
		phone.row(1, null);
		phone.row(2, null);
		assertEquals("[领取成功, 您已领取过该优惠券, 优惠券已被抢光]", phone.takeToasts().toString());

		phone.back();
		phone.tap("缴纳物业费");
		assertEquals("475.00元", pay(phone));
		useCoupon(phone);
		assertEquals("优惠:20元", text(phone, "youhui_money_tv"));
		assertEquals("结算金额:455.0元", text(phone, "shengyu_money_tv"));
		phone.tap("sure_pay");
		assertEquals("[支付已取消]", phone.takeToasts().toString());
		phone.tap("propertycoupon_selecter");
		phone.tap("不使用优惠券");
		assertEquals("结算金额:475.00元", text(phone, "shengyu_money_tv"));

		// the coupon is among mine
		toMain(phone);
		meTab(phone);
		phone.tap("我的优惠券");
		phone.top(NewMyCouponActivity.class);
		phone.tap("btn_property_coupon");
		assertTrue(phone.screen(), rows(phone, "list").get(1).startsWith("￥20 | 物业费满200减20 | 满200减20"));
	}

	/** 4. Pay: the Alipay stand-in answers unpaid, and the bills stay unpaid. */
	@Test
	public void payingLeavesTheBillsUnpaid() {
		Phone phone = fees(OWNER);
		phone.tap("缴纳物业费");
		tick(phone, 0);
		assertEquals("42.00元", pay(phone));
		phone.tap("sure_pay");
		assertEquals("[支付已取消]", phone.takeToasts().toString());
		phone.top(ParkActivity.class);

		phone.back();
		phone.back();
		phone.tap("缴纳物业费");
		assertEquals("[管理费 | 451.98元, 水费 | 42.00元]", rows(phone, BILLS).toString());
		phone.tap("已缴费");
		assertFalse(phone.screen(), phone.shows(dates(-1)));
	}

	/** 5. Payment records list the room's paid bills. */
	@Test
	public void paymentRecords() {
		Phone phone = loggedIn(OWNER);
		meTab(phone);
		phone.tap("我的物业缴费");
		phone.top(MyPaymentActivity.class);
		phone.settle(500);
		assertEquals("银禧花园-1栋-101(张伟)", text(phone, "room_name"));
		assertEquals("[水费 | " + dates(-2) + " | 35.00元, 管理费 | " + month(-3) + " | 223.75元, 管理费 | " + month(-4)
				+ " | 223.75元]", records(phone));
		search(phone, "管理费");
		assertEquals("[管理费 | " + month(-3) + " | 223.75元, 管理费 | " + month(-4) + " | 223.75元]", records(phone));

		phone.tap("change_room");
		phone.row(1, "listview");
		assertEquals("银禧花园-2栋-1102(张伟)", text(phone, "room_name"));
		assertEquals("[管理费 | " + month(-1) + " | 264.00元]", records(phone));
	}

	// ------------------------------------------------------------------------------- the rules

	/** A coupon held by another order that may still be paid is locked: it is refused. */
	@Test
	public void lockedCouponIsRefused() {
		Phone phone = fees(GAOYUAN);
		phone.tap("缴纳物业费");
		phone.row(0, BILLS);
		tick(phone, 2);
		assertEquals("237.50元", pay(phone));
		useCoupon(phone);
		phone.tap("sure_pay");
		assertEquals("[支付已取消]", phone.takeToasts().toString());

		// this month's bill alone: the coupon is held by the order of last month's
		phone.back();
		tick(phone, 2);
		tick(phone, 1);
		assertEquals("237.50元", pay(phone));
		useCoupon(phone);
		assertEquals("[该优惠券被已被锁定,请选择其他优惠券]", phone.takeToasts().toString());
		assertEquals("优惠:0.00元", text(phone, "youhui_money_tv"));
	}

	/** Paying asks for a bill to be chosen and the sum confirmed; the server takes no order without bills. */
	@Test
	public void noBillChosenIsAskedFor() {
		Phone phone = fees(OWNER);
		phone.tap("缴纳物业费");
		phone.tap("去缴费");
		assertEquals("[请勾选确认费用金额无误]", phone.takeToasts().toString());
		phone.tap("item_children_cb");
		tick(phone, 0);
		tick(phone, 1);
		phone.tap("去缴费");
		assertEquals("[请选择缴费账单]", phone.takeToasts().toString());
		phone.top(NewPropertyDetailActivity.class);
	}

	// ------------------------------------------------------------------------------- steps

	/** Logged in, 缴费 from the home tab's services: 物业缴费 for the default room. */
	private static Phone fees(String mobile) {
		Phone phone = loggedIn(mobile);
		phone.tap("tab_home");
		phone.tap("更多");
		phone.tap("缴费");
		phone.top(PropertyPaymentActivity.class);
		phone.takeToasts();
		return phone;
	}

	/** Confirms the sum and goes to pay the bills ticked: the total the server ordered. */
	private static String pay(Phone phone) {
		CheckBox confirm = (CheckBox) phone.find("item_children_cb");
		if (!confirm.isChecked()) {
			phone.tap("item_children_cb");
		}
		phone.tap("去缴费");
		phone.top(ParkActivity.class);
		phone.takeToasts();
		return text(phone, "total_mony");
	}

	/** Picks the coupon 物业费满200减20 from the coupon list of the payment screen. */
	private static void useCoupon(Phone phone) {
		phone.tap("propertycoupon_selecter");
		phone.tap("物业费满200减20\n(满200减20)");
	}

	/** Ticks or unticks row n (a charge or one of its months) of the unpaid bills. */
	private static void tick(Phone phone, int n) {
		ExpandableListView list = (ExpandableListView) phone.find(BILLS);
		list.setSelection(n);
		phone.settle(200);
		View row = list.getChildAt(n - list.getFirstVisiblePosition());
		View box = row.findViewById(R.id.weijiaofei_checkbox);
		(box != null ? box : row.findViewById(R.id.weijiaofei_checkbox_month)).performClick();
		phone.settle(300);
	}

	/** Searches the payment records by charge name, as typed into the field. */
	private static void search(Phone phone, String word) {
		phone.type("search_edit", word);
		phone.tap("search_button");
	}

	// ------------------------------------------------------------------------------- reading

	/** "2026年10月" for the month offset months from this one. */
	private static String month(int offset) {
		return YearMonth.now().plusMonths(offset).format(DateTimeFormatter.ofPattern("yyyy年MM月"));
	}

	/** "2026-10-01至2026-10-31": the days of that month. */
	private static String dates(int offset) {
		YearMonth m = YearMonth.now().plusMonths(offset);
		return m.atDay(1) + "至" + m.atEndOfMonth();
	}

	/** The rows of the list shown with that id, each as its texts joined by " | ". */
	private static List<String> rows(Phone phone, String id) {
		View v = phone.find(id);
		assertTrue("no list " + id + "\n" + phone.screen(), v instanceof AdapterView);
		AdapterView<?> list = (AdapterView<?>) v;
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			List<String> texts = new ArrayList<String>();
			texts(list.getAdapter().getView(i, null, list), texts);
			rows.add(String.join(" | ", texts));
		}
		return rows;
	}

	/** The payment records shown, without the pull-down header. */
	private static String records(Phone phone) {
		List<String> rows = rows(phone, "list");
		return rows.subList(1, rows.size()).toString();
	}

	private static void texts(View v, List<String> into) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			into.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), into);
			}
		}
	}
}
