package com.melverel.ReservationService;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.melverel.R;
import com.melverel.adapter.ResevationTableAdapter;
import com.melverel.main.MainActivity;
import com.melverel.start.Phone;
import com.melverel.start.TestServer;
import com.renrelin.frame.pulltorefresh.PullToRefreshListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static com.melverel.start.Steps.day;
import static com.melverel.start.Steps.loggedIn;
import static com.melverel.start.Steps.meTab;
import static com.melverel.start.Steps.qrCode;
import static com.melverel.start.Steps.text;
import static com.melverel.start.Steps.texts;
import static com.melverel.start.Steps.toMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Reservations, each job run from the launcher as a new user would (银禧花园 picked from
 * the city list, then logged in as the seeded resident): the services and a place's free and taken
 * slots on a day, reserving table tennis and swimming, my reservations with the details, the QR
 * code and cancelling. Then the rules the jobs rest on. The reservation screens are opened from the
 * home icon 预约 and the Me tab's 我的预约服务.
 * Each test books its own days, courts and hours: the server is shared by the JVM. Seeded: 刘洋 holds
 * 1号球台 19:00-20:00 (hour20) the day after tomorrow; day 5 from today is closed for table tennis.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReservationsTest {

	/** The seeded owner of 银禧花园 1栋-101 and 2栋-1102. */
	private static final String OWNER = "13800000000";

	private static final int FREE = 0xff9bd98d, OFF = 0xffe5e5e5, CHOSEN = 0xff43a7ee;

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	// ------------------------------------------------------------------------------- the jobs

	/** 1. The services list the community's places; a place and a day show its free and taken slots. */
	@Test
	public void placesAndADaysFreeAndTakenSlots() {
		Phone phone = loggedIn(OWNER);
		reservations(phone);
		// 电话预约: the community's reservation phone
		phone.tap("电话预约");
		assertTrue(phone.screen(), phone.shows("拨打预约电话") && phone.shows("020-38880003"));
		phone.back();
		phone.tap("在线预约");
		phone.top(PlaceSelectActivity.class);
		assertEquals(phone.screen(), "乒乓球,游泳,羽毛球", rows(phone, "placeselect_listview"));

		phone.row(0, "placeselect_listview");
		phone.top(PingpongPlaceActivity.class);
		assertEquals("乒乓球", text(phone, "tv_top_title"));
		assertTrue(phone.screen(), phone.shows("1号球台") && phone.shows("2号球台") && phone.shows("3号球台(比赛台)"));
		// the place's notes
		phone.tap("btn_send");
		assertTrue(phone.screen(), phone.shows("预约说明") && phone.shows("会所二楼乒乓球室"));
		phone.tap("知道了");
		assertFalse(phone.screen(), phone.shows("预约说明"));

		// the day after tomorrow: 刘洋's hour is taken, the rest of the day is free
		phone.tap(tab(2));
		assertEquals(2, chosenTab(phone));
		assertCell(phone, "hour20", 0, "¥30", OFF, false);
		assertCell(phone, "hour20", 1, "¥30", FREE, true);
		assertCell(phone, "hour9", 0, "¥20", FREE, true);
		// 3号球台 opens at 9:00 and closes at 21:00
		assertCell(phone, "hour9", 2, "", OFF, false);
		assertCell(phone, "hour10", 2, "¥35", FREE, true);
		assertEquals("hour9", grid(phone).getLeft_time().get(0));
		assertEquals("hour22", grid(phone).getLeft_time().get(13));

		// another day: that hour is free there
		phone.tap(tab(3));
		assertEquals(3, chosenTab(phone));
		assertCell(phone, "hour20", 0, "¥30", FREE, true);

		// a closed day cannot be chosen
		phone.takeToasts();
		phone.tap(tab(5));
		assertEquals("[" + day(5) + "没有时间段可以预定]", phone.takeToasts().toString());
		assertEquals(3, chosenTab(phone));
	}

	/** 2. Reserve table tennis hours on two tables and a swimming ticket; each shows in my reservations at its price. */
	@Test
	public void reserveTableTennisAndSwimming() {
		Phone phone = places();
		phone.row(0, "placeselect_listview");
		phone.tap(tab(1));
		// nothing chosen: nothing to book
		phone.tap("确认预约");
		assertTrue(phone.takeToasts().contains("您还未选择时间段"));
		tapCell(phone, "hour10", 0);
		assertCell(phone, "hour10", 0, "¥20", CHOSEN, true);
		// a second tap unchooses a slot
		tapCell(phone, "hour12", 1);
		tapCell(phone, "hour12", 1);
		tapCell(phone, "hour20", 2);
		tapCell(phone, "hour21", 2);
		assertEquals("¥110.0", text(phone, "totla_money"));
		phone.tap("确认预约");
		assertTrue(phone.takeToasts().contains("预约成功"));
		phone.top(NewMyReservationServiceActivity.class);
		// the second table's line sums its own two hours, not the first table's hour too
		assertEquals(" 乒乓球 | 待付款 | 1号球台 | " + day(1) + " 09:00-10:00 | 20元 | 3号球台(比赛台) | " + day(1)
				+ " 19:00-20:00\n" + day(1) + " 20:00-21:00 | 90元 | 取消订单 |", row(phone, 1));

		phone.back();
		phone.row(1, "placeselect_listview");
		phone.top(SwinActivity.class);
		assertEquals("游泳", text(phone, "tv_top_title"));
		pickDay(phone, day(4));
		assertEquals("30元", text(phone, "price_adult"));
		assertEquals("15元", text(phone, "price_child"));
		count(phone, "tv_goodaccount_adult", R.id.btn_add);
		count(phone, "tv_goodaccount_child", R.id.btn_add);
		assertEquals("75.0元", text(phone, "paymoney_tv"));
		phone.tap("确认预约");
		assertTrue(phone.takeToasts().contains("预约成功"));
		phone.top(NewMyReservationServiceActivity.class);
		assertEquals(" 游泳 | 待付款 | 成人票 | " + day(4) + " 2张 | 60元 | 儿童票 | " + day(4) + " 1张 | 15元 | 取消订单 |",
				row(phone, 1));
		assertTrue(phone.screen(), row(phone, 2).startsWith(" 乒乓球 | 待付款 | 1号球台 | " + day(1)));
	}

	/** 3. My reservations list them; the details show the QR code of the code; cancelling frees the slot. */
	@Test
	public void myReservationsDetailsQrCodeAndCancel() {
		Phone phone = places();
		phone.row(0, "placeselect_listview");
		phone.tap(tab(3));
		tapCell(phone, "hour15", 1);
		tapCell(phone, "hour16", 1);
		phone.tap("确认预约");
		phone.top(NewMyReservationServiceActivity.class);
		myReservations(phone);
		String when = day(3) + " 14:00-15:00\n" + day(3) + " 15:00-16:00";
		assertEquals(" 乒乓球 | 待付款 | 2号球台 | " + when + " | 40元 | 取消订单 |", row(phone, 1));

		phone.tap(day(3) + " 14:00-15:00");
		phone.top(ReservationInfoActivity.class);
		assertEquals("乒乓球", text(phone, "reservation_categoty"));
		assertEquals(day(3), text(phone, "reservation_date"));
		assertEquals("银禧花园", text(phone, "commuinity_name"));
		assertEquals("40元", text(phone, "reservation_totle_money"));
		assertEquals("待付款", text(phone, "reservation_state"));
		assertEquals("2号球台", text(phone, "reservation_chang_name"));
		assertEquals("14:00-15:00\t\t20元\n15:00-16:00\t\t20元", text(phone, "reservation_time"));
		String code = text(phone, "tvCode");
		assertTrue(code, code.matches("\\d{8}"));

		phone.tap("imgCode");
		assertEquals("验证码:" + code, text(phone, "tvCode"));
		assertEquals(code, qrCode((ImageView) phone.find("imgCode")));
		phone.back();

		phone.tap("btn_cancle");
		assertTrue(phone.screen(), phone.shows("你确定要取消订单吗?"));
		phone.takeToasts();
		phone.tap("确定");
		assertEquals("[取消成功]", phone.takeToasts().toString());
		assertEquals("已取消", text(phone, "reservation_state"));
		assertFalse(phone.find("btn_cancle").isEnabled());

		phone.back();
		phone.top(NewMyReservationServiceActivity.class);
		assertEquals(" 乒乓球 | 已取消 | 2号球台 | " + when + " | 40元 |", row(phone, 1));
		// 筛选 待开始 leaves out the cancelled one; 全部 lists it again
		phone.tap("筛选");
		phone.tap("待开始");
		assertFalse(phone.screen(), phone.shows("已取消"));
		assertTrue(phone.screen(), phone.shows("isempty: 暂无预约记录") || phone.shows("| 待付款 |"));
		phone.tap("筛选");
		phone.tap("全部");
		assertEquals(" 乒乓球 | 已取消 | 2号球台 | " + when + " | 40元 |", row(phone, 1));

		// the two hours are free again
		phone.back();
		reservations(phone);
		phone.tap("在线预约");
		phone.row(0, "placeselect_listview");
		phone.tap(tab(3));
		assertCell(phone, "hour15", 1, "¥20", FREE, true);
		assertCell(phone, "hour16", 1, "¥20", FREE, true);
	}

	// ------------------------------------------------------------------------------- the rules

	/** A taken slot is not offered, and one taken while the user was choosing is refused and shown taken. */
	@Test
	public void takenSlotIsNotOffered() {
		Phone phone = places();
		phone.row(0, "placeselect_listview");
		phone.tap(tab(2));
		tapCell(phone, "hour20", 0);
		assertEquals("¥0.0", text(phone, "totla_money"));
		assertCell(phone, "hour20", 0, "¥30", OFF, false);

		// the same day on a second screen: both choose 2号球台 at 17:00-18:00
		PingpongPlaceActivity first = phone.top(PingpongPlaceActivity.class);
		// The second screen stands for another phone booking meanwhile: no screen of the app opens it over the first.
		first.startActivity(new Intent(first.getIntent()));
		phone.settle(1500);
		assertTrue(phone.top() != first);
		phone.tap(tab(2));
		tapCell(phone, "hour18", 1);
		phone.tap("确认预约");
		phone.top(NewMyReservationServiceActivity.class);
		phone.back();
		assertTrue(phone.top() == first);

		tapCell(phone, "hour18", 1);
		assertEquals("¥20.0", text(phone, "totla_money"));
		phone.takeToasts();
		phone.tap("确认预约");
		assertEquals("[选择订购的时间段已被预订,请重新选择]", phone.takeToasts().toString());
		phone.top(PingpongPlaceActivity.class);
		assertCell(phone, "hour18", 1, "¥20", OFF, false);
	}

	/** Swimming with no ticket asks for a quantity and books nothing. */
	@Test
	public void swimmingWithNoQuantityAsksForOne() {
		Phone phone = places();
		phone.row(1, "placeselect_listview");
		pickDay(phone, day(6));
		count(phone, "tv_goodaccount_adult", R.id.btn_sub);
		assertEquals("0", text(phone, "num_text_id"));
		assertEquals("0.0元", text(phone, "paymoney_tv"));
		phone.takeToasts();
		phone.tap("确认预约");
		assertEquals("[请选择数量]", phone.takeToasts().toString());
		phone.top(SwinActivity.class);

		// nothing was booked for that day
		myReservations(phone);
		assertFalse(phone.screen(), phone.shows(day(6)));
	}

	// ------------------------------------------------------------------------------- steps

	/** The launcher, 银禧花园 from the city list, logged in; the services; 在线预约: the places. */
	private static Phone places() {
		Phone phone = loggedIn(OWNER);
		reservations(phone);
		phone.tap("在线预约");
		phone.top(PlaceSelectActivity.class);
		return phone;
	}

	/** The services, by the home icon 预约: the room they are for, online and phone reservations. */
	private static void reservations(Phone phone) {
		phone.top(MainActivity.class);
		phone.tap("tab_home");
		phone.tap("预约");
		phone.settle(1500);
		phone.top(NewReservationServiceActivity.class);
		assertEquals("会所预约服务", text(phone, "tv_top_title"));
		assertTrue(phone.screen(), text(phone, "room_name").matches("银禧花园-.*\\(张伟\\)"));
	}

	/** My reservations: back on the main screen, the Me tab's 我的预约服务. */
	private static void myReservations(Phone phone) {
		toMain(phone);
		meTab(phone);
		phone.tap("我的预约服务");
		phone.settle(1000);
		phone.top(NewMyReservationServiceActivity.class);
	}

	/** The text of the day tab offset days from today, e.g. "12月18日". */
	private static String tab(int offset) {
		Calendar c = Calendar.getInstance(Locale.CHINA);
		c.add(Calendar.DAY_OF_MONTH, offset);
		return new SimpleDateFormat("MM月dd日").format(c.getTime());
	}

	/** The day tab shown as chosen (its position from today). */
	private static int chosenTab(Phone phone) {
		ViewGroup tabs = (ViewGroup) phone.find("heard_top");
		return tabs.indexOfChild((View) tabs.getTag());
	}

	/** The booking grid. */
	private static ResevationTableAdapter grid(Phone phone) {
		Adapter a = ((ListView) phone.find("pingpang_list")).getAdapter();
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		return (ResevationTableAdapter) a;
	}

	/** The cell of a slot ("hour10": 09:00-10:00) on a court (0 the first), scrolled on screen. */
	private static TextView cell(Phone phone, String interval, int court) {
		ListView list = (ListView) phone.find("pingpang_list");
		int row = grid(phone).getLeft_time().indexOf(interval);
		assertTrue("no row " + interval + "\n" + phone.screen(), row >= 0);
		list.setSelection(row);
		phone.settle(200);
		View r = list.getChildAt(row - list.getFirstVisiblePosition());
		return (TextView) ((ViewGroup) r).getChildAt(court);
	}

	/** A finger's tap on a cell: down and up on its middle (a disabled cell takes no tap). */
	private static void tapCell(Phone phone, String interval, int court) {
		phone.tap(cell(phone, interval, court));
	}

	private static void assertCell(Phone phone, String interval, int court, String text, int color, boolean enabled) {
		TextView tv = cell(phone, interval, court);
		Drawable bg = tv.getBackground();
		String where = interval + " court " + court;
		assertEquals(where, text, tv.getText().toString());
		assertEquals(where, Integer.toHexString(color), Integer.toHexString(((ColorDrawable) bg).getColor()));
		assertEquals(where, enabled, tv.isEnabled());
	}

	/** Picks a day from the swimming screen's day list. */
	private static void pickDay(Phone phone, String day) {
		Spinner spinner = (Spinner) phone.find("time_pick");
		for (int i = 0; i < spinner.getCount(); i++) {
			if (spinner.getItemAtPosition(i).equals(day)) {
				spinner.setSelection(i);
				phone.settle(1000);
				assertEquals(day, ((TextView) spinner.getSelectedView()).getText().toString());
				return;
			}
		}
		throw new AssertionError("no day " + day + "\n" + phone.screen());
	}

	/** Taps + or - of a ticket count. */
	private static void count(Phone phone, String counter, int button) {
		ViewGroup g = (ViewGroup) phone.find(counter);
		g.findViewById(button).performClick();
		phone.settle(300);
	}

	// ------------------------------------------------------------------------------- reading

	/** The rows of a plain list, their texts joined by ",". */
	private static String rows(Phone phone, String id) {
		AdapterView<?> list = (AdapterView<?>) phone.find(id);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.add(texts(list.getAdapter().getView(i, null, list)).replace(" |", "").trim());
		}
		return String.join(",", rows);
	}

	/** Row n of my reservations (row 0 is the pull-down header): its visible texts, each as " text |". */
	private static String row(Phone phone, int n) {
		View v = phone.find("list_view");
		assertTrue("no list\n" + phone.screen(), v instanceof PullToRefreshListView);
		ListView list = ((PullToRefreshListView) v).getRefreshableView();
		assertTrue("no row " + n + "\n" + phone.screen(), n < list.getAdapter().getCount());
		return texts(list.getAdapter().getView(n, null, list));
	}
}
