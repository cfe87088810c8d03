package com.melverel.canlendar;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brivono.citylist.CityListActivity;
import com.melverel.R;
import com.melverel.ReservationService.NoticeActivity;
import com.melverel.ReservationService.NoticeInfoActivity;
import com.melverel.common.LoginActivity;
import com.melverel.components.PickerView;
import com.melverel.main.MainActivity;
import com.melverel.start.Phone;
import com.melverel.start.TestServer;
import com.melverel.ui.entity.CalendarModel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.melverel.start.Steps.inCommunity;
import static com.melverel.start.Steps.logIn;
import static com.melverel.start.Steps.pick;
import static com.melverel.start.Steps.register;
import static com.melverel.start.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The calendar of events and the community's notices, each job run from the launcher as
 * a new user would: a community picked from the city list, then the screens that the home opens
 * (the date of its header opens MyCanlendar, the 通知 icon NoticeActivity). Seeded data
 * (stubs/server/seed.json): 银禧花园's events of today and of May 2030, its notices; 碧水湾's own.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

	private static final String RESIDENT = "13800000000";

	@BeforeClass
	public static void server() {
		TestServer.console();
		TestServer.start();
	}

	// ------------------------------------------------------------------------------- the jobs

	/** 1. The month marks the days with events; the picker goes to May 2030; day 12's events, one opens its notice. */
	@Test
	public void marksDaysPicksMonthAndShowsADaysEvents() {
		Phone phone = inCommunity("银禧花园");
		loginFromCalendar(phone);
		openCalendar(phone);

		LocalDate today = LocalDate.now();
		assertEquals(today.getYear() + "年" + today.getMonthValue() + "月", title(phone));
		// today's notice (seed event 1) is marked
		assertEquals(Arrays.asList("公告"), icons(phone, today.getYear(), today.getMonthValue(), today.getDayOfMonth()));

		pickMonth(phone, 2030, 5);
		assertEquals("2030年5月", title(phone));
		assertEquals(Arrays.asList("公告", "缴费"), icons(phone, 2030, 5, 12));

		phone.row(cellIndex(phone, 2030, 5, 12), "calendar_gv");
		phone.settle(1000);
		phone.top(CalendarDetailActivity.class);
		assertEquals("2030年5月12日", title(phone));
		phone.tap("公告");
		phone.tap("缴费");
		assertNotNull(phone.screen(), phone.find("第二季度物业费缴费提醒"));
		// a fee reminder is no notice: it opens nothing
		phone.tap("第二季度物业费缴费提醒");
		phone.top(CalendarDetailActivity.class);
		phone.tap("消防演练");
		phone.top(NoticeInfoActivity.class);
		assertEquals("公告", title(phone));
		assertEquals("关于5月12日消防演练的通知", text(phone, "tv_title_text"));
		assertTrue(loadedHtml(phone.top()).contains("<p>5月12日15:00在中心广场进行消防演练"));
		phone.back();
		phone.top(CalendarDetailActivity.class);
	}

	/** 2. Notices: all of the community's, then one category; one opens with its details. */
	@Test
	public void noticesByCategoryAndOpenOne() {
		Phone phone = inCommunity("银禧花园");
		openNotices(phone);
		// not logged in: the login screen
		phone.top(LoginActivity.class);
		logIn(phone, RESIDENT);
		openNotices(phone);
		phone.top(NoticeActivity.class);

		assertEquals("全部", title(phone));
		assertEquals(Arrays.asList("夏日游园会报名开始", "关于本周六停水检修的通知", "关于5月12日消防演练的通知"), noticeTitles(phone));

		phone.tap("btn_send");
		assertEquals(Arrays.asList("全部", "物业通知", "社区活动"), rows(phone, "category_list"));
		phone.tap("社区活动");
		assertEquals("社区活动", title(phone));
		assertEquals(Arrays.asList("夏日游园会报名开始"), noticeTitles(phone));

		phone.tap("btn_send");
		phone.tap("物业通知");
		assertEquals(Arrays.asList("关于本周六停水检修的通知", "关于5月12日消防演练的通知"), noticeTitles(phone));
		phone.tap("关于本周六停水检修的通知");
		phone.top(NoticeInfoActivity.class);
		LocalDate today = LocalDate.now();
		assertEquals("物业通知", title(phone));
		assertEquals("关于本周六停水检修的通知", text(phone, "tv_title_text"));
		assertEquals("银禧物业", text(phone, "tv_name"));
		assertEquals("发布时间：" + day(today.minusDays(1)), text(phone, "tv_time"));
		assertEquals("时间：" + day(today) + "至" + day(today), text(phone, "tv_btw_time"));
		assertTrue(loadedHtml(phone.top()).contains("<p>本周六9:00-12:00二次供水设备检修"));
		phone.back();
		phone.top(NoticeActivity.class);
	}

	/** 3. A new user, not certified: a marked day asks to certify, and 去认证 lands on the Me tab. */
	@Test
	public void notCertifiedUserIsSentToMeTab() throws Exception {
		Phone phone = inCommunity("银禧花园");
		register(phone, "13700015301", "cal15301");
		openCalendar(phone);
		LocalDate today = LocalDate.now();
		phone.row(cellIndex(phone, today.getYear(), today.getMonthValue(), today.getDayOfMonth()), "calendar_gv");
		assertTrue(phone.screen(), phone.shows("此功能仅针对认证用户开放，请在个人中心点击认证按钮进行认证"));
		phone.tap("去认证");
		phone.top(MainActivity.class);
		assertTrue("the Me tab is not shown\n" + phone.screen(), ((RadioButton) phone.find("tab_me")).isChecked());
	}

	// ------------------------------------------------------------------------------- the rules

	/** Marked: the days of the shown month with events of this community; padding days and other communities' days are not. */
	@Test
	public void onlyTheShownMonthsDaysWithThisCommunitysEventsAreMarked() {
		Phone phone = inCommunity("银禧花园");
		loginFromCalendar(phone);
		openCalendar(phone);
		pickMonth(phone, 2030, 5);

		List<String> marked = new ArrayList<String>();
		AdapterView<?> gv = (AdapterView<?>) phone.find("calendar_gv");
		for (int i = 0; i < gv.getAdapter().getCount(); i++) {
			CalendarModel m = (CalendarModel) gv.getAdapter().getItem(i);
			List<String> icons = icons(phone, m.getYear(), m.getMonth(), m.getDay());
			String badge = badge(phone, m.getYear(), m.getMonth(), m.getDay());
			if (!icons.isEmpty() || badge != null) {
				marked.add(m.getMonth() + "-" + m.getDay() + icons + (badge == null ? "" : badge));
			}
		}
		// 5-18 is 碧水湾's; 6-1 (a June day on May's last row) is shown unmarked; 5-1 is a holiday: a badge, no icon
		assertEquals(Arrays.asList("5-1[]休", "5-12[公告, 缴费]", "5-20[预约]", "5-25[政府]"), marked);

		// an unmarked day opens nothing, nor does the June day in May's grid
		phone.row(cellIndex(phone, 2030, 5, 18), "calendar_gv");
		phone.row(cellIndex(phone, 2030, 6, 1), "calendar_gv");
		phone.row(cellIndex(phone, 2030, 5, 1), "calendar_gv");
		phone.top(MyCanlendar.class);

		// June: its 1st is marked now
		pickMonth(phone, 2030, 6);
		assertEquals("2030年6月", title(phone));
		assertEquals(Arrays.asList("其它"), icons(phone, 2030, 6, 1));
	}

	/** Who may open a day: not logged in, the login screen; a resident in a community where he has no room, a toast. */
	@Test
	public void whoMayOpenADay() throws Exception {
		Phone phone = inCommunity("银禧花园");
		loginFromCalendar(phone);

		// the resident, in 碧水湾 (his rooms are in 银禧花园): 您还没有认证的房间
		switchCommunity(phone, "碧水湾");
		openCalendar(phone);
		pickMonth(phone, 2030, 5);
		assertEquals(Arrays.asList("公告"), icons(phone, 2030, 5, 18));
		assertEquals(Arrays.asList(), icons(phone, 2030, 5, 12));
		phone.takeToasts();
		phone.row(cellIndex(phone, 2030, 5, 18), "calendar_gv");
		assertTrue(phone.takeToasts().contains("您还没有认证的房间"));
		phone.top(MyCanlendar.class);
		assertFalse(phone.shows("去认证"));

		// back in 银禧花园 he opens the day
		phone.back();
		switchCommunity(phone, "银禧花园");
		openCalendar(phone);
		pickMonth(phone, 2030, 5);
		phone.row(cellIndex(phone, 2030, 5, 12), "calendar_gv");
		phone.top(CalendarDetailActivity.class);
	}

	// ------------------------------------------------------------------------------- steps

	/** The home's community name (切换小区): the city list again, another community, the main screen. */
	private static void switchCommunity(Phone phone, String community) {
		home(phone);
		phone.tap("community_name");
		phone.top(CityListActivity.class);
		pick(phone, community);
		phone.top(MainActivity.class);
	}

	/** The home's header: its date (riqi_tv, NewHomeFragment) opens the calendar; logged out, it asks to log in first. */
	private static void openCalendar(Phone phone) {
		home(phone);
		phone.tap("riqi_tv");
		phone.settle(1000);
	}

	/** The home's 通知 icon (HomeViewUtils.toNextStep); logged out, it asks to log in first: 确定 opens the login screen. */
	private static void openNotices(Phone phone) {
		home(phone);
		phone.tap("通知");
		if (!(phone.top() instanceof NoticeActivity) && phone.find("确定") != null) {
			phone.tap("确定");
		}
		phone.settle(1000);
	}

	/** The main screen's home tab. */
	private static void home(Phone phone) {
		phone.top(MainActivity.class);
		phone.tap("tab_home");
	}

	/** Logged out, the home's calendar date asks to log in; 确定 opens the login screen; the resident logs in. */
	private static void loginFromCalendar(Phone phone) {
		openCalendar(phone);
		assertTrue(phone.screen(), phone.shows("还未登录,请先登录"));
		phone.tap("确定");
		logIn(phone, RESIDENT);
	}

	/** The title opens the picker; each wheel is dragged to the year and month; 确定. */
	private static void pickMonth(Phone phone, int year, int month) {
		phone.tap("tv_top_title");
		PickerView years = (PickerView) phone.find("calendar_picker_year");
		PickerView months = (PickerView) phone.find("calendar_picker_month");
		assertNotNull("no picker\n" + phone.screen(), years);
		// a wheel's item is 36dp: a finger dragged up turns it on
		phone.drag(years, 0, -36 * (year - years.getmCurrentSelected()));
		phone.drag(months, 0, -36 * (month - months.getmCurrentSelected()));
		phone.settle(500);
		assertEquals(year, years.getmCurrentSelected());
		assertEquals(month, months.getmCurrentSelected());
		phone.tap("picker_true");
		phone.settle(1000);
		assertNull("the picker stays open", phone.find("calendar_picker_year"));
	}

	// ------------------------------------------------------------------------------- reading

	private static String title(Phone phone) {
		return text(phone, "tv_top_title");
	}

	/** The position of a day in the calendar's grid. */
	private static int cellIndex(Phone phone, int year, int month, int day) {
		AdapterView<?> gv = (AdapterView<?>) phone.find("calendar_gv");
		assertNotNull("no calendar\n" + phone.screen(), gv);
		for (int i = 0; i < gv.getAdapter().getCount(); i++) {
			CalendarModel m = (CalendarModel) gv.getAdapter().getItem(i);
			if (m.getYear() == year && m.getMonth() == month && m.getDay() == day) {
				return i;
			}
		}
		throw new AssertionError("no day " + year + "-" + month + "-" + day + " in the grid\n" + phone.screen());
	}

	private static View cell(Phone phone, int year, int month, int day) {
		AdapterView<?> gv = (AdapterView<?>) phone.find("calendar_gv");
		int i = cellIndex(phone, year, month, day);
		View v = gv.getAdapter().getView(i, null, gv);
		assertEquals(String.valueOf(day), ((TextView) v.findViewById(R.id.calendar_item_tv)).getText().toString());
		return v;
	}

	/** The kinds of the icons a day's cell shows, in their order. */
	private static List<String> icons(Phone phone, int year, int month, int day) {
		View v = cell(phone, year, month, day);
		List<String> kinds = new ArrayList<String>();
		for (int row : new int[] { R.id.calendar_linear_one, R.id.calendar_linear_two }) {
			ViewGroup g = (ViewGroup) v.findViewById(row);
			for (int i = 0; i < g.getChildCount(); i++) {
				kinds.add(kind(((ImageView) g.getChildAt(i)).getDrawable()));
			}
		}
		return kinds;
	}

	/** The badge (休/班) a day's cell shows, or null. */
	private static String badge(Phone phone, int year, int month, int day) {
		TextView tv = (TextView) cell(phone, year, month, day).findViewById(R.id.calendar_item_tv2);
		return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : null;
	}

	private static String kind(Drawable d) {
		int[] res = { R.drawable.icon_tip_small, R.drawable.icon_govern_small, R.drawable.icon_reserve_small,
				R.drawable.icon_holiday_small, R.drawable.icon_pay_small, R.drawable.icon_orther_small };
		String[] names = { "公告", "政府", "预约", "节日", "缴费", "其它" };
		for (int i = 0; i < res.length; i++) {
			if (d.getConstantState() == Phone.app().getResources().getDrawable(res[i]).getConstantState()) {
				return names[i];
			}
		}
		return "?";
	}

	private static List<String> noticeTitles(Phone phone) {
		phone.settle(500);
		AdapterView<?> list = findList(phone.top().findViewById(R.id.list_view));
		List<String> titles = new ArrayList<String>();
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			TextView tv = row == null ? null : (TextView) row.findViewById(R.id.tv_info);
			if (tv != null) {
				titles.add(tv.getText().toString());
			}
		}
		return titles;
	}

	private static AdapterView<?> findList(View v) {
		if (v instanceof AdapterView) {
			return (AdapterView<?>) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				AdapterView<?> f = findList(((ViewGroup) v).getChildAt(i));
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	private static List<String> rows(Phone phone, String listId) {
		AdapterView<?> av = (AdapterView<?>) phone.find(listId);
		assertNotNull("no " + listId + "\n" + phone.screen(), av);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < av.getAdapter().getCount(); i++) {
			out.add(String.valueOf(av.getAdapter().getItem(i)));
		}
		return out;
	}

	private static String loadedHtml(Activity a) {
		WebView web = (WebView) a.findViewById(R.id.wb_info);
		assertNotNull("the notice was not loaded", shadowOf(web).getLastLoadDataWithBaseURL());
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	private static String day(LocalDate d) {
		return d.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
	}

	// ------------------------------------------------------------------------------- the SMS codes

}
