package com.melverel.ComplaintsAndRepair;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.melverel.R;
import com.melverel.main.MainActivity;
import com.melverel.main.NewRoomSelecterActivity;
import com.melverel.photoview.ViewPagerActivity;
import com.melverel.start.Phone;
import com.melverel.start.TestServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static com.melverel.start.Steps.click;
import static com.melverel.start.Steps.expectToast;
import static com.melverel.start.Steps.list;
import static com.melverel.start.Steps.loggedIn;
import static com.melverel.start.Steps.meTab;
import static com.melverel.start.Steps.pickPictures;
import static com.melverel.start.Steps.rowWith;
import static com.melverel.start.Steps.showsPicture;
import static com.melverel.start.Steps.text;
import static com.melverel.start.Steps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Repairs and complaints, each job run from the launcher as a new user would (银禧花园 picked from the
 * city list, then the seeded resident 张伟 logs in): the form with a category, text and pictures; the
 * voice complaint recorded and sent; my repairs and complaints, one opened, a handled one rated. Then
 * the rules the jobs rest on: an empty description and a malformed phone number are refused, a
 * recording too short or slid away is dropped, each room keeps its own list.
 * <p>
 * 意见报修 is opened with the home tab's 报修 icon, 我的意见报修 with the Me tab's 我的投诉/报修. The
 * phone's storage is mounted; its gallery, microphone (a 440 Hz tone) and player are the start's
 * (com.melverel.start.Devices).
 * Texts are made unique per test: the server is shared by the JVM.
 */
