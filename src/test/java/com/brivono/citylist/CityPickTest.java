package com.brivono.citylist;

import android.widget.ListView;

import com.melverel.R;
import com.melverel.main.MainActivity;
import com.melverel.start.Phone;
import com.melverel.start.TestServer;
import com.melverel.util.ApplicationSetting;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A new resident starts the app, finds a community by letter and by name, and picks it. */
@RunWith(RobolectricTestRunner.class)
public class CityPickTest {

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	@Test
	public void newResidentPicksCommunityAndLaterStartsOnMain() {
		Phone phone = Phone.start();
		phone.settle(2000);
		CityListActivity cities = phone.top(CityListActivity.class);
		assertTrue(phone.screen(), phone.shows("银禧花园"));

		// The letter index jumps to the first community under Y (four header rows come first).
		phone.touch("cityLetterListView", 50, 24.5f / 26 * 100);
		ListView list = (ListView) cities.findViewById(R.id.lvCommunityProjectList);
		assertTrue(phone.screen(), phone.shows("== window: dialog\n  Y"));
		// The list scrolled past its headers as far as it can towards row 8, 银禧花园.
		assertTrue(list.getFirstVisiblePosition() > 0 && list.getLastVisiblePosition() >= 8);

		phone.tap("city_search_edittext");
		phone.top(SearchActivity.class);
		phone.type("etInputSearchKey", "银禧");
		phone.tap("search_check");
		assertTrue(phone.screen(), phone.shows("row 0: 银禧花园"));
		phone.row(0, "lvSearchresult");

		phone.top(MainActivity.class);
		ApplicationSetting setting = new ApplicationSetting(phone.top());
		assertEquals("11", setting.loadCommunityId());
		assertEquals("银禧花园", setting.loadCommunityName());

		phone.restart();
		phone.settle(500);
		assertFalse(phone.top() instanceof MainActivity);
		phone.settle(2000);
		phone.top(MainActivity.class);
	}

	@Test
	public void searchWithoutWordAsksForOneAndUnknownNameFindsNothing() {
		Phone phone = Phone.start();
		phone.settle(2000);
		phone.tap("city_search_edittext");
		phone.tap("search_check");
		assertEquals("[请输入关键字]", phone.takeToasts().toString());

		phone.type("etInputSearchKey", "不存在的小区");
		phone.tap("search_check");
		assertTrue(phone.screen(), phone.shows("没有找到相关小区"));
		assertTrue(phone.shows("list lvSearchresult (0 rows)"));
	}
}
