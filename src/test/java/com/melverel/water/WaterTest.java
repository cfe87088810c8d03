package com.melverel.water;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.melverel.ReservationService.NewMyReservationServiceActivity;
import com.melverel.main.NewRoomSelecterActivity;
import com.melverel.main.PaymentActivity;
import com.melverel.start.Phone;
import com.melverel.start.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static com.melverel.start.Steps.day;
import static com.melverel.start.Steps.download;
import static com.melverel.start.Steps.list;
import static com.melverel.start.Steps.loggedIn;
import static com.melverel.start.Steps.meTab;
import static com.melverel.start.Steps.rowWith;
import static com.melverel.start.Steps.text;
import static com.melverel.start.Steps.texts;
import static com.melverel.start.Steps.toMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Water delivery, each job run from the launcher as a new user would (银禧花园 picked from
 * the city list, logged in as the seeded resident 张伟, then 送水服务): ordering water for a room, a
 * time and a quantity; buying water tickets and the price list; my water orders (the second tab of
 * 我的预约服务 on the Me tab) with the details, paying and cancelling. Then the rules the jobs rest on.
 * Seeded for 张伟 (seed.json "water_orders"): 怡宝水票 delivered, a bucket of 怡宝 on its way, 2 buckets
 * of 农夫山泉 unpaid, 5 农夫山泉水票 to be delivered. New orders come first in the list.
 */
@RunWith(RobolectricTestRunner.class)
public class WaterTest {

	/** The seeded owner of 银禧花园 1栋-101 and 2栋-1102. */
	private static final String OWNER = "13800000000";

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	// ------------------------------------------------------------------------------- the jobs

	/** 1. Water for another room, a time and three buckets: the total follows the quantity and brand. */
	@Test
	public void orderWaterForARoomATimeAndAQuantity() {
		Phone phone = water();
		assertEquals("银禧花园-1栋-101(张伟)", text(phone, "room_name"));
		phone.tap("电话订水");
		assertTrue(phone.screen(), phone.shows("拨打送水电话") && phone.shows("020-38880004"));
		phone.back();
		phone.tap("切换房间");
		phone.top(NewRoomSelecterActivity.class);
		phone.row(1, "listview");
		assertEquals("银禧花园-2栋-1102(张伟)", text(phone, "room_name"));

		phone.tap("在线订水");
		phone.top(WaterSubmitActivity.class);
		assertEquals("银禧花园-2栋-1102", text(phone, "address"));
		assertEquals("怡宝纯净水18.9L", text(phone, "brands_tv"));
		assertEquals("18.0元", text(phone, "water_price"));
		phone.tap("btn_add");
		phone.tap("btn_add");
		assertEquals("54.0元", text(phone, "water_price"));
		brand(phone, "农夫山泉天然水19L");
		assertEquals("67.5元", text(phone, "water_price"));
		brand(phone, "怡宝纯净水18.9L");
		assertEquals("54.0元", text(phone, "water_price"));
		pickTime(phone, 1, 10, 0);
		assertEquals(day(1) + " 10:00", text(phone, "appoint_time"));
		phone.type("选填，如送水的要求", "敲门两下");
		phone.tap("提交订单");
		assertTrue(phone.takeToasts().contains("提交成功"));

		phone.top(NewMyReservationServiceActivity.class);
		assertEquals(" 银禧花园 | 待发货 | 怡宝纯净水18.9L | x3 | 水票支付 | 共3件商品 | 合计:￥54 | 取消订单 |", row(phone, 1));
		open(phone, 1);
		assertEquals("银禧花园-2栋-1102", text(phone, "address"));
		assertEquals(day(1) + " 10:00", text(phone, "appoint_time"));
		assertEquals("敲门两下", remark(phone));
	}

