package com.melverel.main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melverel.R;
import com.melverel.start.Phone;
import com.melverel.start.TestServer;
import com.melverel.ui.entity.AdvertModel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.melverel.start.Steps.click;
import static com.melverel.start.Steps.download;
import static com.melverel.start.Steps.inCommunity;
import static com.melverel.start.Steps.logIn;
import static com.melverel.start.Steps.loggedIn;
import static com.melverel.start.Steps.pick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of the main screen and its home tab, each run from the launcher as a new user
 * would: the tabs, the home adverts, notices and service icons, the discover tab, the phone
 * numbers, the version check and switching the community. Screens of other jobs are named by
 * their class names, so this test does not depend on them being in the build.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/** The seeded resident (stubs/server/seed.json), owner of rooms in 银禧花园. */
	private static final String RESIDENT = "13800000000";
	/** A seeded resident with no rooms: type 1 on the server, so home hides her calendar. */
	private static final String ZHAOMIN = "13800000801";
	/** The seeded property staff account: type 1, no rooms, so not certified anywhere. */
	private static final String STAFF = "yinxiwuye";

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	/** 1. The tabs switch; ToMe() (an uncertified user taps a service) lands on the Me tab (CalendarTest: "goto" 3). */
	@Test
	public void tabsSwitchAndLandOnMe() {
		Phone phone = inCommunity("银禧花园");
		assertTrue(phone.shows("联系物管"));
		phone.tap("tab_faxian");
		assertEquals("发现", ((TextView) phone.find("tv_top_title")).getText().toString());
		assertFalse(phone.shows("联系物管"));
		phone.tap("tab_home");
		assertTrue(phone.shows("联系物管"));
		assertNull(phone.find("mywebview"));

		// A logged-in user without a room here: a service that needs one sends him to the Me tab.
		phone.tap("通知");
		phone.tap("确定");
		logIn(phone, STAFF);
		assertFalse(checked(phone, "tab_me"));
		phone.tap("通知");
		phone.settle(1000);
		phone.top(MainActivity.class);
		assertTrue(phone.screen(), checked(phone, "tab_me"));
		assertFalse(phone.shows("联系物管"));
	}

	/** 2. Home shows the adverts, notices and service icons; adverts and icons lead where they should. */
	@Test
	public void homeAdvertsNoticesAndIcons() {
		Phone phone = inCommunity("银禧花园");
		String base = System.getProperty("api.url");
		// 10 icons: the first 7 and "more".
		for (String icon : new String[] { "通知", "报修", "预约", "联系物管", "送水", "外卖", "有优惠", "更多" }) {
			assertNotNull(icon + "\n" + phone.screen(), phone.find(icon));
		}
		assertNull(phone.find("邀请亲"));

		// The big advert links to a page of the server: it opens in AdActivity under its title.
		List<ImageView> big = adverts(phone.find("home_bottom_guanggao"));
		assertEquals(1, big.size());
		click(phone, big.get(0));
		AdActivity ad = phone.top(AdActivity.class);
		assertEquals("银禧花园夏日游园会", ((TextView) ad.findViewById(R.id.tv_top_title)).getText().toString());
		assertEquals(base + "/find/1", webOf(ad).getLastLoadedUrl());
		phone.back();
		phone.top(MainActivity.class);

		// The centre banner: one advert with a link, one without, which opens nothing.
		assertEquals(View.VISIBLE, phone.find("centerguanggao_lin").getVisibility());
		List<ImageView> centre = adverts(phone.find("centerguangao"));
		assertEquals(2, centre.size());
		for (ImageView v : centre) {
			AdvertModel model = (AdvertModel) v.getTag();
			click(phone, v);
			if (model.getAd_link().equals("")) {
				phone.top(MainActivity.class);
			} else {
				assertEquals(base + "/find/2", webOf(phone.top(AdActivity.class)).getLastLoadedUrl());
				phone.back();
			}
		}

		// Icons open their screens; those that need a certified user ask a new user to log in.
		assertEquals(View.GONE, phone.top().findViewById(R.id.calendar_rela).getVisibility());
		opens(phone, "外卖", "com.melverel.apps.NewHomeMakingActivity");
		opens(phone, "有优惠", "com.melverel.Seller.PreferentialActivity");
		opens(phone, "更多", "com.melverel.main.ShowServiceActivity");
		phone.tap("通知");
		assertTrue(phone.shows("此功能仅向认证用户开放，请先登录"));
		phone.tap("确定");
		logIn(phone, RESIDENT);

		// Logged in: the notices of this community run in the header.
		assertEquals(View.VISIBLE, phone.find("calendar_rela").getVisibility());
		String notice = noticeText(phone);
		assertTrue(notice, notice.contains("二次供水设备检修停水") || notice.contains("物业管理费缴费截止")
				|| notice.contains("夏日游园会") || notice.contains("游泳池开放预约") || notice.contains("社区义诊")
				|| notice.contains("消防演练") || notice.contains("第二季度物业费缴费提醒") || notice.contains("劳动节")
				|| notice.contains("六一亲子运动会"));
		opens(phone, "通知", "com.melverel.ReservationService.NoticeActivity");
		opens(phone, "报修", "com.melverel.ComplaintsAndRepair.ComplainRepairInfoActivity");
		opens(phone, "预约", "com.melverel.ReservationService.NewReservationServiceActivity");
		opens(phone, "送水", "com.melverel.water.WaterService");
		phone.tap("更多");
		assertEquals("com.melverel.main.ShowServiceActivity", phone.top().getClass().getName());
		opens(phone, "邀请亲", "com.melverel.me.InviteActivity");
		opens(phone, "缴费", "com.melverel.ReservationService.PropertyPaymentActivity");
	}

	/** 3. Discover shows its page, whose script opens FindInfoActivity (and no other page's script can). */
	@Test
	public void discoverOpensFindInfo() throws Exception {
		Phone phone = inCommunity("银禧花园");
		String base = System.getProperty("api.url");
		phone.tap("tab_faxian");
		WebView wb = (WebView) phone.find("mywebview");
		ShadowWebView web = shadowOf(wb);
		String page = web.getLastLoadedUrl();
		assertTrue(page, page.startsWith(base + "/1.0/find?"));
		String html = new String(download(page), StandardCharsets.UTF_8);
		Matcher m = Pattern.compile("jsObj\\.URL\\('([^']+)'\\)").matcher(html);
		assertTrue(html, m.find());
		String link = m.group(1);
		assertEquals(base + "/find/1", link);

		// A script of some other page reaches the bridge: nothing opens.
		web.getWebViewClient().onPageStarted(wb, "http://elsewhere.example/", null);
		phone.tap("夏日游园会");
		phone.top(MainActivity.class);

		// The discover page's own script (its link tapped) opens the article.
		web.getWebViewClient().onPageStarted(wb, page, null);
		phone.tap("夏日游园会");
		FindInfoActivity info = phone.top(FindInfoActivity.class);
		assertEquals(link, webOf(info).getLastLoadedUrl());
		assertTrue(new String(download(link), StandardCharsets.UTF_8).contains("夏日游园会"));
		phone.back();
		phone.top(MainActivity.class);
	}

	/** 4. The phone popup lists the community's numbers and dials the one tapped. */
	@Test
	public void phonePopupListsNumbers() {
		Phone phone = inCommunity("银禧花园");
		phone.tap("联系物管");
		phone.tap("确定");
		logIn(phone, RESIDENT);
		phone.tap("联系物管");
		phone.settle(1000);
		assertEquals("联系物管", ((TextView) phone.find("selle_name")).getText().toString());
		assertTrue(phone.screen(), phone.shows("020-38880001"));
		assertTrue(phone.shows("13800000009"));
		assertFalse(phone.shows("020-84440001"));
		View number = phone.find("020-38880001");
		number.performClick();
		Intent dial = shadowOf(Phone.app()).peekNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:020-38880001", dial.getData().toString());
		phone.settle(500);
		assertNull(phone.find("selle_name"));
	}

	/** 5. The version check offers a newer version when the server has one (立即更新 downloads it; 1.10 is newer than 1.9), and says nothing when not. */
	@Test
	public void versionCheck() {
		// The app is 1.0, as the server's newest: nothing is said.
		Phone phone = inCommunity("银禧花园");
		phone.settle(1000);
		assertFalse(phone.shows("立即更新"));
		assertFalse(phone.takeToasts().contains("已是最新版本"));

		// An older app, started again: the server's 1.0 is offered with its changes.
		PackageInfo info = shadowOf(Phone.app().getPackageManager()).getInternalMutablePackageInfo("com.melverel");
		info.versionName = "0.9";
		phone.restart();
		phone.settle(3000);
		phone.top(MainActivity.class);
		assertTrue(phone.screen(), phone.shows("立即更新"));
		assertTrue(phone.shows("Andriod1.0正式版本更新大全:"));
		assertTrue(phone.shows("小区选择与搜索"));
		// 立即更新 downloads it to the SD card and asks another app to install it
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		phone.tap("立即更新");
		phone.settle(3000);
		assertTrue(phone.screen(), phone.shows("== intent: android.intent.action.VIEW file:") && phone.shows("RFSmartlife.apk"));

		// 1.9 installed, 1.10 on the server: 1.10 is the newer one (numbers, not text) and is offered.
		info.versionName = "1.9";
		System.setProperty("server.version", "1.10");
		try {
			phone.restart();
			phone.settle(3000);
			phone.top(MainActivity.class);
			assertTrue(phone.screen(), phone.shows("立即更新") && phone.shows("Andriod1.10正式版本更新大全:"));
		} finally {
			System.clearProperty("server.version");
		}
	}

	/** 6. Switching the community from home reloads home for the new one. */
	@Test
	public void switchCommunityReloadsHome() {
		Phone phone = inCommunity("银禧花园");
		assertTrue(phone.shows("送水"));
		phone.tap("community_name");
		phone.settle(1000);
		pick(phone, "碧水湾");
		phone.top(MainActivity.class);
		assertEquals("碧水湾", ((TextView) phone.find("community_name")).getText().toString());
		for (String icon : new String[] { "通知", "报修", "联系物管", "缴费" }) {
			assertNotNull(icon + "\n" + phone.screen(), phone.find(icon));
		}
		assertNull(phone.find("送水"));
		assertNull(phone.find("更多"));
	}

	/** 7. A pull-down refresh of home keeps the calendar hidden from a user of type 1. */
	@Test
	public void refreshKeepsCalendarHiddenForTypeOne() {
		Phone phone = loggedIn(ZHAOMIN);
		phone.tap("首页");
		phone.settle(2000);
		View calendar = phone.top().findViewById(R.id.calendar_rela);
		assertEquals(View.GONE, calendar.getVisibility());
		phone.drag("home_scrollview", 0, 700);
		phone.settle(3000);
		assertEquals(phone.screen(), View.GONE, calendar.getVisibility());
	}

	// ------------------------------------------------------------------------------- helpers

	private static boolean checked(Phone phone, String tab) {
		return ((RadioButton) phone.top().findViewById(idOf(tab))).isChecked();
	}

	private static int idOf(String name) {
		return Phone.app().getResources().getIdentifier(name, "id", "com.melverel");
	}

	/** Taps the icon and expects the screen named, then goes back. */
	private static void opens(Phone phone, String icon, String activity) {
		Activity before = phone.top();
		phone.tap(icon);
		phone.settle(500);
		assertEquals(icon + "\n" + phone.screen(), activity, phone.top().getClass().getName());
		phone.back();
		assertEquals(before, phone.top());
	}

	/** The advert pictures under a view: ImageViews that carry their AdvertModel. */
	private static List<ImageView> adverts(View root) {
		List<ImageView> out = new ArrayList<ImageView>();
		if (root instanceof ImageView && root.getTag() instanceof AdvertModel) {
			out.add((ImageView) root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				out.addAll(adverts(((ViewGroup) root).getChildAt(i)));
			}
		}
		return out;
	}

	private static ShadowWebView webOf(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.mywebview));
	}

	private static String noticeText(Phone phone) {
		StringBuilder sb = new StringBuilder();
		ViewGroup ticker = (ViewGroup) phone.find("home_notice_tv");
		for (int i = 0; i < ticker.getChildCount(); i++) {
			sb.append(((TextView) ticker.getChildAt(i)).getText()).append('\n');
		}
		return sb.toString();
	}
}
