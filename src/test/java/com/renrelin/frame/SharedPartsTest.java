package com.renrelin.frame;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import com.melverel.address.model.CityModel;
import com.melverel.common.LoginActivity;
import com.melverel.main.MainActivity;
import com.melverel.start.Phone;
import com.melverel.start.Steps;
import com.melverel.start.TestServer;
import com.melverel.ui.entity.CommunityProject;
import com.melverel.ui.entity.CommunityTopic;
import com.melverel.ui.entity.User;
import com.melverel.util.MatcherUtil;
import com.melverel.util.ParseJsonModelTask;
import com.lidroid.xutils.DbUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static com.melverel.start.Steps.inCommunity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The shared parts that the list and account screens rest on: ParseJsonModelTask reading the
 * server's answers, and DbUtils keeping the remembered login across a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedPartsTest {

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	// ---------------------------------------------------------------------- ParseJsonModelTask

	@Test
	public void parseJsonModelTaskReadsListsObjectsAndRefusesErrors() {
		// The city list (CityListActivity): "list" rows as models, in order; the total from "result".
		String cities = "{\"result\":{\"resultCode\":\"0\",\"resultMessage\":\"获取成功\",\"totalSize\":\"2\"},"
				+ "\"list\":[{\"id\":\"1\",\"cityname\":\"广州\",\"pinyin\":\"guangzhou\"},{\"id\":\"2\",\"cityname\":\"深圳\"}]}";
		ParseJsonModelTask task = new ParseJsonModelTask(CityModel.class, 1);
		@SuppressWarnings("unchecked")
		List<CityModel> list = (List<CityModel>) task.parseStringValue(cities);
		assertEquals(2, list.size());
		assertEquals("1", list.get(0).getId());
		assertEquals("深圳", list.get(1).getCityname());
		assertEquals(2, task.getTotle(cities));

		// A search with no match (SearchActivity shows its empty view): an empty list, not null; code 1 is success too.
		@SuppressWarnings("unchecked")
		List<CommunityProject> none = (List<CommunityProject>) new ParseJsonModelTask(CommunityProject.class, 1)
				.parseStringValue("{\"result\":{\"resultCode\":\"1\",\"totalSize\":\"0\"},\"list\":[]}");
		assertNotNull(none);
		assertEquals(0, none.size());

		// One topic with its comments (NewOwnerCommentDetailActivity, NewNeighborFragment): "obj" as one model.
		String topic = "{\"result\":{\"resultCode\":\"0\",\"totalSize\":\"2\"},\"obj\":{\"id\":\"7\",\"ownertopicontent\":\"借梯子\","
				+ "\"praiseNum\":3,\"commentLists\":[{\"comment_id\":\"1\",\"userPublishContent\":\"有\"},{\"comment_id\":\"2\"}]}}";
		ParseJsonModelTask one = new ParseJsonModelTask(CommunityTopic.class, 2);
		CommunityTopic t = (CommunityTopic) one.parseStringValue(topic);
		assertEquals("7", t.getId());
		assertEquals("3", t.getPraiseNum());
		assertEquals(2, t.getCommentLists().size());
		assertEquals("有", t.getCommentLists().get(0).getUserPublishContent());
		assertEquals(2, one.getTotle(topic));

		// Errors the screens treat as "nothing loaded" (null): a failure code, no totalSize, no
		// "obj" where one is expected, a body that is not JSON, nothing at all.
		assertNull(new ParseJsonModelTask(CityModel.class, 1)
				.parseStringValue("{\"result\":{\"resultCode\":\"3\",\"resultMessage\":\"参数错误\",\"totalSize\":\"0\"},\"list\":[]}"));
		assertNull(new ParseJsonModelTask(CityModel.class, 1)
				.parseStringValue("{\"result\":{\"resultCode\":\"0\"},\"list\":[{\"id\":\"1\"}]}"));
		assertNull(new ParseJsonModelTask(CommunityTopic.class, 2)
				.parseStringValue("{\"result\":{\"resultCode\":\"0\",\"totalSize\":\"0\"}}"));
		assertNull(new ParseJsonModelTask(CityModel.class, 1).parseStringValue("<html>502</html>"));
		assertNull(new ParseJsonModelTask(CityModel.class, 1).parseStringValue(""));
		assertEquals(-1, new ParseJsonModelTask(CityModel.class, 1).getTotle(""));
	}

	// -------------------------------------------------------------------------------- DbUtils

	/**
	 * LoginActivity keeps the logged-in user in DbUtils (found by userId, saved or updated); after a
	 * restart of the app (FlashScreenActivity's quick path, which keeps the database) and a logout, the
	 * login screen fills in the remembered password and logs in with it. Unticking 记住密码 forgets it.
	 */
	@Test
	public void rememberedLoginSurvivesRestartUntilUnticked() {
		Phone phone = inCommunity("银禧花园");

		LoginActivity login = openLogin(phone);
		phone.type("et_login_name", "13800000000");
		phone.type("et_login_password", "123456");
		CheckBox remember = (CheckBox) login.findViewById(com.melverel.R.id.chkbox);
		if (!remember.isChecked()) {
			phone.tap("chkbox");
		}
		phone.tap("btn_login");
		phone.settle(1000);
		assertTrue(phone.takeToasts().toString(), phone.top() instanceof MainActivity);

		phone.restart();
		phone.settle(3000);
		phone.top(MainActivity.class);
		login = openLogin(phone);
		assertEquals("13800000000", text(login, com.melverel.R.id.et_login_name));
		assertEquals(MatcherUtil.getMD5("123456"), text(login, com.melverel.R.id.et_login_password));
		assertTrue(((CheckBox) login.findViewById(com.melverel.R.id.chkbox)).isChecked());
		List<User> users = dbUsers(login);
		assertEquals(1, users.size());
		assertEquals("1", users.get(0).getChkbox());

		// Logging in again with the filled-in (already hashed) password works; unticked, the row is updated.
		phone.tap("chkbox");
		phone.tap("btn_login");
		phone.settle(1000);
		assertTrue(phone.takeToasts().toString(), phone.top() instanceof MainActivity);
		phone.restart();
		phone.settle(3000);
		login = openLogin(phone);
		assertEquals("13800000000", text(login, com.melverel.R.id.et_login_name));
		assertEquals("", text(login, com.melverel.R.id.et_login_password));
		assertFalse(((CheckBox) login.findViewById(com.melverel.R.id.chkbox)).isChecked());
		users = dbUsers(login);
		assertEquals(1, users.size());
		assertEquals(Arrays.asList("0", ""), Arrays.asList(users.get(0).getChkbox(), users.get(0).getPassWord()));
	}

	/** The login screen as a user reaches it: the Me tab's 我的资料 (logging out first when logged in). */
	private static LoginActivity openLogin(Phone phone) {
		Steps.openLogin(phone);
		return phone.top(LoginActivity.class);
	}

	private static List<User> dbUsers(Activity a) {
		try {
			return DbUtils.create(a).findAll(User.class);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}
}
