package com.melverel.me;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melverel.main.NewRoomSelecterActivity;
import com.melverel.start.Phone;
import com.melverel.start.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Locale;

import static com.melverel.start.Steps.assertDialog;
import static com.melverel.start.Steps.day;
import static com.melverel.start.Steps.expectToast;
import static com.melverel.start.Steps.list;
import static com.melverel.start.Steps.logInFromMe;
import static com.melverel.start.Steps.loggedIn;
import static com.melverel.start.Steps.meTab;
import static com.melverel.start.Steps.prefs;
import static com.melverel.start.Steps.register;
import static com.melverel.start.Steps.rowWith;
import static com.melverel.start.Steps.text;
import static com.melverel.start.Steps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Rooms and invites, each job run from the launcher as a new user would (银禧花园 picked from the
 * city list first): my rooms with the default room and certification, the room pickers, inviting
 * family and tenants, and the invited user accepting. Then the rules the jobs rest on.
 * The screens are opened from the Me tab: 我的房子, 邀请好友, 我的物业缴费; logging in from its 我的资料.
 * Every test uses its own people (seed.json) and mobile numbers: the server is shared by the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomsTest {

	/** The seeded owner of 银禧花园 1栋-101 and 2栋-1102. */
	private static final String OWNER = "13800000000";
	/** Seeded owner of 银禧花园 2栋-1101 and 碧水湾 A座-201, registered before the office listed her. */
	private static final String WANGFANG = "13800000601";
	/** Seeded owner of 银禧花园 1栋-102 and 碧水湾 A座-201. */
	private static final String CHENJING = "13800000602";

	@BeforeClass
	public static void server() {
		TestServer.console();
		TestServer.start();
	}

	// ------------------------------------------------------------------------------- the jobs

	/** 1. My rooms lists the rooms; the first visit certifies the user; another room becomes the default. */
	@Test
	public void myRoomsCertifyAndSetDefault() {
		Phone phone = loggedIn(WANGFANG);
		assertEquals("1", prefs().getString("type", ""));

		open(phone, "我的房子");
		phone.settle(1000);
		expectToast(phone, "认证成功,资料已更新");
		assertEquals("2", prefs().getString("type", ""));
		assertRow(phone, "list_view", 1, "【住宅】银禧花园-2栋-1101 | 默认 |");
		assertRow(phone, "list_view", 2, "【住宅】碧水湾-A座-201 |");

		swipeAndTap(phone, "list_view", 2, "设为默认");
		assertRow(phone, "list_view", 1, "【住宅】碧水湾-A座-201 | 默认 |");
		assertRow(phone, "list_view", 2, "【住宅】银禧花园-2栋-1101 |");
		assertEquals("2001", prefs().getString("room_id", ""));
		assertEquals("碧水湾", prefs().getString("community_name", ""));

		// the server keeps both: the next visit lists 碧水湾 first and has nothing more to certify
		phone.back();
		open(phone, "我的房子");
		assertRow(phone, "list_view", 1, "【住宅】碧水湾-A座-201 | 默认 |");
		assertFalse(phone.takeToasts().contains("认证成功,资料已更新"));
	}

	/** 2. The room picker of the invite screen switches the room that the invite is for. */
	@Test
	public void roomPickerSwitchesTheRoom() {
		Phone phone = loggedIn(OWNER);
		open(phone, "邀请好友");
		phone.tap("ibntAdd");
		phone.top(InviteAddActivity.class);
		assertEquals("银禧花园-1栋-101(张伟)", text(phone, "room_name"));

		phone.tap("change_room");
		phone.top(NewRoomSelecterActivity.class);
		assertEquals("切换房产", text(phone, "tv_top_title"));
		assertTrue(phone.screen(), phone.shows("list listview (2 rows)"));
		phone.row(1, "listview");

		phone.top(InviteAddActivity.class);
		assertEquals("银禧花园-2栋-1102(张伟)", text(phone, "room_name"));
		assertEquals("1102", prefs().getString("jiaofei_room_id", ""));
		sendInvite(phone, "孙丽", "13600006201");

		phone.row(rowWith(phone, "list_view", "13600006201"), "list_view");
		phone.top(InviteInfoActivity.class);
		assertEquals("银禧花园-2栋-1102", text(phone, "room_name"));
	}

	/** 3. Invite a family member by mobile; the invite shows in the list and its details; delete it. */
	@Test
	public void inviteFamilyShowDetailsAndDelete() {
		Phone phone = loggedIn(OWNER);
		open(phone, "邀请好友");
		phone.tap("ibntAdd");
		phone.top(InviteAddActivity.class);
		assertEquals("邀请亲", text(phone, "tv_top_title"));

		phone.type("tv_name", "周杰");
		phone.tap("btn_add");
		expectToast(phone, "请输入手机号码");
		phone.type("tv_phone", "1360000630");
		phone.tap("btn_add");
		expectToast(phone, "请输入正确的手机号码");
		phone.type("tv_phone", "13600006301");
		phone.tap("btn_add");
		expectToast(phone, "请先勾选“邀请亲”功能使用须知");
		phone.top(InviteAddActivity.class);
		sendInvite(phone, null, null);

		int row = rowWith(phone, "list_view", "13600006301");
		assertRow(phone, "list_view", row, "周杰 | 13600006301 | 待接受 |");
		phone.row(row, "list_view");
		phone.top(InviteInfoActivity.class);
		assertEquals("家人详情", text(phone, "tv_top_title"));
		assertEquals("周杰", text(phone, "etName"));
		assertEquals("13600006301", text(phone, "etMobile"));
		assertEquals("银禧花园-1栋-101", text(phone, "room_name"));
		assertNotNull("a waiting invite can be changed", phone.find("btnCommit"));
		phone.back();

		swipeAndTap(phone, "list_view", rowWith(phone, "list_view", "13600006301"), "删除");
		assertDialog(phone, "确定要删除邀请周杰的申请吗?");
		expectToast(phone, "删除成功");
		assertFalse(phone.screen(), phone.shows("13600006301"));
		// and the server forgot it too
		phone.back();
		open(phone, "邀请好友");
		assertFalse(phone.screen(), phone.shows("13600006301"));
	}

	/** 4. The invited user signs up, sees the invite, accepts it, and the room is then theirs. */
	@Test
	public void invitedUserAcceptsAndGetsTheRoom() throws Exception {
		String mobile = "13600006401";
		Phone phone = loggedIn(OWNER);
		open(phone, "邀请好友");
		phone.tap("ibntAdd");
		sendInvite(phone, "吴磊", mobile);
		phone.back();

		register(phone, mobile, "pass6401");
		open(phone, "我的房子");
		expectToast(phone, "暂无可认证的房间,如有需要请联系物管处更新房间资料,谢谢.");
		phone.tap("my_inivte_radio");
		assertTrue(phone.screen(), phone.shows("row 1: 张伟邀请你(吴磊) | 成为银禧花园-1栋-101的家人 |"));
		// the phone turns: the invites tab shows once, with no second list over it
		phone.rotate();
		String screen = phone.screen();
		assertEquals(screen, 1, screen.split("row 1: 张伟邀请你\\(吴磊\\)", -1).length - 1);
		phone.tap("接受");
		assertDialog(phone, "是否确定接受邀请？");
		expectToast(phone, "已接受邀请");
		assertTrue(phone.screen(), phone.shows(" | 已接受 |"));
		assertFalse(phone.screen(), phone.shows(" | 接受 |"));
		assertEquals("3", prefs().getString("type", ""));

		phone.back();
		open(phone, "我的房子");
		assertRow(phone, "list_view", 1, "【住宅】银禧花园-1栋-101 | 默认 |");
	}

	// ------------------------------------------------------------------------------- the rules

	/** A tenant's invite needs a period of more than a day, and shows under 租客 with its period. */
	@Test
	public void tenantInviteNeedsAPeriod() {
		Phone phone = loggedIn(OWNER);
		open(phone, "邀请好友");
		phone.tap("rbtnTenant");
		phone.tap("ibntAdd");
		phone.top(InviteAddActivity.class);
		String today = day(0);
		assertEquals(today, text(phone, "tvBeginDate"));
		assertEquals(today, text(phone, "tvEndDate"));
		phone.type("tv_name", "郑爽");
		phone.type("tv_phone", "13600006501");
		phone.tap("chkbox");
		phone.tap("btn_add");
		expectToast(phone, "亲，结束日期必须与开始日期相差一天以上！");

		phone.tap("tvEndDate");
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar end = Calendar.getInstance(Locale.CHINA);
		end.add(Calendar.DAY_OF_MONTH, 30);
		picker.getDatePicker().updateDate(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.settle(200);
		assertEquals(day(30), text(phone, "tvEndDate"));
		phone.tap("btn_add");
		expectToast(phone, "已成功发送邀请申请，请耐心等待对方认证");

		phone.top(InviteActivity.class);
		int row = rowWith(phone, "list_view", "13600006501");
		phone.row(row, "list_view");
		phone.top(InviteInfoActivity.class);
		assertEquals("租客详情", text(phone, "tv_top_title"));
		assertEquals(today, text(phone, "tvBeginDate"));
		assertEquals(day(30), text(phone, "tvEndDate"));
		phone.back();
		phone.tap("rbtnFamily");
		assertFalse(phone.screen(), phone.shows("13600006501"));
	}

	/** A waiting invite's name and remark can be changed in its details. */
	@Test
	public void changeAWaitingInvite() {
		Phone phone = loggedIn(OWNER);
		open(phone, "邀请好友");
		phone.tap("ibntAdd");
		sendInvite(phone, "冯刚", "13600006601");
		phone.row(rowWith(phone, "list_view", "13600006601"), "list_view");
		phone.top(InviteInfoActivity.class);
		phone.type("etName", "");
		phone.tap("btnCommit");
		expectToast(phone, "请输入邀请人姓名");
		phone.type("etName", "冯小刚");
		phone.type("etRemark", "弟弟");
		phone.tap("btnCommit");
		expectToast(phone, "修改邀请人成功");
		phone.top(InviteActivity.class);
		assertRow(phone, "list_view", rowWith(phone, "list_view", "13600006601"), "冯小刚 | 13600006601 | 待接受 |");

		phone.back();
		open(phone, "邀请好友");
		phone.row(rowWith(phone, "list_view", "13600006601"), "list_view");
		assertEquals("冯小刚", text(phone, "etName"));
		assertEquals("弟弟", text(phone, "etRemark"));
	}

	/**
	 * The server refuses inviting oneself and inviting twice; the invitee declines one invite and
	 * accepts another, can't invite (not an owner), can't be invited again to a room they live in;
	 * the owner ends the relation, and the room is gone from the invitee's rooms.
	 */
	@Test
	public void declineAcceptAndEndTheRelation() throws Exception {
		String mobile = "13600006701";
		Phone phone = loggedIn(OWNER);
		open(phone, "邀请好友");
		phone.tap("ibntAdd");
		phone.type("tv_name", "自己");
		phone.type("tv_phone", OWNER);
		phone.tap("chkbox");
		phone.tap("btn_add");
		expectToast(phone, "不能邀请自己");
		sendInvite(phone, "钱进", mobile);
		phone.tap("ibntAdd");
		phone.type("tv_name", "钱进");
		phone.type("tv_phone", mobile);
		phone.tap("chkbox");
		phone.tap("btn_add");
		expectToast(phone, "已邀请过该用户,请等待对方确认");
		phone.tap("change_room");
		phone.row(1, "listview");
		sendInvite(phone, null, null);
		phone.back();

		register(phone, mobile, "pass6701");
		open(phone, "我的房子");
		phone.tap("my_inivte_radio");
		assertTrue(phone.screen(), phone.shows("row 1: 张伟邀请你(钱进) | 成为银禧花园-2栋-1102的家人 |"));
		assertTrue(phone.screen(), phone.shows("row 2: 张伟邀请你(钱进) | 成为银禧花园-1栋-101的家人 |"));
		tapInRow(phone, "room_listview", 1, "拒绝");
		expectToast(phone, "已拒绝邀请");
		tapInRow(phone, "room_listview", 2, "接受");
		assertDialog(phone, "是否确定接受邀请？");
		expectToast(phone, "已接受邀请");
		assertTrue(phone.screen(), phone.shows("row 1: 张伟邀请你(钱进) | 成为银禧花园-2栋-1102的家人 |"));
		assertTrue(phone.screen(), phone.shows("已拒绝"));
		phone.back();

		// family can't invite: the Me tab offers no 邀请好友
		phone.tap("tab_me");
		assertNull(phone.screen(), phone.find("邀请好友"));

		logInFromMe(phone, OWNER);
		open(phone, "邀请好友");
		assertRow(phone, "list_view", rowWith(phone, "list_view", "已拒绝"), "钱进 | " + mobile + " | 已拒绝 |");
		phone.tap("ibntAdd");
		phone.type("tv_name", "钱进");
		phone.type("tv_phone", mobile);
		phone.tap("chkbox");
		phone.tap("btn_add");
		assertTrue(phone.screen(), phone.shows("该用户已是此房间的住户,无需再邀请"));
		phone.tap("确定");
		phone.top(InviteActivity.class);

		int accepted = rowWith(phone, "list_view", "已接受");
		assertRow(phone, "list_view", accepted, "钱进 | " + mobile + " | 已接受 |");
		swipeAndTap(phone, "list_view", accepted, "解除");
		assertDialog(phone, "确定要解除与钱进的家人关系吗?解除后,此人再也无法使用相应的物管功能.");
		expectToast(phone, "解除成功");
		assertRow(phone, "list_view", accepted, "钱进 | " + mobile + " | 已解除关系 |");
		phone.back();

		logInFromMe(phone, mobile, "pass6701");
		open(phone, "我的房子");
		expectToast(phone, "暂无可认证的房间,如有需要请联系物管处更新房间资料,谢谢.");
	}

	/**
	 * The picker of a screen that works in the current community (我的缴费) lists only its rooms; the
	 * invite screen's picker lists all of the owner's rooms and switches to the one picked.
	 */
	@Test
	public void pickersListTheRoomsTheScreenAsksFor() {
		Phone phone = loggedIn(CHENJING);
		open(phone, "我的物业缴费");
		phone.settle(1000);
		assertEquals("银禧花园-1栋-102(陈静)", text(phone, "room_name"));
		phone.tap("change_room");
		phone.top(NewRoomSelecterActivity.class);
		assertTrue(phone.screen(), phone.shows("list listview (1 rows)"));
		phone.back();
		phone.back();

		open(phone, "邀请好友");
		phone.tap("ibntAdd");
		phone.tap("change_room");
		assertTrue(phone.screen(), phone.shows("list listview (2 rows)"));
		phone.row(rowWith(phone, "listview", "碧水湾"), "listview");
		assertEquals("碧水湾-A座-201(陈静)", text(phone, "room_name"));
		assertEquals("2001", prefs().getString("jiaofei_room_id", ""));
	}

	// ------------------------------------------------------------------------------- steps

	/** A row of the Me tab (我的房子, 邀请好友, 我的物业缴费...), its one-time guide tapped away first. */
	private static void open(Phone phone, String row) {
		meTab(phone);
		phone.tap(row);
		phone.settle(500);
	}

	/** On the invite form: name and mobile (when given), the terms ticked, sent; back on the list. */
	private static void sendInvite(Phone phone, String name, String mobile) {
		phone.top(InviteAddActivity.class);
		if (name != null) {
			phone.type("tv_name", name);
			phone.type("tv_phone", mobile);
		}
		TextView box = (TextView) phone.find("chkbox");
		if (!((android.widget.CheckBox) box).isChecked()) {
			phone.tap("chkbox");
		}
		phone.tap("btn_add");
		phone.settle(1000);
		expectToast(phone, "已成功发送邀请申请，请耐心等待对方认证");
		phone.top(InviteActivity.class);
	}

	/** Swipes a row of a swipe list to the left, as a finger would, and taps a button of its menu. */
	private static void swipeAndTap(Phone phone, String listId, int position, String button) {
		ListView list = (ListView) phone.find(listId);
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		assertNotNull("row " + position + " not on screen\n" + phone.screen(), row);
		phone.drag(row, -200, 0);
		View b = withText(row, button);
		assertNotNull("no " + button + " in row " + position + "\n" + phone.screen(), b);
		phone.tap(b);
	}

	/** Taps the view with this text in one row of a list. */
	private static void tapInRow(Phone phone, String listId, int position, String text) {
		AdapterView<?> list = list(phone, listId);
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		assertNotNull("row " + position + " not on screen\n" + phone.screen(), row);
		View v = withText(row, text);
		assertNotNull("no " + text + " in row " + position + "\n" + phone.screen(), v);
		v.performClick();
		phone.settle(1000);
	}

	// ------------------------------------------------------------------------------- reading

	/** Row n of a list (its headers counted) reads exactly these texts, each followed by " |". */
	private static void assertRow(Phone phone, String list, int n, String texts) {
		AdapterView<?> av = list(phone, list);
		assertTrue("no row " + n + "\n" + phone.screen(), n < av.getAdapter().getCount());
		String row = texts(av.getAdapter().getView(n, null, av)).replace(" | 设为默认 |", " |")
				.replace(" | 删除 |", " |").replace(" | 解除 |", " |");
		assertEquals(phone.screen(), " " + texts, row);
	}

	private static View withText(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = withText(g.getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	// ------------------------------------------------------------------------------- the SMS codes

}
