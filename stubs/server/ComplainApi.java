// Stand-in for the community's server: repairs and complaints (NewComplainAndRepairActivity's form,
// VoiceActivity's voice complaint, NewMyComplainRepair's lists in BiaodanFragment and VoiceFragment,
// ComplainInfoActivity and RepairInfoActivity with their rating). Each entry belongs to the customer
// who sent it and to the room it was sent for; the lists show the caller's entries of one room.
// Uploaded pictures and voice clips are kept and served back under /files/. The property office
// handles the entries outside the app, so entries that it has handled are seeded ("complaints").
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ComplainApi {

	/** type of an entry as the lists ask for it: the form (表单) or the voice complaint (语音). */
	static final String FORM = "1", VOICE = "2";
	/** theme_type as the app sends it. */
	static final String SUGGESTION = "1", REPAIR = "2";
	/**
	 * States: 1 sent, 2 being handled, 3 handled (the sender may rate it), 7 handled and rated. The
	 * app itself writes "7" and "已处理，已经评价" into a row it has just rated.
	 */
	static final String SENT = "1", HANDLING = "2", HANDLED = "3", RATED = "7";
	/** The most voice clips one voice complaint carries (RecordButton allows 4). */
	static final int MAX_VOICES = 4;

	static final class Voice {
		String url;
		int seconds;
	}

	static final class Entry {
		String id, type, customerId, communityId, roomId, themeType;
		String userName = "", userTel = "", userAddress = "", category = "", repairType = "";
		String appointmentTime = "", content = "", times = "", levels = "", contentAddress = "";
		String state = SENT, result = "", evaluateState = "", evaluateNote = "";
		List<String> images = new ArrayList<>();
		List<Voice> voices = new ArrayList<>();
		LocalDateTime created;
	}

	static final class Complaints {
		final Map<String, Entry> entries = new LinkedHashMap<>();
	}


	private ComplainApi() {
	}

	static void register(final CommunityServer s) throws Exception {
		final Store st = s.store;
		final Complaints all = load(st, st.seed);

		// The form (表单意见报修): a repair (theme_type 2) or a suggestion (1) for a room of the caller,
		// with category, text and up to 4 pictures (upload_file_img1..total_img). Success is "0".
		s.route("POST", "/1.0/complain/complainAdd", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Customer c = CommunityServer.user(r);
				String room = r.p("room_id").trim();
				String theme = r.p("theme_type").trim();
				String refused = refusal(st, c, room, theme, r.p("user_tel").trim(), r.p("content"),
						r.p("appointment_time").trim());
				if (refused != null) {
					return Resp.ok(Resp.answer("2", refused));
				}
				if (r.p("user_name").trim().equals("")) {
					return Resp.ok(Resp.answer("2", "请填写姓名"));
				}
				if (theme.equals(SUGGESTION) && r.p("content_address").trim().equals("")) {
					return Resp.ok(Resp.answer("2", "请填写位置地点"));
				}
				Entry e = newEntry(st, c, FORM, room, theme);
				e.userName = r.p("user_name").trim();
				e.userTel = r.p("user_tel").trim();
				e.userAddress = r.p("user_address").trim().equals("") ? st.roomLabel(room) : r.p("user_address").trim();
				e.category = r.p("category").trim();
				e.repairType = theme.equals(REPAIR) ? r.p("repair_type").trim() : "";
				e.appointmentTime = r.p("appointment_time").trim();
				e.content = r.p("content").trim();
				e.times = r.p("times").trim().equals("") ? "1" : r.p("times").trim();
				e.levels = r.p("levels").trim().equals("") ? "0" : r.p("levels").trim();
				e.contentAddress = r.p("content_address").trim();
				e.images.addAll(keepFiles(st, r, "upload_file_img", r.pInt("total_img", 0), "complain"));
				all.entries.put(e.id, e);
				return Resp.ok(Resp.answer("0", "提交成功"));
			}
		});

		// The voice complaint (语音意见报修): 1 to 4 clips (upload_file_voice1..total_voice), text and
		// pictures. Success is "1". The clips' lengths are read from the files.
		s.route("POST", "/1.0/complain/voiceComplain", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Customer c = CommunityServer.user(r);
				String room = r.p("room_id").trim();
				String theme = r.p("theme_type").trim();
				String refused = refusal(st, c, room, theme, r.p("mobile").trim(), r.p("content"),
						r.p("appointment_time").trim());
				if (refused != null) {
					return Resp.ok(Resp.answer("3", refused));
				}
				int clips = 0;
				for (int i = 1; i <= r.pInt("total_voice", 0); i++) {
					Req.Part part = r.files.get("upload_file_voice" + i);
					if (part != null && part.data.length > 0) {
						clips++;
					}
				}
				if (clips < 1) {
					return Resp.ok(Resp.answer("3", "语音不能小于1条"));
				}
				if (clips > MAX_VOICES) {
					return Resp.ok(Resp.answer("3", "每次只能发送" + MAX_VOICES + "条语音信息"));
				}
				Entry e = newEntry(st, c, VOICE, room, theme);
				e.userName = r.p("name").trim().equals("") ? st.displayName(c) : r.p("name").trim();
				e.userTel = r.p("mobile").trim();
				e.contentAddress = r.p("content_address").trim().equals("") ? st.roomLabel(room)
						: r.p("content_address").trim();
				e.userAddress = st.roomLabel(room);
				e.appointmentTime = r.p("appointment_time").trim();
				e.content = r.p("content").trim();
				for (int i = 1; i <= r.pInt("total_voice", 0); i++) {
					Req.Part part = r.files.get("upload_file_voice" + i);
					if (part != null && part.data.length > 0) {
						Voice v = new Voice();
						v.url = AccountApi.keepUpload(st, part, "voice");
						v.seconds = seconds(part.data);
						e.voices.add(v);
					}
				}
				e.images.addAll(keepFiles(st, r, "upload_file_img", r.pInt("total_img", 0), "complain"));
				all.entries.put(e.id, e);
				return Resp.ok(Resp.answer("1", "提交成功"));
			}
		});

		// The caller's entries of one room (room_id) and kind (type 1 form, 2 voice), newest first,
		// page by page (page, pagesize 10).
		s.route("*", "/1.0/complain/complainNewList", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Customer c = CommunityServer.user(r);
				String type = r.p("type").trim().equals(VOICE) ? VOICE : FORM;
				String room = r.p("room_id").trim();
				List<Entry> mine = new ArrayList<>();
				for (Entry e : all.entries.values()) {
					if (e.customerId.equals(c.id) && e.roomId.equals(room) && e.type.equals(type)) {
						mine.add(e);
					}
				}
				mine.sort(new java.util.Comparator<Entry>() {
					@Override
					public int compare(Entry a, Entry b) {
						int byTime = b.created.compareTo(a.created);
						return byTime != 0 ? byTime : Integer.compare(Integer.parseInt(b.id), Integer.parseInt(a.id));
					}
				});
				List<JSONObject> page = new ArrayList<>();
				for (Entry e : Resp.page(mine, r.pInt("page", 1), r.pInt("pagesize", 10))) {
					page.add(json(st, r, e));
				}
				return Resp.ok(Resp.list("0", "获取成功", mine.size(), page));
			}
		});

		// One entry of the caller (id, type), with its pictures, clips, handling and rating.
		s.route("GET", "/1.0/complain/view", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Customer c = CommunityServer.user(r);
				Entry e = all.entries.get(r.p("id").trim());
				if (e == null || !e.customerId.equals(c.id) || !e.type.equals(r.p("type").trim())) {
					return Resp.ok(Resp.answer("1", "该记录不存在"));
				}
				return Resp.ok(Resp.obj("0", "获取成功", 1, json(st, r, e)));
			}
		});

		// The sender rates a handled entry once: evaluate_state 1 满意 or -1 不满意, with a note.
		s.route("POST", "/1.0/complain/complainComment", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Customer c = CommunityServer.user(r);
				Entry e = all.entries.get(r.p("id").trim());
				if (e == null || !e.customerId.equals(c.id) || !e.type.equals(r.p("type").trim())) {
					return Resp.ok(Resp.answer("1", "该记录不存在"));
				}
				if (e.state.equals(RATED)) {
					return Resp.ok(Resp.answer("2", "您已经评价过了"));
				}
				if (!e.state.equals(HANDLED)) {
					return Resp.ok(Resp.answer("3", "尚未处理完成,暂不能评价"));
				}
				String rating = r.p("evaluate_state").trim();
				if (!rating.equals("1") && !rating.equals("-1")) {
					return Resp.ok(Resp.answer("4", "请选择满意或不满意"));
				}
				e.evaluateState = rating.equals("1") ? "满意" : "不满意";
				e.evaluateNote = r.p("evaluate_note").trim();
				e.state = RATED;
				return Resp.ok(Resp.answer("0", "评价成功"));
			}
		});
	}

	/**
	 * Why an entry cannot be taken (the app checks the same before sending), or null: the room must
	 * be one of the caller's, the phone a mobile number, the text given; a repair's visit may not lie
	 * in the past, a suggestion's time of occurrence not in the future.
	 */
	private static String refusal(Store st, Store.Customer c, String room, String theme, String tel, String content,
			String time) {
		if (st.residentOf(c, room) == null) {
			return "请选择您的房间";
		}
		if (!theme.equals(REPAIR) && !theme.equals(SUGGESTION)) {
			return "请选择报修或意见";
		}
		if (tel.equals("")) {
			return "请填写联系电话";
		}
		if (!AccountApi.isMobile(tel)) {
			return "请填写正确的联系电话";
		}
		if (content == null || content.trim().equals("")) {
			return theme.equals(REPAIR) ? "请填写报修内容" : "请填写意见描述";
		}
		LocalDateTime at;
		try {
			at = LocalDateTime.parse(time, Store.MINUTE);
		} catch (DateTimeParseException e) {
			return theme.equals(REPAIR) ? "请选择预约时间" : "请选择发生时间";
		}
		LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES);
		if (theme.equals(REPAIR) && at.isBefore(now)) {
			return "预约时间必须为二个小时后";
		}
		// a phone's clock may run a little ahead of the server's
		if (theme.equals(SUGGESTION) && at.isAfter(now.plusMinutes(10))) {
			return "发生时间不能大于当前时间";
		}
		return null;
	}

	private static Entry newEntry(Store st, Store.Customer c, String type, String room, String theme) {
		Entry e = new Entry();
		e.id = st.newId();
		e.type = type;
		e.customerId = c.id;
		e.roomId = room;
		e.communityId = st.rooms.get(room).communityId;
		e.themeType = theme;
		e.created = LocalDateTime.now();
		return e;
	}

	/** Keeps the files PREFIX1..PREFIXn that were sent; answers their paths on this server. */
	private static List<String> keepFiles(Store st, Req r, String field, int total, String prefix) {
		List<String> paths = new ArrayList<>();
		for (int i = 1; i <= total; i++) {
			Req.Part part = r.files.get(field + i);
			if (part != null && part.data.length > 0) {
				paths.add(AccountApi.keepUpload(st, part, prefix));
			}
		}
		return paths;
	}

	/**
	 * The length of a clip in whole seconds (at least 1): an ADTS AAC stream by its frames (1024
	 * samples each), else raw 16-bit mono PCM at 8000 Hz, which is what RecorderAACUtils writes
	 * through the stand-in encoder.
	 */
	static int seconds(byte[] data) {
		int[] rates = { 96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350 };
		double secs;
		if (data.length > 7 && (data[0] & 0xff) == 0xff && (data[1] & 0xf0) == 0xf0) {
			int rateIndex = (data[2] & 0x3c) >> 2;
			int rate = rateIndex < rates.length ? rates[rateIndex] : 8000;
			int frames = 0;
			int at = 0;
			while (at + 7 <= data.length && (data[at] & 0xff) == 0xff && (data[at + 1] & 0xf0) == 0xf0) {
				int len = ((data[at + 3] & 0x03) << 11) | ((data[at + 4] & 0xff) << 3) | ((data[at + 5] & 0xe0) >> 5);
				if (len < 7) {
					break;
				}
				frames++;
				at += len;
			}
			secs = frames * 1024.0 / rate;
		} else {
			secs = data.length / 16000.0;
		}
		return Math.max(1, (int) Math.round(secs));
	}

	static String stateText(String state) {
		switch (state) {
		case SENT:
			return "已提交，等待处理";
		case HANDLING:
			return "处理中";
		case HANDLED:
			return "已处理，请评价";
		case RATED:
			return "已处理，已经评价";
		default:
			return "";
		}
	}

	private static String themeText(String theme) {
		return theme.equals(REPAIR) ? "报修" : "意见";
	}

	/** 报修频率 / 投诉频率 as sent ("times" 1, 2, 3). */
	private static String timesText(String times) {
		return times.equals("1") ? "首次" : times.equals("2") ? "二次" : "三次及以上";
	}

	/** 紧急程度 as sent ("levels" 0, 1). */
	private static String levelsText(String levels) {
		return levels.equals("1") ? "紧急(一个工作日)" : "一般(三个工作日内)";
	}

	/**
	 * An entry as both ComplaintsModel (the form) and VoiceRepairModel (the voice complaint) read
	 * it; theme_type is the word the detail screens compare with "报修".
	 */
	private static JSONObject json(Store st, Req r, Entry e) {
		JSONArray images = new JSONArray();
		for (String p : e.images) {
			images.put(r.abs(p));
		}
		JSONArray voice = new JSONArray();
		for (Voice v : e.voices) {
			voice.put(Resp.of("url", r.abs(v.url), "voice_time", String.valueOf(v.seconds)));
		}
		String created = Store.minute(e.created);
		JSONObject o = Resp.of("id", e.id, "type", e.type, "user_id", e.customerId, "community_id", e.communityId,
				"room_id", e.roomId, "user_name", e.userName, "user_tel", e.userTel, "mobile", e.userTel,
				"user_address", e.userAddress, "theme_type", themeText(e.themeType),
				"theme_type_mean", themeText(e.themeType), "category", e.category, "repair_type", e.repairType,
				"appointment_time", e.appointmentTime, "content", e.content, "content_address", e.contentAddress,
				"content_time", created, "create_time", created, "state", e.state, "state_text", stateText(e.state),
				"result", e.result, "evaluate_state", e.evaluateState, "evaluate_note", e.evaluateNote);
		if (e.type.equals(FORM)) {
			Resp.put(o, "times", timesText(e.times));
			Resp.put(o, "levels", e.themeType.equals(SUGGESTION) ? levelsText(e.levels) : "");
		}
		Resp.put(o, "images", images);
		Resp.put(o, "voice", voice);
		return o;
	}

	// ---------------------------------------------------------------- the seed

	/**
	 * Seeded entries: "minutes_ago" when sent, "time_minutes" the visit or the occurrence from then,
	 * "voice_seconds" clips of these lengths (a tone, as raw PCM like the app's recordings).
	 */
	private static Complaints load(Store st, JSONObject seed) throws Exception {
		Complaints all = new Complaints();
		LocalDateTime now = LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES);
		for (JSONObject o : Store.objects(seed.optJSONArray("complaints"))) {
			Entry e = new Entry();
			e.id = o.getString("id");
			e.type = o.optString("type", FORM);
			e.customerId = o.getString("customer_id");
			e.roomId = o.getString("room_id");
			e.communityId = st.rooms.get(e.roomId).communityId;
			e.themeType = o.optString("theme_type", REPAIR);
			Store.Customer c = st.customers.get(e.customerId);
			e.userName = o.optString("user_name", c.name);
			e.userTel = o.optString("user_tel", c.mobile);
			e.userAddress = st.roomLabel(e.roomId);
			e.category = o.optString("category");
			e.repairType = o.optString("repair_type");
			e.content = o.optString("content");
			e.times = o.optString("times", "1");
			e.levels = o.optString("levels", "0");
			e.contentAddress = o.optString("content_address", e.type.equals(VOICE) ? e.userAddress : "");
			e.state = o.optString("state", SENT);
			e.result = o.optString("result");
			e.evaluateState = o.optString("evaluate_state");
			e.evaluateNote = o.optString("evaluate_note");
			e.created = now.minusMinutes(o.optInt("minutes_ago"));
			e.appointmentTime = Store.minute(e.created.plusMinutes(o.optInt("time_minutes")));
			e.images.addAll(Store.strings(o.optJSONArray("images")));
			JSONArray clips = o.optJSONArray("voice_seconds");
			for (int i = 0; clips != null && i < clips.length(); i++) {
				Store.Upload u = new Store.Upload();
				u.contentType = "audio/aac";
				u.data = tone(clips.getInt(i));
				String name = "voice-seed" + e.id + "-" + (i + 1) + ".aac";
				st.uploads.put(name, u);
				Voice v = new Voice();
				v.url = "/files/" + name;
				v.seconds = seconds(u.data);
				e.voices.add(v);
			}
			all.entries.put(e.id, e);
		}
		return all;
	}

	/** A 440 Hz tone of this many seconds: 16-bit mono PCM at 8000 Hz, low byte first. */
	private static byte[] tone(int secs) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < secs * 8000; i++) {
			short s = (short) (Math.sin(2 * Math.PI * 440 * i / 8000.0) * 8000);
			out.write(s & 0xff);
			out.write((s >> 8) & 0xff);
		}
		return out.toByteArray();
	}
}
