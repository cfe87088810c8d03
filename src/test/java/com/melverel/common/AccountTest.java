package com.melverel.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.jpush.android.api.JPushInterface;

import com.melverel.R;
import com.melverel.ReservationService.NoticeInfoActivity;
import com.melverel.main.MainActivity;
import com.melverel.me.MyInfoActivity;
import com.melverel.me.TopicAndNoticeActivity;
import com.melverel.start.Phone;
import com.melverel.start.PushService;
import com.melverel.start.TestServer;
import com.renrelin.frame.utils.FileUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static com.melverel.start.Steps.assertDialog;
import static com.melverel.start.Steps.download;
import static com.melverel.start.Steps.expectToast;
import static com.melverel.start.Steps.inCommunity;
import static com.melverel.start.Steps.meTab;
import static com.melverel.start.Steps.openLogin;
import static com.melverel.start.Steps.prefs;
import static com.melverel.start.Steps.register;
import static com.melverel.start.Steps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account jobs of the app, each run from the launcher as a new user would (a community picked
 * first): register with an SMS code, log in and out, reset a password, the Me tab with the profile,
 * the settings, and push messages. The SMS codes are read from the server's console, where its SMS
 * stand-in prints them. Every test uses its own mobile numbers: the server is shared by the JVM.
 */
