package com.melverel.main;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RatingBar;

import com.melverel.R;
import com.melverel.Seller.SellerInfoActivity;
import com.melverel.Seller.SellerNoticeActivity;
import com.melverel.Seller.SellerPreferentialWayActivity;
import com.melverel.apps.NewHomeMakingActivity;
import com.melverel.start.Phone;
import com.melverel.start.TestServer;

import cn.jpush.android.api.JPushInterface;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.melverel.start.Steps.inCommunity;
import static com.melverel.start.Steps.logIn;
import static com.melverel.start.Steps.meTab;
import static com.melverel.start.Steps.tapRow;
import static com.melverel.start.Steps.text;
import static com.melverel.start.Steps.toMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Shops and goods: each job runs from the launcher as a new resident would (pick 银禧花园,
 * log in as the seeded resident where the code asks for it), then the rules the jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopsTest {

	@BeforeClass
	public static void server() {
		TestServer.start();
		TestServer.console();
	}

	// ------------------------------------------------------------------------------- the jobs

	/** Job 1: the shops tab lists the community's shops; a category and a sort order filter them; group purchases list goods. */
	@Test
	public void shopsTabListsFiltersAndSortsShopsAndGroupPurchases() {
		Phone phone = shopsTab();
		// Best rated first, ten a page.
		assertTrue(phone.screen(), phone.shows("row 1: 丽人美容院 | 人均 | ￥150"));
		assertTrue(phone.shows("row 10: 粥公粥婆"));
		assertTrue(phone.shows("row 11: 查看更多"));
		assertFalse(phone.shows("碧水湾便利店"));
		// the eleventh on the next page
		tapRow(phone, "lvCommerialtanantcontent", "查看更多");
		assertEquals(phone.screen(), 11, list(phone, "lvCommerialtanantcontent").split(",").length);
		// Shop pages open from the services, the group purchases and the collections; here the
		// switch ApplicationSetting.isP says they are still to come.
		tapRow(phone, "lvCommerialtanantcontent", "好邻居便利店");
		assertEquals("[此功能在开发中，敬请期待]", phone.takeToasts().toString());
		phone.top(MainActivity.class);

		phone.row(2, "lvCommerialtananttype");
		String list = list(phone, "lvCommerialtanantcontent");
		assertEquals(phone.screen(), "老王烧腊外卖,川香小厨,粥公粥婆", list);

		phone.tap("btnPrice");
		phone.tap("价格从低到高");
		assertEquals(phone.screen(), "粥公粥婆,老王烧腊外卖,川香小厨", list(phone, "lvCommerialtanantcontent"));
		assertEquals("价格从低到高", text(phone, "btnPrice"));
		// the nearest first needs the position fix
		phone.tap("btnRank");
		phone.tap("离我最近");
		phone.settle(1000);
		assertEquals(phone.screen(), "老王烧腊外卖,粥公粥婆,川香小厨", list(phone, "lvCommerialtanantcontent"));

		phone.tap("rbtnArroundPurchase");
		assertTrue(phone.screen(), phone.shows("list lvPurchaseSeller (5 rows)"));
		assertTrue(phone.shows("蒙牛纯牛奶250ml×16盒 | 4.4分 |"));
		assertTrue(phone.shows("即将开团39.9元"));
		tapRow(phone, "lvPurchaseSeller", "红富士苹果2.5kg");
		phone.top(GoodDetailActivity.class);
		assertTrue(phone.screen(), phone.shows("tvGoodPrice: ￥29.9"));
	}

	/** Job 2: search shops and goods by a word; no word asks for one; a word that matches nothing shows the empty message. */
	@Test
	public void searchShopsAndGoodsByWord() {
		Phone phone = shopsTab();
		phone.tap("ibtnArroundSearch");
		search(phone, "烧腊");
		assertEquals(phone.screen(), "老王烧腊外卖", list(phone, "lvCommerialtanantcontent"));

		search(phone, "");
		assertTrue(phone.screen(), phone.shows("== window: dialog"));
		assertTrue(phone.screen(), phone.shows("温馨提示") && phone.shows("请输入搜索关键字"));
		phone.tap("确定");

		search(phone, "没有这家店");
		assertEquals("", list(phone, "lvCommerialtanantcontent"));
		assertTrue(phone.screen(), phone.shows("isempty: 暂无相关商家"));

		// Goods: the group purchases' search.
		phone.tap("rbtnArroundPurchase");
		phone.tap("ibtnArroundSearch");
		search(phone, "苹果");
		assertEquals(phone.screen(), "红富士苹果2.5kg", list(phone, "lvPurchaseSeller"));
	}

	/** Job 3: a shop's page shows its goods, notice and offers; its map opens on the stand-in; calling it is logged. */
	@Test
	public void shopPageShowsGoodsNoticeOffersMapAndLogsCalls() {
		Phone phone = shopPage("蒙牛纯牛奶250ml×16盒");
		phone.top(SellerInfoActivity.class);
		assertEquals("好邻居便利店", text(phone, "tv_top_title"));
		assertTrue(phone.screen(), phone.shows("满50元免费送货上门"));
		assertTrue(phone.screen(), phone.shows("本店有优惠券可以领取"));
		assertTrue(phone.screen(), phone.shows("020-38881001"));
		// Recommended goods, then the hot goods four at a time, best sellers first.
		assertTrue(phone.screen(), phone.shows("农夫山泉饮用天然水550ml×24瓶"));
		assertTrue(phone.screen(), phone.shows("康师傅红烧牛肉面5连包 | ￥13.5 | 月销320笔"));
		assertTrue(phone.screen(), phone.shows("点击加载更多"));

		// The notices take turns in the ticker; a tap opens the one shown.
		phone.tap("atvSellerNotices");
		phone.top(SellerNoticeActivity.class);
		String title = text(phone, "tv_top_title");
		assertTrue(title, title.equals("满50元免费送货上门") || title.equals("本店新到进口零食"));
		phone.back();

		phone.tap("btnGetCoupon");
		phone.top(SellerPreferentialWayActivity.class);
		phone.back();

		phone.tap("tv_address");
		phone.top(GaoDeMapActivity.class);
		assertEquals("地图", text(phone, "tv_top_title"));
		phone.back();

		String device = JPushInterface.getRegistrationID(phone.top());
		int before = count("Call to shop 1 from device " + device);
		phone.tap("拨打电话");
		phone.settle(1000);
		assertEquals(TestServer.console().toString(), before + 1, count("Call to shop 1 from device " + device));
	}

	/** Job 4: a good's page shows its details and comments. */
	@Test
	public void goodPageShowsDetailsAndComments() {
		Phone phone = shopPage("蒙牛纯牛奶250ml×16盒");
		tapRow(phone, "list_view1", "农夫山泉饮用天然水550ml×24瓶");
		GoodDetailActivity good = phone.top(GoodDetailActivity.class);
		assertTrue(phone.screen(), phone.shows("tvGoodname: 农夫山泉饮用天然水550ml×24瓶"));
		assertTrue(phone.shows("tvGoodPrice: ￥28"));
		assertTrue(phone.shows("tvGoodPriceOld: ￥36"));
		assertTrue(phone.shows("tvSellerName: 好邻居便利店"));
		assertTrue(phone.shows("tvRule: 小区内满50元免费送货上门\n到店自提：银禧花园1栋首层"));
		assertTrue(phone.shows("正品保证"));
		assertTrue(phone.shows("tvUsercomments: 网友点评(3)"));
		// Newest first, with each reviewer's score.
		assertTrue(phone.shows("row 1: 王阿姨 | 一直在这家买水，方便。"));
		RatingBar stars = (RatingBar) ((AdapterView<?>) good.findViewById(R.id.lvUsercommentdetails))
				.getAdapter().getView(2, null, null).findViewById(R.id.rtbuserCommentScore);
		assertEquals(4f, stars.getRating(), 0.01f);

		phone.tap("tvUsercomments");
		phone.top(GoodCommentDetail.class);
		assertTrue(phone.screen(), phone.shows("row 1: 王阿姨"));
		assertTrue(phone.shows("row 2: 小李"));
		assertTrue(phone.shows("row 3: 老张"));
	}

	/** Job 5: collect a good and a shop; they show in my collections; remove them. */
	@Test
	public void collectGoodAndShopThenRemoveThem() {
		Phone phone = shopPage("红富士苹果2.5kg");
		tapRow(phone, "list_view1", "海南香蕉1kg");
		phone.top(GoodDetailActivity.class);
		phone.tap("ibtnCollection");
		// Collecting needs a login.
		assertTrue(phone.screen(), phone.shows("还未登录,请先登录"));
		phone.tap("确定");
		logIn(phone, "13800000000");
		phone.top(GoodDetailActivity.class);
		phone.tap("ibtnCollection");
		assertTrue(phone.takeToasts().contains("收藏成功"));
		phone.back();

		phone.top(SellerInfoActivity.class);
		phone.tap("btnCollectSeller");
		assertTrue(phone.takeToasts().contains("收藏店铺成功"));
		assertEquals("取消收藏", text(phone, "btnCollectSeller"));

		myCollections(phone);
		assertTrue(phone.screen(), phone.shows("海南香蕉1kg | ￥6.8"));
		swipeAndDelete(phone, "海南香蕉1kg");
		assertTrue(phone.takeToasts().contains("删除收藏成功"));
		assertFalse(phone.screen(), phone.shows("海南香蕉1kg"));

		phone.tap("text_two");
		assertTrue(phone.screen(), phone.shows("鲜果园水果店"));
		swipeAndDelete(phone, "鲜果园水果店");
		assertTrue(phone.takeToasts().contains("删除收藏成功"));
		assertFalse(phone.shows("鲜果园水果店"));

		// The server forgot them too.
		phone.back();
		myCollections(phone);
		assertTrue(phone.screen(), phone.shows("暂无收藏商品"));
	}

	/** Job 6: the takeaway and home-service lists open a shop's goods. */
	@Test
	public void takeawayAndHomeServiceListsOpenShopGoods() {
		Phone phone = inCommunity("银禧花园");
		service(phone, "外卖");
		NewHomeMakingActivity takeaway = phone.top(NewHomeMakingActivity.class);
		assertEquals("外卖", ((android.widget.TextView) takeaway.findViewById(R.id.tv_top_title)).getText().toString());
		// Newest shops first.
		assertEquals(phone.screen(), "川香小厨,粥公粥婆,老王烧腊外卖", list(phone, "list"));
		tapRow(phone, "list", "老王烧腊外卖");
		phone.top(SellerInfoActivity.class);
		assertTrue(phone.screen(), phone.shows("蜜汁叉烧饭 | ￥22 | 月销410笔"));
		tapRow(phone, "list_view1", "烧鹅饭");
		phone.top(GoodDetailActivity.class);
		assertTrue(phone.screen(), phone.shows("tvGoodname: 烧鹅饭"));
		phone.back();
		phone.back();
		phone.back();

		service(phone, "家政");
		assertTrue(phone.screen(), phone.shows("阿芳家政服务"));
		tapRow(phone, "list", "阿芳家政服务");
		phone.top(SellerInfoActivity.class);
		tapRow(phone, "list_view1", "深度保洁4小时");
		phone.top(GoodDetailActivity.class);
		assertTrue(phone.screen(), phone.shows("tvGoodPrice: ￥168"));
	}

	// ------------------------------------------------------------------------------- the rules

	/** The group purchases' search without a word asks for one; a word matching nothing leaves the list empty. */
	@Test
	public void groupPurchaseSearchNeedsAWord() {
		Phone phone = shopsTab();
		phone.tap("rbtnArroundPurchase");
		phone.tap("ibtnArroundSearch");
		search(phone, "");
		assertTrue(phone.screen(), phone.shows("温馨提示"));
		phone.tap("确定");
		search(phone, "榴莲");
		assertEquals("", list(phone, "lvPurchaseSeller"));
		phone.tap("ivDeletebtn");
		assertTrue(phone.screen(), phone.shows("list lvPurchaseSeller (5 rows)"));
	}

	/** The phone turned on the shops tab: the main screen that the system rebuilds shows the shops tab with its shops. */
	@Test
	public void shopsTabStaysAfterThePhoneTurns() {
		Phone phone = shopsTab();
		phone.rotate();
		phone.top(MainActivity.class);
		String screen = phone.screen();
		// the restored shops tab alone: no second one added over it, no home page shown with it
		assertEquals(screen, 1, screen.split("rbtnArroundSeller: 周边商家", -1).length - 1);
		assertEquals(screen, 1, screen.split("list lvCommerialtanantcontent", -1).length - 1);
		assertFalse(screen, screen.contains("community_name"));
		assertTrue(screen, screen.contains("row 1: 丽人美容院 | 人均 | ￥150"));
	}

	/** A shop that is not there: the page says so and closes. */
	@Test
	public void unknownShopPageSaysSoAndCloses() {
		Phone phone = inCommunity("银禧花园");
		// No list of the app shows a shop that is not there: its page is started with the id, as a row would.
		phone.top().startActivity(new Intent(phone.top(), SellerInfoActivity.class).putExtra("id", "999"));
		phone.settle(1000);
		assertTrue(phone.screen(), phone.shows("该店铺不存在或已关闭"));
		phone.tap("确定");
		phone.top(MainActivity.class);
	}

	// ------------------------------------------------------------------------------- steps

	static Phone shopsTab() {
		Phone phone = inCommunity("银禧花园");
		phone.tap("tab_arround");
		phone.settle(1000);
		return phone;
	}

	/** A shop's page, from the shops tab: a group purchase of the shop, then its shop. */
	static Phone shopPage(String groupPurchase) {
		Phone phone = shopsTab();
		phone.tap("rbtnArroundPurchase");
		tapRow(phone, "lvPurchaseSeller", groupPurchase);
		phone.top(GoodDetailActivity.class);
		phone.tap("tvSellerName");
		phone.top(SellerInfoActivity.class);
		return phone;
	}

	/** Types a word into the shown search box and presses the keyboard's search key. */
	static void search(Phone phone, String word) {
		phone.type("etSearchtv", word);
		phone.key("etSearchtv", "search");
		phone.settle(500);
	}

	/**
	 * The home icon of a service opens its shops: home shows seven services and 更多, which shows them all.
	 * The icon is matched by its whole text: a shop named 洁净家政 on home is no 家政 icon.
	 */
	static void service(Phone phone, String icon) {
		phone.tap("tab_home");
		View v = phone.find(icon);
		if (!(v instanceof android.widget.TextView) || !((android.widget.TextView) v).getText().toString().equals(icon)) {
			phone.tap("更多");
			phone.top(ShowServiceActivity.class);
		}
		phone.tap(icon);
		phone.settle(1000);
		phone.top(NewHomeMakingActivity.class);
	}

	/** My collections: the Me tab's 我的收藏. */
	static void myCollections(Phone phone) {
		toMain(phone);
		meTab(phone);
		phone.tap("我的收藏");
		phone.settle(1500);
		phone.top(MyCollectionActivity.class);
	}

	/** Slides the row showing the text to the left and taps its 删除. */
	static void swipeAndDelete(Phone phone, String text) {
		phone.drag(text, -200, 0);
		phone.tap("删除");
		phone.settle(1000);
	}

	/** The first texts of the rows of a list, joined by commas (header and footer rows left out). */
	static String list(Phone phone, String id) {
		StringBuilder sb = new StringBuilder();
		Matcher m = Pattern.compile("  row \\d+: ([^|\\n]+) \\|").matcher(section(phone.screen(), "list " + id + " "));
		while (m.find()) {
			String first = m.group(1).trim();
			if (first.equals("下拉刷新") || first.equals("查看更多") || first.equals("没有更多了") || first.startsWith("最近更新")
					|| first.equals("点击加载更多") || first.equals("没有查到该商家") || first.equals("正在加载...")) {
				continue;
			}
			sb.append(sb.length() == 0 ? "" : ",").append(first);
		}
		return sb.toString();
	}

	/** The lines of the screen under "list ID (n rows)". */
	private static String section(String screen, String start) {
		int at = screen.indexOf(start);
		if (at < 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		String[] lines = screen.substring(at).split("\n");
		for (int i = 1; i < lines.length && lines[i].matches("\\s+row \\d+:.*"); i++) {
			sb.append(lines[i]).append('\n');
		}
		return sb.toString();
	}

	// ------------------------------------------------------------------------------- the server's console

	private static int count(String line) {
		int n = 0;
		int at = TestServer.console().indexOf(line);
		while (at >= 0) {
			n++;
			at = TestServer.console().indexOf(line, at + 1);
		}
		return n;
	}

}