	/** 2. Two sets of 怡宝水票 with two buckets at once; the price list from the order form. */
	@Test
	public void buyWaterTicketsAndSeeThePriceList() throws Exception {
		Phone phone = water();
		phone.tap("购买水票");
		phone.top(WaterTicketSubmitActivity.class);
		assertEquals("怡宝水票 ( 160 元 )", text(phone, "brands_tv"));
		assertEquals("*一套10张", text(phone, "tvSpec"));
		assertEquals("160.0元 (共10张)", text(phone, "water_price") + " " + text(phone, "tvBuyNum"));
		phone.tap("btn_add");
		assertEquals("320.0元 (共20张)", text(phone, "water_price") + " " + text(phone, "tvBuyNum"));
		phone.tap("同时送水");
		assertTrue(phone.shows("送水桶数"));
		((ViewGroup) phone.find("gasWaterNum")).findViewById(com.melverel.R.id.btn_add).performClick();
		pickTime(phone, 2, 9, 30);
		phone.tap("提交订单");
		assertTrue(phone.takeToasts().contains("提交成功"));
		phone.top(NewMyReservationServiceActivity.class);
		assertEquals(" 银禧花园 | 待发货 | 怡宝水票 | x2 | ￥320 | 怡宝纯净水18.9L | x2 | 共2件商品 | 合计:￥320 | 取消订单 |",
				row(phone, 1));

		phone.back();
		phone.tap("在线订水");
		phone.tap("detail_html");
		WaterPriceActivity prices = phone.top(WaterPriceActivity.class);
		assertEquals("价格详情", text(phone, "tv_top_title"));
		String url = shadowOf((WebView) prices.findViewById(com.melverel.R.id.mywebview)).getLastLoadedUrl();
		assertTrue(url, url.endsWith("/water/price/11?id=1"));
		String page = new String(download(url), StandardCharsets.UTF_8);
		assertTrue(page, page.contains("<tr id=\"k1\" class=\"chosen\"><td>怡宝纯净水18.9L"));
		assertTrue(page, page.contains("18元/桶") && page.contains("22.5元/桶") && page.contains("160元/套(10张)")
				&& page.contains("21元/张"));
	}

	/** 3. My water orders from the Me tab: an unpaid one's details, paying (the billing answers unpaid), cancelling it. */
	@Test
	public void myWaterOrdersOpenPayAndCancel() {
		Phone phone = myWaterOrders();
		int n = rowWith(phone, "listview", "待付款 | 农夫山泉天然水19L");
		assertEquals(" 银禧花园 | 待付款 | 农夫山泉天然水19L | x2 | 在线支付 | 共2件商品 | 合计:￥45 | 去支付 | 取消订单 |",
				row(phone, n));
		open(phone, n);
		assertEquals("待付款 2 在线支付 下午送", text(phone, "order_state") + " " + text(phone, "number_name") + " "
				+ text(phone, "payway") + " " + remark(phone));
		phone.tap("去支付");
		phone.top(PaymentActivity.class);
		assertEquals("￥45", text(phone, "tvTotalPaymoney"));
		phone.tap("支付宝支付");
		phone.tap("确认支付");
		phone.settle(1000);
		assertFalse(phone.takeToasts().contains("支付成功"));
		phone.back();
		phone.back();
		phone.top(NewMyReservationServiceActivity.class);
		n = rowWith(phone, "listview", "农夫山泉天然水19L | x2 | 在线支付");
		assertTrue(row(phone, n), row(phone, n).contains("待付款"));

		tapInRow(phone, n, "cancle");
		assertTrue(phone.screen(), phone.shows("你确定要取消该订单?"));
		phone.tap("确定");
		assertTrue(phone.takeToasts().contains("取消成功"));
		assertEquals(" 银禧花园 | 已取消 | 农夫山泉天然水19L | x2 | 在线支付 | 共2件商品 | 合计:￥45 |", row(phone, n));
		// the server keeps it: a fresh list shows it cancelled too
		phone.back();
		phone = myWaterOrders(phone);
		assertTrue(phone.screen(), row(phone, rowWith(phone, "listview", "农夫山泉天然水19L | x2 | 在线支付")).contains("已取消"));
	}

	// ------------------------------------------------------------------------------- the rules

	/** No quantity: the water form refuses it itself, the server refuses tickets without sets. */
	@Test
	public void noQuantityIsRefused() {
		Phone phone = water();
		phone.tap("在线订水");
		phone.type("num_text_id", "");
		phone.tap("提交订单");
		assertEquals("[请选择数量]", phone.takeToasts().toString());
		phone.top(WaterSubmitActivity.class);
		phone.back();

		phone.tap("购买水票");
		phone.type("num_text_id", "");
		pickTime(phone, 1, 11, 0);
		phone.tap("提交订单");
		assertEquals("[请选择水票数量]", phone.takeToasts().toString());
		phone.top(WaterTicketSubmitActivity.class);
	}

	/** No contact name, no phone or a malformed one: refused before anything is sent. */
	@Test
	public void noContactIsRefused() {
		Phone phone = water();
		phone.tap("在线订水");
		phone.type("contact_name", "");
		phone.tap("提交订单");
		phone.type("contact_name", "张伟");
		phone.type("tel", "");
		phone.tap("提交订单");
		phone.type("tel", "1380000");
		phone.tap("提交订单");
		assertEquals("[联系人不能为空, 联系电话不能为空, 联系电话不正确]", phone.takeToasts().toString());
		phone.top(WaterSubmitActivity.class);
		phone.back();

		phone.tap("购买水票");
		phone.type("contact_name", "");
		phone.tap("提交订单");
		assertEquals("[联系人不能为空]", phone.takeToasts().toString());
		phone.top(WaterTicketSubmitActivity.class);
	}

