package com.melverel.start;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.brivono.citylist.CityListActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.melverel.common.LoginActivity;
import com.melverel.main.MainActivity;
import com.melverel.me.MyInfoActivity;
import com.renrelin.frame.pulltorefresh.PullToRefreshListView;
import com.renrelin.multi_image_selector.MultiImageSelectorActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The steps that the tests share, as a user takes them through the Phone: from the launcher into a
 * community, logging in through the Me tab, registering; and reading what the screen shows.
 */
public final class Steps {

	/** The seeded residents' password (stubs/server/seed.json). */
	private static final String PASSWORD = "123456";

	/** Toasts shown and not yet checked. */
	private static final List<String> toasts = new ArrayList<String>();

	private Steps() {
	}

	/** From the launcher as a new user: the city list, the community of that name, the main screen. */
	public static Phone inCommunity(String community) {
		Phone phone = Phone.start();
		phone.settle(2000);
		phone.top(CityListActivity.class);
		pick(phone, community);
		phone.top(MainActivity.class);
		toasts.clear();
		return phone;
	}

	/** Picks the community of that name on the city list. */
	public static void pick(Phone phone, String community) {
		phone.row(rowWith(phone, "lvCommunityProjectList", community), "lvCommunityProjectList");
		phone.settle(1000);
	}

	/** In 银禧花园, logged in through the Me tab: the main screen. */
	public static Phone loggedIn(String mobile) {
		Phone phone = inCommunity("银禧花园");
		logInFromMe(phone, mobile);
		return phone;
	}

	/** The Me tab's 我的资料 (after its 退出登录 when someone is logged in) asks to log in; 确定 opens the login screen. */
	public static void openLogin(Phone phone) {
		meTab(phone);
		phone.tap("myself");
		if (phone.top() instanceof MyInfoActivity) {
			phone.tap("退出登录");
			expectToast(phone, "退出成功");
			meTab(phone);
			phone.tap("myself");
		}
		assertDialog(phone, "还未登录,请先登录");
		phone.top(LoginActivity.class);
	}

	/** Logs in from the main screen through the Me tab (openLogin), and is back on the main screen. */
	public static void logInFromMe(Phone phone, String mobile) {
		logInFromMe(phone, mobile, PASSWORD);
	}

	public static void logInFromMe(Phone phone, String mobile, String password) {
		openLogin(phone);
		logIn(phone, mobile, password);
		phone.top(MainActivity.class);
	}

	/** On the login screen: a seeded resident logs in. */
	public static void logIn(Phone phone, String mobile) {
		logIn(phone, mobile, PASSWORD);
	}

	public static void logIn(Phone phone, String mobile, String password) {
		phone.top(LoginActivity.class);
		phone.type("et_login_name", mobile);
		phone.type("et_login_password", password);
		phone.tap("btn_login");
		phone.settle(1000);
		expectToast(phone, "登录成功");
	}

	/** A new account through the register screens (the code from the server's SMS stand-in); it ends logged in on the main screen. */
	public static void register(Phone phone, String mobile, String password) {
		openLogin(phone);
		phone.tap("注册新账号");
		phone.type("et_phone", mobile);
		phone.tap("获取短信验证码");
		phone.type("et_captcha", TestServer.smsCode(mobile));
		phone.tap("下一步");
		phone.type("et_password1", password);
		phone.type("et_password2", password);
		phone.tap("完成注册");
		phone.settle(2000);
		expectToast(phone, "登录成功");
		phone.top(MainActivity.class);
	}

	/** The Me tab, its one-time guide tapped away. */
	public static void meTab(Phone phone) {
		phone.top(MainActivity.class);
		phone.tap("tab_me");
		if (phone.find("我知道了") != null) {
			phone.tap("我知道了");
		}
	}

	/** Back on the main screen. */
	public static void toMain(Phone phone) {
		while (!(phone.top() instanceof MainActivity)) {
			phone.back();
		}
	}