@RunWith(RobolectricTestRunner.class)
// Pictures decoded as on a phone, so one the server does not serve as a picture does not show.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComplaintsTest {

	/** The seeded owner of 银禧花园 1栋-101 (default) and 2栋-1102, who sent the seeded entries. */
	private static final String OWNER = "13800000000";

	@BeforeClass
	public static void server() {
		TestServer.start();
	}

	// ------------------------------------------------------------------------------- the jobs

	/**
	 * 1. A repair (有偿维修, 中修) with two pictures and a suggestion (环境卫生, urgent) with one picture
	 * are sent from the form; both are in my list with their categories, and the pictures are served
	 * back.
	 */
	@Test
	public void submitRepairAndSuggestionWithPictures() throws Exception {
		Phone phone = loggedIn(OWNER);
		openRepairs(phone);
		assertEquals("银禧花园-1栋-101(张伟)", text(phone, "room_name"));
		assertEquals("报修受理时间为每天8:00-20:00，紧急报修请拨打物业电话。", text(phone, "tv_attention"));

		// the office's phone numbers
		phone.tap("物业电话");
		assertTrue(phone.screen(), phone.shows("020-38880001"));
		phone.back();
		phone.top(ComplainRepairInfoActivity.class);

		phone.tap("表单意见报修");
		phone.top(NewComplainAndRepairActivity.class);
		assertEquals("张伟", text(phone, "tv_name"));
		assertEquals(OWNER, text(phone, "etPhone"));
		assertFalse("no kind of repair for 邻里关系", shown(phone, "weixiu_linear"));
		choose(phone, "spinnerproblemcategory", "有偿维修");
		assertTrue(shown(phone, "weixiu_linear"));
		assertEquals("[小修, 中修, 大修]", items(phone, "spinnerxiucategory").toString());
		choose(phone, "spinnerxiucategory", "中修");
		choose(phone, "baoxiu_pinlv", "二次");
		phone.type("jutididian", "厨房");
		phone.type("etContent", "水管接口漏水-表单报修");
		pickPictures(phone, 2);
		assertEquals(3, count(phone, "biaodan_pic"));
		String visit = text(phone, "tv_yuyueday") + " " + text(phone, "tv_yuyuetime");
		phone.tap("提交");
		phone.settle(2000);
		expectToast(phone, "提交成功");
		phone.top(ComplainRepairInfoActivity.class);

		phone.tap("表单意见报修");
		choose(phone, "yijian_baoxiu", "意见");
		assertEquals("发生时间", text(phone, "yuyue_time_tv"));
		assertEquals("意见描述", text(phone, "baoxiuneirong"));
		assertFalse(shown(phone, "weixiu_linear"));
		choose(phone, "spinnerproblemcategory", "环境卫生");
		choose(phone, "jinjichengdu", "紧急(一个工作日)");
		phone.type("jutididian", "3栋门口");
		phone.type("etContent", "快递柜旁堆满纸箱-表单意见");
		pickPictures(phone, 1);
		phone.tap("提交");
		phone.settle(2000);
		expectToast(phone, "提交成功");
		phone.top(ComplainRepairInfoActivity.class);

		// both are the newest of my forms for 1栋-101
		phone.back();
		openMyList(phone);
		assertTrue(rowText(phone, 1), rowText(phone, 1).contains("快递柜旁堆满纸箱-表单意见"));
		assertTrue(rowText(phone, 2), rowText(phone, 2).contains("水管接口漏水-表单报修"));
		assertTrue(rowText(phone, 2), rowText(phone, 2).contains("已提交，等待处理"));

		openRow(phone, "水管接口漏水-表单报修");
		phone.top(ComplainInfoActivity.class);
		assertEquals("报修", text(phone, "tvcategory"));
		assertEquals("有偿维修", text(phone, "tvproblemcategory"));
		assertEquals("中修", text(phone, "tvweixiucategory"));
		assertEquals("二次", text(phone, "tvtimes"));
		assertEquals("厨房", text(phone, "tvjutiaddress"));
		assertEquals(visit, text(phone, "tvyuyuetime"));
		assertEquals("银禧花园-1栋-101", text(phone, "tvAddress"));
		assertFalse(shown(phone, "chengdu_lin"));
		assertEquals(2, pictures(phone));
		// a picture opens in the viewer
		click(phone, ((LinearLayout) phone.find("imageslin")).getChildAt(1));
		phone.top(ViewPagerActivity.class);
		phone.back();
		phone.back();

		openRow(phone, "快递柜旁堆满纸箱-表单意见");
		phone.top(ComplainInfoActivity.class);
		assertEquals("意见", text(phone, "tvcategory"));
		assertEquals("环境卫生", text(phone, "tvproblemcategory"));
		assertEquals("紧急(一个工作日)", text(phone, "tvchengdu"));
		assertEquals("位置地点", text(phone, "didian_tv"));
		assertEquals("3栋门口", text(phone, "tvjutiaddress"));
		assertFalse(shown(phone, "weixiucategory_lin"));
		assertEquals(1, pictures(phone));
	}

	/**
	 * 2. A voice complaint: the record button is held for two seconds of the phone's time while the
	 * microphone hears a tone, the clip shows as 2'' and plays, and 提交 sends it with the text; in
	 * 我的意见报修's 语音 tab it opens with the clip the server kept, which downloads and plays.
	 */
	@Test
	public void recordAndSendVoiceComplaint() throws Exception {
		phoneHardware();
		Phone phone = loggedIn(OWNER);
		openRepairs(phone);
		phone.tap("语音意见报修");
		phone.top(VoiceActivity.class);
		assertEquals("张伟", text(phone, "tv_name"));
		phone.type("etPublicContent", "楼道灯不亮-语音报修");

		phone.hold("recorder_button", 2.2);
		assertFalse(phone.screen(), phone.shows("手指上滑,取消发送"));

		// the clip: about two seconds of the tone, as 16-bit PCM at 8000 Hz through the stand-in encoder
		LinearLayout voices = (LinearLayout) phone.find("voice");
		assertEquals(1, voices.getChildCount());
		assertEquals("2''", ((TextView) voices.getChildAt(0).findViewById(R.id.voice_time_tv)).getText().toString());
		File clip = newestClip();
		long recorded = clip.length();
		assertTrue("recorded " + recorded, recorded >= 30000 && recorded <= 48000);
		assertEquals(12, peak(clip) / 1000);
		String seconds = Math.max(1, Math.round(recorded / 16000.0)) + "''";

		// the clip plays (its button animates) and stops by itself
		ImageButton play = (ImageButton) voices.getChildAt(0).findViewById(R.id.voice_second_img);
		click(phone, play);
		assertTrue(play.getBackground() instanceof AnimationDrawable);
		phone.settle(3000);
		assertFalse(play.getBackground() instanceof AnimationDrawable);

		phone.tap("提交");
		phone.settle(2000);
		expectToast(phone, "提交成功");
		phone.top(ComplainRepairInfoActivity.class);
		// the page's recordings are deleted once it closes
		assertFalse(clip.getPath(), clip.exists());
		phone.back();

		openMyList(phone);
		phone.tap("语音");
		openRow(phone, "楼道灯不亮-语音报修");
		RepairInfoActivity info = phone.top(RepairInfoActivity.class);
		assertEquals("报修", text(phone, "tvcategory"));
		assertEquals("预约时间", text(phone, "tvRServiceTime"));
		assertEquals(OWNER, text(phone, "tvphone"));
		assertEquals("银禧花园-1栋-101", text(phone, "tvaddress"));
		assertEquals("已提交，等待处理", text(phone, "tvInfo"));
		LinearLayout kept = (LinearLayout) phone.find("voiceslin");
		assertEquals(1, kept.getChildCount());
		assertEquals(seconds, ((TextView) kept.getChildAt(0).findViewById(R.id.voice_time_tv)).getText().toString());
		// the server kept the clip as it was sent, and the screen downloaded it
		File downloaded = new File(info.getExternalCacheDir(), "示例应用/download/audio").listFiles()[0];
		assertTrue(downloaded.getName(), downloaded.getName().endsWith(".aac"));
		assertTrue(downloaded.length() >= recorded);
		ImageButton again = (ImageButton) kept.getChildAt(0).findViewById(R.id.voice_second_img);
		click(phone, again);
		assertTrue(again.getBackground() instanceof AnimationDrawable);
	}

	/**
	 * 3. My repairs and complaints: the forms of 1栋-101 newest first; a handled repair opens with the
	 * office's result and is rated 不满意 with a note; a handled voice repair is rated 满意. A rated
	 * entry shows its rating and offers no more rating.
	 */
	@Test
	public void myListOpenAndRateHandledOnes() throws Exception {
		Phone phone = loggedIn(OWNER);
		openMyList(phone);
		assertEquals("银禧花园-1栋-101(张伟)", text(phone, "room_name"));
		int handled = rowWith(phone, "listview", "厨房水龙头漏水，关不紧");
		int rated = rowWith(phone, "listview", "垃圾桶每天晚上才清理，气味很大");
		assertTrue(handled < rated);
		assertTrue(rowText(phone, handled), rowText(phone, handled).contains("已处理，请评价"));

		openRow(phone, "垃圾桶每天晚上才清理，气味很大");
		phone.top(ComplainInfoActivity.class);
		assertEquals("满意", text(phone, "userfankui"));
		assertEquals("处理及时", text(phone, "fankuiyijian"));
		assertFalse(shown(phone, "pingjia_rela"));
		phone.back();

		openRow(phone, "厨房水龙头漏水，关不紧");
		phone.top(ComplainInfoActivity.class);
		assertEquals("已上门更换水龙头阀芯，请确认是否修好", text(phone, "result"));
		assertEquals(1, pictures(phone));
		assertTrue(shown(phone, "pingjia_rela"));
		phone.tap("不满意");
		phone.type("pingjia_edit", "还是有点滴水");
		phone.tap("提交评价");
		expectToast(phone, "评价成功");
		assertFalse(shown(phone, "pingjia_rela"));
		assertEquals("不满意", text(phone, "userfankui"));
		assertEquals("已处理，已经评价", text(phone, "tvInfo"));
		phone.back();
		phone.top(NewMyComplainRepair.class);
		phone.settle(1500);
		assertTrue(rowText(phone, rowWith(phone, "listview", "厨房水龙头漏水")),
				rowText(phone, rowWith(phone, "listview", "厨房水龙头漏水")).contains("已处理，已经评价"));
		// opened again, the server's rating shows and no form
		openRow(phone, "厨房水龙头漏水，关不紧");
		assertEquals("不满意", text(phone, "userfankui"));
		assertEquals("还是有点滴水", text(phone, "fankuiyijian"));
		assertFalse(shown(phone, "pingjia_rela"));
		phone.back();

		phone.tap("语音");
		openRow(phone, "卫生间天花板渗水");
		phone.top(RepairInfoActivity.class);
		assertEquals("4''", text(phone, "voice_time_tv"));
		assertEquals("已联系楼上住户处理防水", text(phone, "result"));
		phone.type("pingjia_edit", "很快就修好了");
		phone.tap("提交评价");
		expectToast(phone, "评价成功");
		assertEquals("满意", text(phone, "userfankui"));
		assertEquals("很快就修好了", text(phone, "fankuiyijian"));
	}

	// ------------------------------------------------------------------------------- the rules

	/** The form and the voice form refuse an empty description; a suggestion needs its place first. */
	@Test
	public void emptyDescriptionIsRefused() {
		phoneHardware();
		Phone phone = loggedIn(OWNER);
		openRepairs(phone);
		phone.tap("表单意见报修");
		phone.tap("提交");
		expectToast(phone, "请填写报修内容");
		choose(phone, "yijian_baoxiu", "意见");
		phone.tap("提交");
		expectToast(phone, "请填写位置地点");
		phone.type("jutididian", "小区门口");
		phone.tap("提交");
		expectToast(phone, "请填写意见描述");
		phone.top(NewComplainAndRepairActivity.class);
		// leaving asks first
		phone.back();
		assertTrue(phone.screen(), phone.shows("是否确认离开本页?"));
		phone.tap("确定");
		phone.top(ComplainRepairInfoActivity.class);

		phone.tap("语音意见报修");
		phone.tap("提交");
		expectToast(phone, "报修内容不能为空");
		phone.type("etPublicContent", "没有录音-语音规则");
		phone.tap("提交");
		expectToast(phone, "语音不能小于1条");
		phone.top(VoiceActivity.class);
	}

	/** An empty or malformed phone number is refused on both forms before anything is sent. */
	@Test
	public void malformedPhoneIsRefused() {
		phoneHardware();
		Phone phone = loggedIn(OWNER);
		openRepairs(phone);
		phone.tap("表单意见报修");
		phone.type("etContent", "电话不对-表单规则");
		phone.type("etPhone", "");
		phone.tap("提交");
		expectToast(phone, "请填写联系电话");
		phone.type("etPhone", "1380000000");
		phone.tap("提交");
		expectToast(phone, "请填写正确的联系电话");
		phone.type("etPhone", "23800000000");
		phone.tap("提交");
		expectToast(phone, "请填写正确的联系电话");
		phone.top(NewComplainAndRepairActivity.class);
		phone.back();
		phone.tap("确定");

		phone.tap("语音意见报修");
		phone.type("etPublicContent", "电话不对-语音规则");
		phone.type("etPhone", "2380000000");
		phone.tap("提交");
		expectToast(phone, "请填写正确的联系电话");
		phone.top(VoiceActivity.class);
		phone.back();
		phone.tap("确定");
		phone.back();

		// nothing of it reached the server
		openMyList(phone);
		assertFalse(phone.shows("电话不对"));
	}

	/**
	 * A repair's visit must be at least two hours ahead; a suggestion's time of occurrence may not
	 * lie ahead. Both are picked with the pickers the time fields open.
	 */
	@Test
	public void visitAndOccurrenceTimesAreChecked() {
		Phone phone = loggedIn(OWNER);
		openRepairs(phone);
		phone.tap("表单意见报修");
		phone.type("etContent", "时间不对-表单规则");
		Calendar soon = Calendar.getInstance();
		soon.add(Calendar.HOUR_OF_DAY, 1);
		phone.tap("tv_yuyuetime");
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(soon.get(Calendar.HOUR_OF_DAY), soon.get(Calendar.MINUTE));
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.settle(300);
		assertEquals(String.format("%02d:%02d", soon.get(Calendar.HOUR_OF_DAY), soon.get(Calendar.MINUTE)),
				text(phone, "tv_yuyuetime"));
		phone.tap("提交");
		expectToast(phone, "预约时间必须为二个小时后");

		choose(phone, "yijian_baoxiu", "意见");
		phone.type("jutididian", "车库入口");
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		phone.tap("tv_yuyueday");
		DatePickerDialog day = (DatePickerDialog) ShadowDialog.getLatestDialog();
		day.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		day.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.settle(300);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()), text(phone, "tv_yuyueday"));
		phone.tap("提交");
		expectToast(phone, "发生时间不能大于当前时间");
		phone.top(NewComplainAndRepairActivity.class);
	}

	/** A press shorter than 0.7 s keeps no clip; a clip slid up and let go is dropped; four is the most. */
	@Test
	public void shortOrCancelledRecordingsAreDropped() {
		phoneHardware();
		Phone phone = loggedIn(OWNER);
		openRepairs(phone);
		phone.tap("语音意见报修");
		LinearLayout voices = (LinearLayout) phone.find("voice");

		phone.hold("recorder_button", 0.2);
		expectToast(phone, "您录制的时间太短");
		assertEquals(0, voices.getChildCount());

		// slid up and let go: dropped, not kept as a short one
		phone.drag("recorder_button", 0, -80);
		assertFalse(phone.takeToasts().contains("您录制的时间太短"));
		assertEquals(0, voices.getChildCount());

		for (int i = 0; i < 4; i++) {
			phone.hold("recorder_button", 0.9);
		}
		assertEquals(4, voices.getChildCount());
		phone.hold("recorder_button", 0.9);
		assertTrue(phone.screen(), phone.shows("每次只能发送4条语音信息"));
		phone.tap("确定");
		// a clip's delete button drops it
		click(phone, voices.getChildAt(3).findViewById(R.id.voice_delete));
		assertEquals(3, voices.getChildCount());
	}

	/** Each room keeps its own list: switching to 2栋-1102 shows its repair, not 1栋-101's. */
	@Test
	public void eachRoomKeepsItsOwnList() {
		Phone phone = loggedIn(OWNER);
		openMyList(phone);
		assertTrue(phone.shows("厨房水龙头漏水"));
		assertFalse(phone.shows("阳台晾衣架坏了"));
		phone.tap("change_room");
		phone.top(NewRoomSelecterActivity.class);
		phone.row(rowWith(phone, "listview", "1102"), "listview");
		phone.top(NewMyComplainRepair.class);
		phone.settle(1500);
		assertEquals("银禧花园-2栋-1102(张伟)", text(phone, "room_name"));
		assertTrue(phone.screen(), phone.shows("阳台晾衣架坏了"));
		assertFalse(phone.shows("厨房水龙头漏水"));
		phone.tap("语音");
		assertTrue(phone.screen(), phone.shows("暂无记录"));
	}

	// ------------------------------------------------------------------------------- steps

	/** 意见报修: the home tab's 报修 icon. */
	private static void openRepairs(Phone phone) {
		phone.top(MainActivity.class);
		phone.tap("tab_home");
		phone.tap("报修");
		phone.settle(1500);
		phone.top(ComplainRepairInfoActivity.class);
	}

	/** 我的意见报修 from the Me tab. */
	private static void openMyList(Phone phone) {
		phone.top(MainActivity.class);
		meTab(phone);
		phone.tap("我的投诉/报修");
		phone.settle(1500);
		phone.top(NewMyComplainRepair.class);
	}

	/** Picks an item of a spinner as a finger would in its drop-down. */
	private static void choose(Phone phone, String spinner, String item) {
		Spinner s = (Spinner) phone.find(spinner);
		assertNotNull("no " + spinner + "\n" + phone.screen(), s);
		int at = items(phone, spinner).indexOf(item);
		assertTrue("no " + item + " in " + spinner + "\n" + phone.screen(), at >= 0);
		s.setSelection(at);
		phone.settle(300);
		assertEquals(item, s.getSelectedItem().toString());
	}

	private static List<String> items(Phone phone, String spinner) {
		Adapter a = ((Spinner) phone.find(spinner)).getAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < a.getCount(); i++) {
			out.add(a.getItem(i).toString());
		}
		return out;
	}

	/** Opens the row of the shown list that holds this text. */
	private static void openRow(Phone phone, String text) {
		AdapterView<?> av = list(phone, "listview");
		View row = av.getAdapter().getView(rowWith(phone, "listview", text), null, av);
		row.performClick();
		phone.settle(1500);
	}

	/** The phone's storage for the voice form is mounted. */
	private static void phoneHardware() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** The newest recording in the voice form's folder. */
	private static File newestClip() {
		File[] files = new File(Environment.getExternalStorageDirectory(), "示例应用/audio").listFiles();
		assertNotNull(files);
		File newest = null;
		for (File f : files) {
			if (newest == null || f.lastModified() >= newest.lastModified()) {
				newest = f;
			}
		}
		return newest;
	}

	/** The largest sample of a 16-bit PCM file. */
	private static int peak(File f) throws Exception {
		byte[] b = read(new FileInputStream(f));
		int max = 0;
		for (int i = 0; i + 1 < b.length; i += 2) {
			max = Math.max(max, Math.abs((short) ((b[i] & 0xff) | (b[i + 1] << 8))));
		}
		return max;
	}

	// ------------------------------------------------------------------------------- reading

	private static boolean shown(Phone phone, String id) {
		View v = phone.find(id);
		return v != null && v.isShown();
	}

	private static int count(Phone phone, String list) {
		return ((AdapterView<?>) phone.find(list)).getAdapter().getCount();
	}

	private static String rowText(Phone phone, int n) {
		AdapterView<?> av = list(phone, "listview");
		return texts(av.getAdapter().getView(n, null, av));
	}

	/** The pictures the detail screen shows, each one loaded from the server. */
	private static int pictures(Phone phone) {
		LinearLayout shown = (LinearLayout) phone.find("imageslin");
		int n = shown == null ? 0 : shown.getChildCount();
		for (int i = 0; i < n; i++) {
			assertTrue("picture " + i + " did not load", showsPicture((ImageView) shown.getChildAt(i)));
		}
		return n;
	}

	// ------------------------------------------------------------------------------- files

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