@RunWith(RobolectricTestRunner.class)
// Text laid out as on a phone, so a finger finds the links in the register screen's terms.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

	/** The seeded resident (stubs/server/seed.json). */
	private static final String RESIDENT = "13800000000";
	private static final String RESIDENT_PASSWORD = "123456";

	/** The settings screen, named (not linked) so that this test compiles while the screen is left out of the build. */
	private static final String SETTINGS = "com.melverel.me.SettingfActivity";

	@BeforeClass
	public static void server() {
		TestServer.console();
		TestServer.start();
	}

	// ------------------------------------------------------------------------------- the jobs

	/** 1. Register: a code by SMS, a wrong one refused by the server, none at all asked for by the screen, the terms. */
	@Test
	public void registerWithSmsCode() throws Exception {
		String mobile = "13700005101";
		Phone phone = inCommunity("银禧花园");
		openLogin(phone);
		phone.tap("注册新账号");
		phone.top(RegisterActivity.class);

		phone.tap("获取短信验证码");
		assertDialog(phone, "请输入手机号");
		phone.type("et_phone", mobile);
		phone.tap("获取短信验证码");
		expectToast(phone, "验证码已经发送");
		String code = TestServer.smsCode(mobile);

		phone.tap("下一步");
		assertDialog(phone, "请输入验证码");
		phone.type("et_captcha", wrong(code));
		phone.tap("下一步");
		expectToast(phone, "验证码错误");
		assertNull("a wrong code must not pass", phone.find("btn_complete_register"));
		phone.type("et_captcha", code);
		phone.tap("下一步");
		assertNotNull(phone.screen(), phone.find("btn_complete_register"));

		// the terms: 服务协议 and 隐私条款 open the clauses from the server
		phone.tap("服务协议");
		RegisterAtentionActivity terms = phone.top(RegisterAtentionActivity.class);
		assertEquals("服务协议", ((TextView) phone.find("tv_top_title")).getText().toString());
		assertTrue(loadedHtml(terms).contains("<h3>服务协议</h3>"));
		phone.back();
		phone.tap("隐私条款");
		assertTrue(loadedHtml(phone.top(RegisterAtentionActivity.class)).contains("<h3>隐私条款</h3>"));
		phone.back();
		phone.top(RegisterActivity.class);

		phone.type("et_password1", "abc123");
		phone.type("et_password2", "abc124");
		phone.tap("完成注册");
		assertDialog(phone, "两次密码不匹配");
		phone.type("et_password2", "abc123");
		phone.tap("完成注册");
		phone.settle(2000);
		// 注册成功, then the login screen logs the new account in (ToastUtils shows both in one toast)
		expectToast(phone, "登录成功");
		phone.top(MainActivity.class);
		assertEquals("1", prefs().getString("isLogin", ""));
		assertEquals(mobile, prefs().getString("mobile", ""));
	}

	/** 2. Log in: the new account and the seeded resident; a wrong password refused, an empty one asked for; log out from the profile. */
	@Test
	public void logInAndOut() throws Exception {
		String mobile = "13700005201";
		Phone phone = inCommunity("银禧花园");
		register(phone, mobile, "pass2201");
		logOutFromProfile(phone);

		openLogin(phone);
		phone.type("et_login_name", mobile);
		phone.type("et_login_password", "pass2209");
		phone.tap("btn_login");
		expectToast(phone, "密码错误");
		phone.top(LoginActivity.class);
		phone.type("et_login_password", "");
		phone.tap("btn_login");
		expectToast(phone, "请填写密码");
		phone.type("et_login_password", "pass2201");
		phone.tap("btn_login");
		expectToast(phone, "登录成功");
		phone.top(MainActivity.class);
		assertEquals(mobile, prefs().getString("mobile", ""));
		// push follows the user: on while logged in, stopped once logged out
		phone.settle(2000);
		assertFalse(JPushInterface.isPushStopped(Phone.app()));
		logOutFromProfile(phone);
		assertTrue(JPushInterface.isPushStopped(Phone.app()));

		openLogin(phone);
		phone.type("et_login_name", RESIDENT);
		phone.type("et_login_password", RESIDENT_PASSWORD);
		phone.tap("btn_login");
		expectToast(phone, "登录成功");
		meTab(phone);
		assertEquals("老张", text(phone, "user_name"));
		assertEquals("认证用户", text(phone, "user_identify"));
		logOutFromProfile(phone);
		assertFalse(prefs().contains("isLogin"));
		phone.tap("myself");
		assertDialog(phone, "还未登录,请先登录");
	}

	/** 3. Reset a forgotten password with an SMS code, then log in with the new one. */
	@Test
	public void resetForgottenPassword() throws Exception {
		String mobile = "13700005301";
		Phone phone = inCommunity("银禧花园");
		register(phone, mobile, "old33011");
		logOutFromProfile(phone);

		openLogin(phone);
		phone.tap("忘记密码？");
		phone.top(ForgotPwdActivity.class);
		assertEquals("找回密码", text(phone, "tv_top_title"));
		phone.type("et_phone", mobile);
		phone.tap("获取验证码");
		expectToast(phone, "验证码已经发送");
		phone.type("et_captcha", TestServer.smsCode(mobile));
		phone.type("et_password1", "new33022");
		phone.type("et_password2", "new33022");
		phone.tap("btn_submit");
		expectToast(phone, "密码修改成功");
		phone.top(LoginActivity.class);

		phone.type("et_login_name", mobile);
		phone.type("et_login_password", "old33011");
		phone.tap("btn_login");
		expectToast(phone, "密码错误");
		phone.type("et_login_password", "new33022");
		phone.tap("btn_login");
		expectToast(phone, "登录成功");
		phone.top(MainActivity.class);
	}

	/** 4. The Me tab shows the user; the profile edits nickname and signature, refuses a bad e-mail, changes the portrait. */
	@Test
	public void meTabAndProfile() throws Exception {
		String mobile = "13700005401";
		Phone phone = inCommunity("银禧花园");
		register(phone, mobile, "pass4401");
		meTab(phone);
		assertEquals("未填写", text(phone, "user_name"));
		assertEquals("这货很懒、签名都没留下", text(phone, "user_qianming"));

		phone.tap("myself");
		phone.top(MyInfoActivity.class);
		phone.type("et_name", "王小明");
		phone.type("et_nickname", "小明");
		phone.type("et_info", "今天也要开心");
		phone.type("et_email", "xiaoming#example.com");
		phone.tap("保存");
		expectToast(phone, "邮箱格式不正确");
		phone.type("et_email", "xiaoming@example.com");
		phone.tap("保存");
		expectToast(phone, "个人信息修改成功");

		// the portrait: from the gallery, cropped, uploaded, served back
		phone.tap("rlayout_image");
		// the phone's gallery answers with its first picture, its crop app with it at 134x134
		phone.tap("从相册中选择");
		phone.settle(2000);
		phone.top(MyInfoActivity.class);
		expectToast(phone, "更新头像成功");
		String portrait = prefs().getString("portraitUrl", "");
		assertTrue(portrait, portrait.startsWith("http"));
		assertTrue("the server serves the new portrait", download(portrait).length > 0);

		phone.back();
		phone.top(MainActivity.class);
		assertEquals("小明", text(phone, "user_name"));
		assertEquals("今天也要开心", text(phone, "user_qianming"));

		// the server kept it: started again, the Me tab reads it back
		prefs().edit().putString("nickname", "").putString("signature", "").commit();
		phone.restart();
		phone.settle(3000);
		meTab(phone);
		assertEquals("小明", text(phone, "user_name"));
		assertEquals("今天也要开心", text(phone, "user_qianming"));
	}

	/** 5. Settings: push off and on (the server keeps it), the picture cache cleared. */
	@Test
	public void settingsPushAndCache() throws Exception {
		String mobile = "13700005501";
		Phone phone = inCommunity("银禧花园");
		register(phone, mobile, "pass5501");
		// a picture the app keeps, as the camera leaves one
		File cached = new File(FileUtils.getAppImageFilePath(Phone.app()), "pic-cached.png");
		cached.getParentFile().mkdirs();
		writePicture(cached, 200, 200, Color.RED);

		meTab(phone);
		phone.tap("设置");
		assertTop(phone, SETTINGS);
		assertTrue("push starts on", toggle(phone).isChecked());
		phone.tap("toggleButton");
		assertFalse(toggle(phone).isChecked());
		phone.back();
		phone.tap("设置");
		assertFalse("the server kept push off", toggle(phone).isChecked());
		phone.tap("toggleButton");
		phone.back();
		phone.tap("设置");
		assertTrue("the server kept push on", toggle(phone).isChecked());

		assertFalse(text(phone, "tv_catch"), text(phone, "tv_catch").equals("0B"));
		phone.tap("tv_catch");
		assertTrue(phone.screen(), phone.shows("是否清除图片缓存？"));
		phone.tap("确定");
		phone.settle(1000);
		assertEquals("0B", text(phone, "tv_catch"));
		assertFalse(cached.exists());
		phone.tap("tv_catch");
		assertTrue(phone.screen(), phone.shows("无图片缓存."));
	}

	/** 6. Push messages through MyReceiver: a complaint reply is kept and counted, a tapped notification opens its screen. */
	@Test
	public void pushMessagesOpenTheirScreens() throws Exception {
		String mobile = "13700005601";
		Phone phone = inCommunity("银禧花园");
		register(phone, mobile, "pass6601");

		PushService.push(Phone.app(), "complaint", "77");
		phone.settle(500);
		// the Me tab counts the kept complaint replies when it shows again
		meTab(phone);
		phone.tap("myself");
		phone.back();
		assertEquals("1", text(phone, "tvRedNum"));

		PushService.push(Phone.app(), "topic", "");
		PushService.open(Phone.app());
		phone.settle(1000);
		TopicAndNoticeActivity topics = phone.top(TopicAndNoticeActivity.class);
		assertEquals(2, topics.getIntent().getIntExtra("state", 0));
		phone.back();

		PushService.push(Phone.app(), "notice", "1");
		PushService.open(Phone.app());
		phone.settle(1000);
		NoticeInfoActivity shown = phone.top(NoticeInfoActivity.class);
		assertEquals("1", shown.getIntent().getStringExtra("id"));
		assertEquals("通知", shown.getIntent().getStringExtra("state"));
		assertFalse("the notice is shown", text(phone, "tv_title_text").equals(""));
	}

	// ------------------------------------------------------------------------------- steps

	/** The Me tab, 我的资料, 退出登录: back on the main screen, logged out. */
	private void logOutFromProfile(Phone phone) {
		meTab(phone);
		phone.tap("myself");
		phone.top(MyInfoActivity.class);
		phone.tap("退出登录");
		phone.settle(1000);
		expectToast(phone, "退出成功");
		phone.top(MainActivity.class);
	}

	// ------------------------------------------------------------------------------- reading

	private static ToggleButton toggle(Phone phone) {
		return (ToggleButton) assertTop(phone, SETTINGS).findViewById(R.id.toggleButton);
	}

	private static Activity assertTop(Phone phone, String activity) {
		Activity top = phone.top();
		assertEquals(phone.screen(), activity, top == null ? null : top.getClass().getName());
		return top;
	}

	private static String loadedHtml(Activity a) {
		WebView web = (WebView) a.findViewById(R.id.content);
		assertNotNull("the clause was not loaded", shadowOf(web).getLastLoadDataWithBaseURL());
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}

	private static void writePicture(File file, int w, int h, int color) throws Exception {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		OutputStream out = new FileOutputStream(file);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	// ------------------------------------------------------------------------------- the SMS codes

	/** A code other than the right one. */
	private static String wrong(String code) {
		char last = code.charAt(code.length() - 1);
		return code.substring(0, code.length() - 1) + (last == '9' ? '0' : (char) (last + 1));
	}

}
