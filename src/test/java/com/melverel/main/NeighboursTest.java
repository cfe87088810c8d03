package com.melverel.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.melverel.R;
import com.melverel.me.TopicAndNoticeActivity;
import com.melverel.photoview.ViewPagerActivity;
import com.melverel.start.OutsideApps;
import com.melverel.start.Phone;
import com.melverel.start.TestServer;
import com.renrelin.frame.pulltorefresh.PullToRefreshListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.melverel.start.Steps.inCommunity;
import static com.melverel.start.Steps.logInFromMe;
import static com.melverel.start.Steps.meTab;
import static com.melverel.start.Steps.showsPicture;
import static com.melverel.start.Steps.pickPictures;
import static com.melverel.start.Steps.text;
import static com.melverel.start.Steps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The neighbours' jobs, each run from the launcher as a new user would: pick 银禧花园 on the
 * city list, log in, open the 邻里 tab. Then the rules that the jobs rest on.
 * <p>
 * People (seed.json): 老张 (13800000000) and 刘洋 (13800000701), residents of 银禧花园; 银禧物业
 * (13800000009), the property office's staff account, lives in no room. Every test uses its own topics
 * and texts: the server is shared by the JVM.
 */
@RunWith(RobolectricTestRunner.class)
// Pictures decoded as on a phone, so one the server does not serve as a picture does not show.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NeighboursTest {

	private static final String LAOZHANG = "13800000000";
	private static final String LIUYANG = "13800000701";
	private static final String WUYE = "13800000009";

	/** Seeded topics: 老张's in 邻里互助, the office's in 兴趣活动. */
	private static final String LADDER = "谁家有梯子可以借用一下？换个灯泡，用完马上还。";
	private static final String GARDEN = "周六上午中心花园游园会，欢迎大家带孩子来玩！";

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	// ------------------------------------------------------------------------------- the jobs

	/** 1. The 邻里 tab lists the community's topics by category; another category lists its own. */
	@Test
	public void neighboursTabListsTopicsAndFiltersByCategory() {
		Phone phone = inCommunity("银禧花园");
		logInFromMe(phone, LAOZHANG);
		openNeighbours(phone);

		assertEquals("银禧花园", text(phone, "tv_top_title"));
		assertEquals(Arrays.asList("邻里互助", "闲置交换", "兴趣活动"), categories(phone));
		assertTrue(category(phone, "邻里互助").isChecked());
		List<String> topics = topicTexts(phone, "pullrefrashlistview");
		assertTrue(topics.toString(), topics.contains(LADDER));
		assertFalse(topics.toString(), topics.contains(GARDEN));
		// the newest notices scroll above the list
		assertFalse(phone.screen(), ticker(phone).equals(""));

		phone.tap("兴趣活动");
		phone.settle(1000);
		assertTrue(category(phone, "兴趣活动").isChecked());
		topics = topicTexts(phone, "pullrefrashlistview");
		assertTrue(topics.toString(), topics.contains(GARDEN));
		assertFalse(topics.toString(), topics.contains(LADDER));
		// the office's topic carries the staff badge and can be reported, not deleted
		View garden = row(phone, "pullrefrashlistview", GARDEN);
		assertEquals(View.VISIBLE, garden.findViewById(R.id.wuye_icon).getVisibility());
		assertEquals("举报", ((TextView) garden.findViewById(R.id.tv_delete)).getText().toString());
		assertEquals(2, pictures(garden));

		phone.tap("邻里互助");
		phone.settle(1000);
		topics = topicTexts(phone, "pullrefrashlistview");
		assertTrue(topics.toString(), topics.contains(LADDER));
		assertEquals("删除", ((TextView) row(phone, "pullrefrashlistview", LADDER).findViewById(R.id.tv_delete)).getText().toString());
	}

	/**
	 * 2. Publish a topic with text and two pictures into 闲置交换: after a pull it is the first of the
	 * list, and its pictures, sent to the server, load from it. A text over 120 characters is refused first.
	 */
	@Test
	public void publishTopicWithTextAndTwoPictures() {
		Phone phone = inCommunity("银禧花园");
		logInFromMe(phone, LAOZHANG);
		openNeighbours(phone);
		phone.tap("闲置交换");
		phone.settle(1000);

		phone.tap("btn_send");
		PublishedActivity publish = phone.top(PublishedActivity.class);
		assertEquals("闲置交换", ((Spinner) publish.findViewById(R.id.topic_category_tv)).getSelectedItem());

		// 121 characters: refused by the screen, nothing sent
		phone.type("etPublicContent", repeat("车", 121));
		phone.tap("发布");
		assertEquals("[话题长度不能超过120个字符]", phone.takeToasts().toString());
		phone.top(PublishedActivity.class);

		String text = "出一辆九成新的儿童自行车，有意私聊";
		phone.type("etPublicContent", text);
		pickPictures(phone, 2);
		// two pictures and the add tile
		assertEquals(3, ((ViewGroup) publish.findViewById(R.id.gvPublishpic)).getChildCount());
		phone.tap("发布");
		phone.settle(2000);
		assertTrue(phone.screen(), phone.shows("发表成功"));
		phone.tap("确定");
		phone.top(MainActivity.class);

		pullDown(phone, "pullrefrashlistview");
		List<String> topics = topicTexts(phone, "pullrefrashlistview");
		assertEquals(topics.toString(), text, topics.get(0));
		assertFalse(topics.toString(), topics.contains(repeat("车", 121)));
		assertEquals(2, pictures(row(phone, "pullrefrashlistview", text)));
	}

	/**
	 * 3. Open the office's topic, comment on it, reply to the comment, like it, report it (an empty
	 * report is asked for its text), share it; back on the list its counts follow.
	 */
	@Test
	public void openCommentReplyLikeReportAndShareTopic() {
		Phone phone = inCommunity("银禧花园");
		logInFromMe(phone, LAOZHANG);
		openNeighbours(phone);
		phone.tap("兴趣活动");
		phone.settle(1000);
		View garden = row(phone, "pullrefrashlistview", GARDEN);
		int comments = count(garden, R.id.pingjiashu);
		int likes = count(garden, R.id.linli_zan);

		tap(phone, row(phone, "pullrefrashlistview", GARDEN));
		phone.top(NewOwnerCommentDetailActivity.class);
		assertEquals("邻里详情", text(phone, "tv_top_title"));
		assertEquals("举报", text(phone, "tv_delete"));

		// a comment on the topic
		phone.tap("btn_send");
		phone.top(ReplyCommentActivity.class);
		phone.tap("发送");
		assertEquals("[请输入内容]", phone.takeToasts().toString());
		phone.type("etReplyCommentContent", "游园会几点开始？");
		phone.tap("发送");
		phone.settle(1000);
		assertEquals("[评论成功]", phone.takeToasts().toString());
		phone.top(NewOwnerCommentDetailActivity.class);
		assertEquals(Arrays.asList("游园会几点开始？"), commentTexts(phone));

		// a reply to that comment
		phone.tap("游园会几点开始？");
		phone.top(ReplyCommentActivity.class);
		phone.type("etReplyCommentContent", "九点，在中心花园");
		phone.tap("发送");
		phone.settle(1000);
		assertEquals("[评论成功]", phone.takeToasts().toString());
		assertEquals(Arrays.asList("游园会几点开始？", "回复老张:九点，在中心花园"), commentTexts(phone));
		assertEquals(String.valueOf(comments + 2), text(phone, "pingjiashu"));

		// like
		phone.tap("linli_zan");
		assertEquals(String.valueOf(likes + 1), text(phone, "linli_zan"));

		// report: an empty one is asked for its text, then it is sent
		phone.tap("tv_delete");
		assertTrue(phone.screen(), phone.shows("输入举报内容"));
		phone.tap("确定");
		assertEquals("[请填写举报内容]", phone.takeToasts().toString());
		phone.tap("tv_delete");
		phone.type("输入举报内容>EditText", "广告刷屏");
		phone.tap("确定");
		phone.settle(1000);
		assertEquals("[举报成功]", phone.takeToasts().toString());

		// share: a vote for sharing, counted once
		phone.tap("linli_fenxiang");
		assertTrue(phone.screen(), phone.shows("谢谢您为分享功能投上了宝贵的一票"));
		phone.tap("确定");
		phone.tap("linli_fenxiang");
		assertTrue(phone.screen(), phone.shows("您已经投过票了,分享功能即将开放"));
		phone.tap("确定");

		// back on the list, the topic's counts follow
		phone.back();
		phone.top(MainActivity.class);
		garden = row(phone, "pullrefrashlistview", GARDEN);
		assertEquals(comments + 2, count(garden, R.id.pingjiashu));
		assertEquals(likes + 1, count(garden, R.id.linli_zan));
	}

	/** 4. Delete my comment on my topic, then the topic itself. */
	@Test
	public void deleteMyCommentAndMyTopic() {
		Phone phone = inCommunity("银禧花园");
		logInFromMe(phone, LAOZHANG);
		openNeighbours(phone);
		String text = "楼下的快递柜坏了，有人报修了吗？";
		publish(phone, text, 0);
		pullDown(phone, "pullrefrashlistview");
		assertEquals(text, topicTexts(phone, "pullrefrashlistview").get(0));

		tap(phone, row(phone, "pullrefrashlistview", text));
		NewOwnerCommentDetailActivity detail = phone.top(NewOwnerCommentDetailActivity.class);
		// no report on my own topic
		assertEquals(View.GONE, detail.findViewById(R.id.tv_delete).getVisibility());
		comment(phone, "我刚打电话报修了");
		comment(phone, "师傅说下午来修");
		// the newest comment first
		assertEquals(Arrays.asList("师傅说下午来修", "我刚打电话报修了"), commentTexts(phone));
		assertEquals("2", text(phone, "pingjiashu"));
		View mine = row(phone, "rlvCommentlist", "我刚打电话报修了");
		tap(phone, mine.findViewById(R.id.tvOwnerCommentDel));
		assertTrue(phone.screen(), phone.shows("是否删除?"));
		phone.tap("确定");
		phone.settle(1000);
		assertEquals("[删除成功]", phone.takeToasts().toString());
		assertEquals(Arrays.asList("师傅说下午来修"), commentTexts(phone));
		assertEquals("1", text(phone, "pingjiashu"));
		// the server no longer has it either
		pullDown(phone, "rlvCommentlist");
		assertEquals(Arrays.asList("师傅说下午来修"), commentTexts(phone));

		phone.back();
		phone.top(MainActivity.class);
		tap(phone, row(phone, "pullrefrashlistview", text).findViewById(R.id.tv_delete));
		assertTrue(phone.screen(), phone.shows("是否删除该话题?"));
		phone.tap("确定");
		phone.settle(1000);
		assertEquals("[成功删除话题]", phone.takeToasts().toString());
		assertFalse(topicTexts(phone, "pullrefrashlistview").contains(text));
		pullDown(phone, "pullrefrashlistview");
		assertFalse(topicTexts(phone, "pullrefrashlistview").contains(text));
		assertTrue(topicTexts(phone, "pullrefrashlistview").contains(LADDER));
	}

	/**
	 * 5. 老张 publishes a topic with a picture; 刘洋 comments on it and likes it. 我的帖子 lists the topic
	 * first, the replies list her like and comment, newest first; a tap on a reply opens its topic, a
	 * long press deletes it; the picture opens in the viewer.
	 */
	@Test
	public void myTopicsAndRepliesToMeListWhatWasDone() {
		Phone phone = inCommunity("银禧花园");
		logInFromMe(phone, LAOZHANG);
		openNeighbours(phone);
		String text = "阳台的月季开花了";
		publish(phone, text, 1);

		logInFromMe(phone, LIUYANG);
		openNeighbours(phone);
		pullDown(phone, "pullrefrashlistview");
		tap(phone, row(phone, "pullrefrashlistview", text));
		phone.top(NewOwnerCommentDetailActivity.class);
		assertEquals("举报", text(phone, "tv_delete"));
		comment(phone, "真好看，怎么养的？");
		phone.tap("linli_zan");
		assertEquals("1", text(phone, "linli_zan"));
		phone.back();

		logInFromMe(phone, LAOZHANG);
		openMyTopics(phone);
		phone.tap("rbtnTopic");
		phone.settle(1000);
		List<String> mine = topicTexts(phone, "lvTopic");
		assertEquals(mine.toString(), text, mine.get(0));
		assertTrue(mine.toString(), mine.contains(LADDER));
		View topic = row(phone, "lvTopic", text);
		assertEquals("1", ((TextView) topic.findViewById(R.id.pingjiashu)).getText().toString());
		assertEquals("1", ((TextView) topic.findViewById(R.id.linli_zan)).getText().toString());

		phone.tap("rbtnNotice");
		phone.settle(1000);
		assertEquals(View.VISIBLE, phone.find("btn_right").getVisibility());
		View like = listRow(phone, "lvNotice", 0);
		View reply = listRow(phone, "lvNotice", 1);
		assertEquals("洋洋", ((TextView) like.findViewById(R.id.tvTittle)).getText().toString());
		assertEquals(View.VISIBLE, like.findViewById(R.id.imgZan).getVisibility());
		assertEquals(View.GONE, like.findViewById(R.id.tvCommen).getVisibility());
		assertEquals("洋洋", ((TextView) reply.findViewById(R.id.tvTittle)).getText().toString());
		assertEquals("真好看，怎么养的？", ((TextView) reply.findViewById(R.id.tvCommen)).getText().toString());
		assertEquals(text, ((TextView) reply.findViewById(R.id.tvText)).getText().toString());
		// older replies follow: the office's answer on the ladder topic (seed.json)
		boolean office = false;
		for (int i = 2; i < dataRows(phone, "lvNotice"); i++) {
			View older = listRow(phone, "lvNotice", i);
			office |= ((TextView) older.findViewById(R.id.tvTittle)).getText().toString().equals("银禧物业")
					&& ((TextView) older.findViewById(R.id.tvCommen)).getText().toString().equals("物业服务中心有梯子，可以来登记借用。");
		}
		assertTrue(phone.screen(), office);

		// a reply opens its topic
		tap(phone, reply);
		phone.top(NewOwnerCommentDetailActivity.class);
		assertEquals(Arrays.asList("真好看，怎么养的？"), commentTexts(phone));
		phone.back();
		phone.top(TopicAndNoticeActivity.class);
		// a long press offers deleting the reply, and opens nothing
		phone.hold("真好看，怎么养的？", 2);
		phone.top(TopicAndNoticeActivity.class);
		assertTrue(phone.screen(), phone.find("btnDelect").isShown());
		phone.tap("btnDelect");
		phone.settle(1000);
		assertEquals("[删除成功]", phone.takeToasts().toString());
		assertFalse(phone.screen(), phone.shows("真好看，怎么养的？"));

		// the topic's picture opens in the viewer
		phone.tap("rbtnTopic");
		phone.settle(1000);
		LinearLayout grid = (LinearLayout) row(phone, "lvTopic", text).findViewById(R.id.picture_gridlayout);
		assertEquals(1, grid.getChildCount());
		tap(phone, grid.getChildAt(0));
		ViewPagerActivity viewer = phone.top(ViewPagerActivity.class);
		assertTrue(phone.screen(), phone.shows("1/1"));
		ArrayList<String> urls = viewer.getIntent().getStringArrayListExtra("image_urls");
		assertTrue(urls.toString(), urls.get(0).contains("/files/topic-"));
		phone.back();
		phone.top(TopicAndNoticeActivity.class);
	}

	// ------------------------------------------------------------------------------- the rules

	/** Exactly 120 characters are accepted; no text and no picture are asked for. */
	@Test
	public void publishTakesUpTo120CharactersAndNeedsTextOrPicture() {
		Phone phone = inCommunity("银禧花园");
		logInFromMe(phone, LAOZHANG);
		openNeighbours(phone);
		phone.tap("btn_send");
		phone.top(PublishedActivity.class);
		phone.tap("发布");
		assertEquals("[请添加文字或图片]", phone.takeToasts().toString());

		String text = "限" + repeat("一", 118) + "字";
		assertEquals(120, text.length());
		phone.type("etPublicContent", text);
		phone.tap("发布");
		phone.settle(1000);
		assertTrue(phone.screen(), phone.shows("发表成功"));
		phone.tap("确定");
		pullDown(phone, "pullrefrashlistview");
		assertEquals(text, topicTexts(phone, "pullrefrashlistview").get(0));
	}

	/** The speech input: the screen asks for a recognizer and puts what it heard at the cursor. */
	@Test
	public void speechInputGoesInAtTheCursor() {
		Phone phone = inCommunity("银禧花园");
		logInFromMe(phone, LAOZHANG);
		openNeighbours(phone);
		phone.tap("btn_send");
		PublishedActivity publish = phone.top(PublishedActivity.class);
		phone.type("etPublicContent", "晚上散步");
		EditText field = (EditText) publish.findViewById(R.id.etPublicContent);
		field.setSelection(2);

		// the phone's speech recognizer hears 一起去
		OutsideApps.say("一起去");
		phone.tap("voice_recognition");
		assertEquals("晚上一起去散步", field.getText().toString());
		assertEquals(5, field.getSelectionStart());
	}

	/** Not certified in the community: the tab loads nothing and publishing is for certified users. */
	@Test
	public void onlyCertifiedResidentsSeeTopicsAndPublish() {
		Phone phone = inCommunity("银禧花园");
		openNeighbours(phone);
		// logged out: no topics, and the publish button does nothing
		assertTrue(topicTexts(phone, "pullrefrashlistview").isEmpty());
		phone.tap("btn_send");
		phone.top(MainActivity.class);
		assertEquals("[]", phone.takeToasts().toString());

		// the office's account lives in no room of 银禧花园
		logInFromMe(phone, WUYE);
		openNeighbours(phone);
		phone.takeToasts();
		assertTrue(topicTexts(phone, "pullrefrashlistview").isEmpty());
		phone.tap("btn_send");
		phone.top(MainActivity.class);
		assertEquals("[认证用户功能]", phone.takeToasts().toString());
	}

	/** The picture selector returns what was picked; the grid drops a picture with its delete button. */
	@Test
	public void picturesArePickedAndDropped() {
		Phone phone = inCommunity("银禧花园");
		logInFromMe(phone, LAOZHANG);
		openNeighbours(phone);
		phone.tap("btn_send");
		PublishedActivity publish = phone.top(PublishedActivity.class);
		pickPictures(phone, 2);
		ViewGroup grid = (ViewGroup) publish.findViewById(R.id.gvPublishpic);
		assertEquals(3, grid.getChildCount());
		tap(phone, grid.getChildAt(0).findViewById(R.id.imageDelete));
		assertEquals(2, grid.getChildCount());
		// the remaining picture alone is enough to publish
		phone.tap("发布");
		phone.settle(2000);
		assertTrue(phone.screen(), phone.shows("发表成功"));
		phone.tap("确定");
		pullDown(phone, "pullrefrashlistview");
		assertEquals("", topicTexts(phone, "pullrefrashlistview").get(0));
		assertEquals(1, pictures(listRow(phone, "pullrefrashlistview", 0)));
	}

	/** Clearing the replies to me empties the list, on the server too. */
	@Test
	public void clearingRepliesEmptiesThem() {
		Phone phone = inCommunity("银禧花园");
		logInFromMe(phone, LIUYANG);
		openNeighbours(phone);
		String text = "周末有人一起打羽毛球吗？";
		publish(phone, text, 0);

		logInFromMe(phone, LAOZHANG);
		openNeighbours(phone);
		pullDown(phone, "pullrefrashlistview");
		tap(phone, row(phone, "pullrefrashlistview", text));
		comment(phone, "我去，几点？");
		phone.back();

		logInFromMe(phone, LIUYANG);
		openMyTopics(phone);
		phone.tap("rbtnNotice");
		phone.settle(1000);
		assertEquals("我去，几点？", ((TextView) listRow(phone, "lvNotice", 0).findViewById(R.id.tvCommen)).getText().toString());
		phone.tap("清空");
		assertTrue(phone.screen(), phone.shows("清空所有消息?"));
		phone.tap("确定");
		phone.settle(1000);
		assertEquals("[清空成功]", phone.takeToasts().toString());
		assertEquals(0, dataRows(phone, "lvNotice"));
		phone.tap("rbtnTopic");
		phone.tap("rbtnNotice");
		phone.settle(1000);
		assertEquals(0, dataRows(phone, "lvNotice"));
		assertTrue(phone.screen(), phone.shows("暂无消息"));
		phone.tap("清空");
		assertTrue(phone.screen(), phone.shows("无消息可清空"));
	}

	// ------------------------------------------------------------------------------- steps

	private void openNeighbours(Phone phone) {
		phone.top(MainActivity.class);
		phone.tap("tab_neighbor");
		phone.settle(1500);
	}

	/** 我的帖子 on the Me tab. */
	private void openMyTopics(Phone phone) {
		meTab(phone);
		phone.tap("rel_myTopic");
		phone.settle(1500);
		phone.top(TopicAndNoticeActivity.class);
	}

	/** Publishes a topic in the category shown, with this many pictures, and comes back to the list. */
	private void publish(Phone phone, String text, int pictures) {
		phone.tap("btn_send");
		phone.top(PublishedActivity.class);
		phone.type("etPublicContent", text);
		if (pictures > 0) {
			pickPictures(phone, pictures);
		}
		phone.tap("发布");
		phone.settle(2000);
		assertTrue(phone.screen(), phone.shows("发表成功"));
		phone.tap("确定");
		phone.top(MainActivity.class);
	}

	/** Comments on the open topic through its comment button. */
	private void comment(Phone phone, String text) {
		phone.top(NewOwnerCommentDetailActivity.class);
		phone.tap("btn_send");
		phone.top(ReplyCommentActivity.class);
		phone.type("etReplyCommentContent", text);
		phone.tap("发送");
		phone.settle(1000);
		assertEquals("[评论成功]", phone.takeToasts().toString());
		phone.top(NewOwnerCommentDetailActivity.class);
	}

	/** Pulls the list down with a finger and lets go, as a user refreshes it. */
	private static void pullDown(Phone phone, String list) {
		phone.drag(list, 0, 600);
		phone.settle(500);
	}

	private static void tap(Phone phone, View v) {
		assertNotNull(phone.screen(), v);
		assertTrue(phone.screen(), v.isShown());
		v.performClick();
		phone.settle(1000);
	}

	/** Types into the field of the dialog on top. */
	// ------------------------------------------------------------------------------- reading

	private static List<String> categories(Phone phone) {
		ViewGroup group = (ViewGroup) phone.find("category_group");
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < group.getChildCount(); i++) {
			names.add(((TextView) group.getChildAt(i)).getText().toString());
		}
		return names;
	}

	private static RadioButton category(Phone phone, String name) {
		ViewGroup group = (ViewGroup) phone.find("category_group");
		for (int i = 0; i < group.getChildCount(); i++) {
			if (((TextView) group.getChildAt(i)).getText().toString().equals(name)) {
				return (RadioButton) group.getChildAt(i);
			}
		}
		throw new AssertionError("no category " + name);
	}

	private static String ticker(Phone phone) {
		return texts(phone.find("atvScrollview")).replace(" |", "").trim();
	}

	private static ListView listView(Phone phone, String id) {
		View v = phone.find(id);
		assertNotNull("no list " + id + "\n" + phone.screen(), v);
		return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
	}

	/** The rows of a list below its headers, drawn afresh. */
	private static View listRow(Phone phone, String id, int n) {
		ListView lv = listView(phone, id);
		int at = lv.getHeaderViewsCount() + n;
		assertTrue(phone.screen(), at < lv.getAdapter().getCount() - lv.getFooterViewsCount());
		// the row as it is on screen, where it is laid out
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (lv.getFirstVisiblePosition() + i == at) {
				return lv.getChildAt(i);
			}
		}
		return lv.getAdapter().getView(at, null, lv);
	}

	private static int dataRows(Phone phone, String id) {
		ListView lv = listView(phone, id);
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** The topics' texts of a topic list, top to bottom. */
	private static List<String> topicTexts(Phone phone, String id) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < dataRows(phone, id); i++) {
			texts.add(((TextView) listRow(phone, id, i).findViewById(R.id.tvPublishDetail)).getText().toString());
		}
		return texts;
	}

	/** The comments' texts of the open topic, top to bottom. */
	private static List<String> commentTexts(Phone phone) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < dataRows(phone, "rlvCommentlist"); i++) {
			texts.add(((TextView) listRow(phone, "rlvCommentlist", i).findViewById(R.id.tvCommentContent)).getText().toString());
		}
		return texts;
	}

	/** The on-screen row of a list that shows this text; the list is scrolled to it first, as a user would. */
	private static View row(Phone phone, String id, String text) {
		ListView lv = listView(phone, id);
		for (int at = 0; at < lv.getAdapter().getCount(); at++) {
			if (texts(lv.getAdapter().getView(at, null, lv)).contains(" " + text + " |")) {
				if (at < lv.getFirstVisiblePosition() || at > lv.getLastVisiblePosition() - 1) {
					lv.setSelection(at);
					phone.settle(200);
				}
				View v = lv.getChildAt(at - lv.getFirstVisiblePosition());
				assertNotNull(phone.screen(), v);
				return v;
			}
		}
		throw new AssertionError("no row " + text + " in " + id + "\n" + phone.screen());
	}

	private static int count(View row, int id) {
		return Integer.parseInt(((TextView) row.findViewById(id)).getText().toString());
	}

	/** The pictures in a topic's picture grid that have loaded from the server. */
	private static int pictures(View row) {
		int n = 0;
		ViewGroup grid = (ViewGroup) row.findViewById(R.id.picture_gridlayout);
		for (int i = 0; i < grid.getChildCount(); i++) {
			View c = grid.getChildAt(i);
			for (int k = 0; k < (c instanceof ImageView ? 1 : ((ViewGroup) c).getChildCount()); k++) {
				ImageView picture = (ImageView) (c instanceof ImageView ? c : ((ViewGroup) c).getChildAt(k));
				n += showsPicture(picture) ? 1 : 0;
			}
		}
		return n;
	}

	// ------------------------------------------------------------------------------- outside the app

	private static String repeat(String s, int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(s);
		}
		return sb.toString();
	}
}