	/** The add tile, 从相册中选择, the first n pictures of the phone, 完成. */
	public static void pickPictures(Phone phone, int n) {
		phone.tap("imageButton");
		phone.tap("从相册中选择");
		phone.settle(1000);
		phone.top(MultiImageSelectorActivity.class);
		for (int i = 0; i < n; i++) {
			phone.row(i, null);
		}
		phone.tap("完成(" + n + "/");
	}

	/** Scrolls the list until the row showing the text is on screen, then taps that text. */
	public static void tapRow(Phone phone, String listId, String text) {
		AdapterView<?> list = (AdapterView<?>) phone.find(listId);
		assertNotNull("no list " + listId + "\n" + phone.screen(), list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
				// A header or footer row cannot be selected: the row before it brings it on screen.
				int j = i;
				while (j > 0 && !((ListAdapter) list.getAdapter()).isEnabled(j)) {
					j--;
				}
				list.setSelection(j);
				phone.settle(300);
				phone.tap(text);
				return;
			}
		}
		throw new AssertionError("no row " + text + "\n" + phone.screen());
	}

	public static void click(Phone phone, View v) {
		assertNotNull(phone.screen(), v);
		v.performClick();
		phone.settle(1000);
	}

	// ------------------------------------------------------------------------------- reading

	public static String text(Phone phone, String id) {
		View v = phone.find(id);
		assertTrue("no " + id + "\n" + phone.screen(), v instanceof TextView);
		return ((TextView) v).getText().toString();
	}

	/** The list with this id name, or the list inside the pull-to-refresh view with this id name. */
	public static AdapterView<?> list(Phone phone, String id) {
		View v = phone.find(id);
		if (v instanceof PullToRefreshListView) {
			v = ((PullToRefreshListView) v).getRefreshableView();
		}
		assertTrue("no list " + id + "\n" + phone.screen(), v instanceof AdapterView);
		return (AdapterView<?>) v;
	}

	/** The first row of a list (its headers counted) that shows this text. */
	public static int rowWith(Phone phone, String list, String text) {
		AdapterView<?> av = list(phone, list);
		for (int i = 0; i < av.getAdapter().getCount(); i++) {
			if (texts(av.getAdapter().getView(i, null, av)).contains(text)) {
				return i;
			}
		}
		throw new AssertionError("no row " + text + "\n" + phone.screen());
	}

	/** The visible texts of a view, each as " text |". */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		Phone.collect(v, sb);
		return sb.toString();
	}

	/** A toast with this text was shown since the last check; later ones stay for the next check. */
	public static void expectToast(Phone phone, String text) {
		toasts.addAll(phone.takeToasts());
		int i = toasts.indexOf(text);
		assertTrue("toast " + text + " expected, shown: " + toasts + "\n" + phone.screen(), i >= 0);
		toasts.subList(0, i + 1).clear();
	}

	/** A dialog says this; 确定 closes it. */
	public static void assertDialog(Phone phone, String message) {
		assertTrue("dialog " + message + " expected\n" + phone.screen(), phone.shows(message));
		phone.tap("确定");
	}

	public static SharedPreferences prefs() {
		return Phone.app().getSharedPreferences("melverel", Context.MODE_PRIVATE);
	}

	/** The day offset days from today, as 2026-10-01. */
	public static String day(int offset) {
		Calendar c = Calendar.getInstance(Locale.CHINA);
		c.add(Calendar.DAY_OF_MONTH, offset);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/**
	 * A picture loaded into the view, not the placeholder (default_pic) that the app's image loader
	 * shows while loading and on a failure. Under native graphics only a real picture decodes.
	 */
	public static boolean showsPicture(ImageView image) {
		Drawable d = image.getDrawable();
		return d != null && d.getConstantState() != image.getResources().getDrawable(com.melverel.R.drawable.default_pic).getConstantState();
	}

	/** What the QR code shown in an image says. */
	public static String qrCode(ImageView image) {
		Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))))
					.getText();
		} catch (Exception e) {
			throw new AssertionError("no QR code: " + e);
		}
	}

	/** What the server serves at this address. */
	public static byte[] download(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(url, 200, c.getResponseCode());
		InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
