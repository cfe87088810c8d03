package com.renrelin.frame;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brivono.citylist.CityListActivity;
import com.melverel.address.model.CityModel;
import com.melverel.common.LoginActivity;
import com.melverel.main.MainActivity;
import com.melverel.start.Phone;
import com.melverel.start.TestServer;
import com.melverel.ui.entity.CommunityProject;
import com.melverel.ui.entity.CommunityTopic;
import com.melverel.ui.entity.User;
import com.melverel.util.MatcherUtil;
import com.melverel.util.ParseJsonModelTask;
import com.lidroid.xutils.DbUtils;
import com.renrelin.frame.adapters.CommonAdapter;
import com.renrelin.frame.adapters.CommonListAdapter;
import com.renrelin.frame.components.RefreshListView;
import com.renrelin.frame.pulltorefresh.PullToRefreshBase;
import com.renrelin.frame.pulltorefresh.PullToRefreshListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shared parts that the list and account screens rest on: pulling a PullToRefreshListView or a
 * RefreshListView to reload the first page or load the next one, ParseJsonModelTask reading the
 * server's answers, and DbUtils keeping the remembered login across a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedPartsTest {

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	// ------------------------------------------------------------------ PullToRefreshListView

	/**
	 * A list screen as NoticeActivity, BiaodanFragment and the coupon lists page it: 10 rows a page,
	 * pull-down (and setRefreshing) asks for page 1, pull-up for the next page, and pull-up stays on
	 * (Mode.BOTH) only while fewer rows are shown than the server's total; a failed request puts
	 * the page number back to the last page loaded. The "server" answers on the main thread a
	 * moment later, as HttpUtils does.
	 */
	private static class PagedList implements PullToRefreshBase.OnRefreshListener2<ListView> {
		final PullToRefreshListView list;
		final List<String> rows = new ArrayList<String>();
		final List<Integer> requested = new ArrayList<Integer>();
		final CommonListAdapter adapter;
		final int total;
		int pageIndex = 1;
		int currpageno = 1;
		boolean failNext;

		PagedList(Activity a, int total) {
			this.total = total;
			list = new PullToRefreshListView(a);
			a.setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			adapter = new CommonListAdapter() {
				@Override
				public View bindView(int position, View convertView, ViewGroup parent) {
					TextView tv = convertView == null ? new TextView(parent.getContext()) : (TextView) convertView;
					tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 60));
					tv.setText((String) list.get(position));
					return tv;
				}
			};
			adapter.changeDatas(rows);
			list.getRefreshableView().setAdapter(adapter);
			list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			list.setOnRefreshListener(this);
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			pageIndex = 1;
			load();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			pageIndex++;
			load();
		}

		private void load() {
			requested.add(pageIndex);
			final int page = pageIndex;
			final boolean fail = failNext;
			failNext = false;
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					list.onRefreshComplete();
					if (fail) {
						pageIndex = currpageno;
						return;
					}
					currpageno = page;
					if (page == 1) {
						rows.clear();
					}
					for (int i = (page - 1) * 10; i < Math.min(page * 10, total); i++) {
						rows.add("通知" + (i + 1));
					}
					adapter.notifyDataSetChanged();
					list.setMode(rows.size() < total ? PullToRefreshBase.Mode.BOTH : PullToRefreshBase.Mode.PULL_FROM_START);
				}
			}, 200);
		}

		void toBottom() {
			ListView lv = list.getRefreshableView();
			lv.setSelection(lv.getCount() - 1);
			idle(300);
		}

		void toTop() {
			list.getRefreshableView().setSelection(0);
			idle(300);
		}
	}

	@Test
	public void pullToRefreshListReloadsFirstPageAndLoadsNextPagesUntilTheTotal() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		PagedList screen = new PagedList(a, 25);

		// Opening: setRefreshing (after the listener is set) loads page 1 once the screen's code has run.
		screen.list.setRefreshing();
		assertEquals("[]", screen.requested.toString());
		assertTrue(screen.list.isRefreshing());
		idle(500);
		assertEquals("[1]", screen.requested.toString());
		assertEquals(10, screen.rows.size());
		assertFalse(screen.list.isRefreshing());
		assertEquals(PullToRefreshBase.Mode.BOTH, screen.list.getMode());

		// Pulling up away from the bottom scrolls the list; only at the bottom does it ask for the next page.
		drag(screen.list, 300, 100);
		idle(500);
		assertEquals("[1]", screen.requested.toString());
		screen.failNext = true;
		screen.toBottom();
		drag(screen.list, 300, 50);
		idle(500);
		assertEquals("[1, 2]", screen.requested.toString());
		assertEquals(10, screen.rows.size());

		// After that failed pull-up, a refresh started by the screen's code (back from a detail
		// screen, a reply, another category) reloads page 1, not the page after the last one.
		screen.list.setRefreshing();
		idle(500);
		assertEquals("[1, 2, 1]", screen.requested.toString());
		assertEquals(10, screen.rows.size());

		screen.toBottom();
		drag(screen.list, 300, 50);
		assertTrue(screen.list.isRefreshing());
		// While that page loads, neither another pull nor setRefreshing asks again.
		drag(screen.list, 300, 50);
		screen.list.setRefreshing();
		idle(500);
		assertEquals("[1, 2, 1, 2]", screen.requested.toString());
		assertEquals(20, screen.rows.size());
		assertEquals("通知20", screen.rows.get(19));

		// Pulling up until all 25 rows are shown turns pull-up off; a further pull-up asks for nothing.
		screen.toBottom();
		drag(screen.list, 300, 50);
		idle(500);
		assertEquals("[1, 2, 1, 2, 3]", screen.requested.toString());
		assertEquals(25, screen.rows.size());
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, screen.list.getMode());
		screen.toBottom();
		drag(screen.list, 300, 50);
		idle(500);
		assertEquals(5, screen.requested.size());

		// At the top a short pull springs back; a pull past the header's height reloads page 1.
		screen.toTop();
		drag(screen.list, 100, 180);
		idle(500);
		assertEquals(5, screen.requested.size());
		assertFalse(screen.list.isRefreshing());
		drag(screen.list, 100, 350);
		assertTrue(screen.list.isRefreshing());
		idle(500);
		assertEquals("[1, 2, 1, 2, 3, 1]", screen.requested.toString());
		assertEquals(10, screen.rows.size());
		assertEquals(PullToRefreshBase.Mode.BOTH, screen.list.getMode());
	}

	// ------------------------------------------------------------------------ RefreshListView

	/**
	 * A list as ReservationServiceFragment and SellerInfoActivity page a RefreshListView: 5 rows a
	 * page; page 1 shows the header's spinner, later pages the footer's; a full page offers
	 * "点击加载更多", a short one hides the footer; pulling down reloads page 1.
	 */
	private static class FooterPagedList {
		final RefreshListView list;
		final List<String> served = new ArrayList<String>();
		final List<Integer> requested = new ArrayList<Integer>();
		final CommonAdapter adapter;
		int pageIndex = 1;

		FooterPagedList(Activity a, int total) {
			for (int i = 1; i <= total; i++) {
				served.add("预约" + i);
			}
			list = new RefreshListView(a);
			a.setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			adapter = new CommonAdapter() {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					TextView tv = new TextView(parent.getContext());
					tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 25));
					tv.setText((String) list.get(position));
					return tv;
				}
			};
			list.setAdapter(adapter);
			list.setHeaderRefreshListener(new RefreshListView.OnRefreshListener() {
				@Override
				public void onRefresh() {
					pageIndex = 1;
					load();
				}
			});
			list.setFooterClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pageIndex++;
					load();
				}
			});
		}

		void load() {
			if (pageIndex != 1) {
				list.showFooterLoading();
			} else {
				list.showHeaderLoading();
			}
			requested.add(pageIndex);
			final int page = pageIndex;
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					list.onRefreshComplete();
					if (page == 1 && adapter.list != null) {
						adapter.list.clear();
					}
					List<String> got = new ArrayList<String>(served.subList(Math.min((page - 1) * 5, served.size()),
							Math.min(page * 5, served.size())));
					if (page == 1) {
						adapter.changeDatas(got);
					} else {
						adapter.addDatas(got);
					}
					if (got.size() < 5) {
						list.hiddenFooter();
						list.setOver(false);
					} else {
						list.setOver(true);
						list.showFooterMore();
					}
				}
			}, 200);
		}

		/** The footer's row (its text and spinner), as the list shows it after its rows. */
		LinearLayout footer() {
			ListAdapter wrapped = list.getAdapter();
			ViewGroup wrapper = (ViewGroup) wrapped.getView(wrapped.getCount() - 1, null, list);
			return (LinearLayout) wrapper.getChildAt(0);
		}

		String footerText() {
			LinearLayout f = footer();
			if (f.getVisibility() != View.VISIBLE) {
				return "(hidden)";
			}
			for (int i = 0; i < f.getChildCount(); i++) {
				if (f.getChildAt(i) instanceof TextView) {
					return ((TextView) f.getChildAt(i)).getText().toString();
				}
			}
			return "";
		}
	}

	@Test
	public void refreshListViewFooterLoadsNextPageAndPullDownReloadsFirst() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		FooterPagedList screen = new FooterPagedList(a, 12);
		screen.load();
		assertEquals("正在刷新...", headerText(screen.list));
		idle(500);
		assertEquals(5, screen.adapter.getCount());
		assertEquals("下拉刷新", headerText(screen.list));
		assertEquals("点击加载更多", screen.footerText());

		// A tap on the footer loads page 2; taps while it loads ("正在加载...") are ignored.
		screen.footer().performClick();
		assertEquals("正在加载...", screen.footerText());
		screen.footer().performClick();
		idle(500);
		assertEquals("[1, 2]", screen.requested.toString());
		assertEquals(10, screen.adapter.getCount());
		assertEquals("点击加载更多", screen.footerText());

		// The short last page hides the footer.
		screen.footer().performClick();
		idle(500);
		assertEquals("[1, 2, 3]", screen.requested.toString());
		assertEquals(12, screen.adapter.getCount());
		assertEquals("预约12", screen.adapter.getItem(11));
		assertEquals("(hidden)", screen.footerText());

		// At the top a short pull does nothing; a pull past the header's height reloads page 1.
		drag(screen.list, 50, 120);
		idle(500);
		assertEquals(3, screen.requested.size());
		drag(screen.list, 50, 300);
		assertEquals("正在刷新...", headerText(screen.list));
		idle(500);
		assertEquals("[1, 2, 3, 1]", screen.requested.toString());
		assertEquals(5, screen.adapter.getCount());
		assertEquals("预约1", screen.adapter.getItem(0));
		assertEquals("点击加载更多", screen.footerText());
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
	 * restart of the app (FlashScreenActivity's quick path, which keeps the database), the login
	 * screen fills in the remembered password and logs in with it. Unticking 记住密码 forgets it.
	 */
	@Test
	public void rememberedLoginSurvivesRestartUntilUnticked() {
		Phone phone = Phone.start();
		phone.settle(2000);
		phone.top(CityListActivity.class);
		phone.row(8, "lvCommunityProjectList");
		phone.top(MainActivity.class);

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

	private static LoginActivity openLogin(Phone phone) {
		Intent i = new Intent(Phone.app(), LoginActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Phone.app().startActivity(i);
		phone.settle(1000);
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

	// ---------------------------------------------------------------------------------- steps

	private static void idle(long ms) {
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/** A finger put down at fromY and moved to toY in ten steps, then lifted. */
	private static void drag(View v, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			float y = fromY + (toY - fromY) * i / 10;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, toY, 0));
	}

	/** The refresh header's text of a RefreshListView (its first header row). */
	private static String headerText(RefreshListView list) {
		ListAdapter wrapped = list.getAdapter();
		return firstText(wrapped.getView(0, null, list));
	}

	private static String firstText(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText().toString();
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				String s = firstText(((ViewGroup) v).getChildAt(i));
				if (s != null) {
					return s;
				}
			}
		}
		return null;
	}
}