	/** Unpaid and to-deliver orders may be cancelled (only unpaid ones paid); those on their way or done may not. */
	@Test
	public void whichOrdersMayBeCancelled() {
		Phone phone = myWaterOrders();
		assertTrue(phone.screen(), row(phone, rowWith(phone, "listview", "配送中 | 怡宝纯净水18.9L | x1")).endsWith("合计:￥18 |"));
		assertTrue(phone.screen(), row(phone, rowWith(phone, "listview", "已完成 | 怡宝水票 | x3")).endsWith("合计:￥480 |"));
		int n = rowWith(phone, "listview", "农夫山泉水票 | x5");
		assertEquals(" 银禧花园 | 待发货 | 农夫山泉水票 | x5 | ￥105 | 共0件商品 | 合计:￥105 | 取消订单 |", row(phone, n));
		// the detail of one on its way names the delivery man; no payment
		open(phone, rowWith(phone, "listview", "配送中 | 怡宝纯净水18.9L | x1"));
		assertEquals("王师傅 13700000001", text(phone, "order_send_water_people") + " " + text(phone, "order_send_water_tel"));
		assertFalse(phone.shows("去支付"));
		phone.back();

		n = rowWith(phone, "listview", "农夫山泉水票 | x5");
		tapInRow(phone, n, "cancle");
		phone.tap("确定");
		assertTrue(phone.takeToasts().contains("取消成功"));
		assertEquals(" 银禧花园 | 已取消 | 农夫山泉水票 | x5 | ￥105 | 共0件商品 | 合计:￥105 |", row(phone, n));
	}

	// ------------------------------------------------------------------------------- steps

	/** 送水服务: the home icon 送水. */
	private static Phone water() {
		Phone phone = loggedIn(OWNER);
		phone.tap("tab_home");
		phone.tap("送水");
		phone.top(WaterService.class);
		return phone;
	}

	/** The Me tab's 我的预约服务, its second tab 送水订单. */
	private static Phone myWaterOrders() {
		return myWaterOrders(loggedIn(OWNER));
	}

	private static Phone myWaterOrders(Phone phone) {
		toMain(phone);
		meTab(phone);
		phone.tap("我的预约服务");
		phone.top(NewMyReservationServiceActivity.class);
		phone.tap("送水订单");
		phone.settle(1000);
		return phone;
	}

	private static void brand(Phone phone, String name) {
		phone.tap("brands_tv");
		phone.tap(name);
		assertEquals(name, text(phone, "brands_tv"));
	}

	/** Picks the delivery time: days from today, hour and minute; 设置 takes it. */
	private static void pickTime(Phone phone, int days, int hour, int minute) {
		phone.tap("appoint_time");
		List<View> windows = phone.windows();
		View dialog = windows.get(windows.size() - 1);
		Calendar c = Calendar.getInstance(Locale.CHINA);
		c.add(Calendar.DAY_OF_MONTH, days);
		find(dialog, DatePicker.class).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		TimePicker time = find(dialog, TimePicker.class);
		time.setHour(hour);
		time.setMinute(minute);
		phone.tap("设置");
	}

	/** Opens the details of row n of the water orders. */
	private static void open(Phone phone, int n) {
		tapInRow(phone, n, "all_click");
		phone.top(WarterDetail.class);
	}

	/** Taps the view of that id name in row n (row 0 is the pull-down header), scrolled on screen. */
	private static void tapInRow(Phone phone, int n, String id) {
		AdapterView<?> list = list(phone, "listview");
		list.setSelection(n);
		phone.settle(200);
		View row = list.getChildAt(n - list.getFirstVisiblePosition());
		View v = row.findViewById(row.getResources().getIdentifier(id, "id", "com.melverel"));
		assertTrue(id + " in row " + n + "\n" + phone.screen(), v != null && v.isShown());
		v.performClick();
		phone.settle(1000);
	}

	// ------------------------------------------------------------------------------- reading

	/** The remark of the details: the app's "content" (android's window content has that name too). */
	private static String remark(Phone phone) {
		return text(phone, "content");
	}

	/** Row n of the water orders: its visible texts, each as " text |". */
	private static String row(Phone phone, int n) {
		AdapterView<?> list = list(phone, "listview");
		assertTrue("no row " + n + "\n" + phone.screen(), n < list.getAdapter().getCount());
		return texts(list.getAdapter().getView(n, null, list));
	}

	private static <T extends View> T find(View v, Class<T> cls) {
		if (cls.isInstance(v)) {
			return cls.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), cls);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}
}
