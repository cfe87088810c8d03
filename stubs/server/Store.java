// Stand-in for the community's server: its state, kept in memory and seeded from seed.json.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Everything the server knows. Handlers run one at a time (the server locks this object), so the
 * collections here need no locking of their own.
 */
final class Store {

	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	static final class City {
		String id, cityname, pinyin;
	}

	static final class Community {
		String id, name, initials, pinyin, regionId, address;
		List<String> icons = new ArrayList<>();
		Map<String, List<String>> phones = new LinkedHashMap<>();
		boolean feeOpen = true;
		String feeMessage = "";
	}

	static final class Room {
		String id, communityId, buildId, buildName, roomNo, kind;
	}

	/** One person's place in one room, as the property office records it. */
	static final class Resident {
		String roomId, mobile, name, type;
		String beginTime = "", endTime = "";
		String inviteId = "";
	}

	static final class Customer {
		String id, mobile, username = "", password, nickname = "", name = "", email = "", signature = "";
		String type = "1", isPush = "1", isEmployee = "0", isShowInNeighbor = "1";
		String defaultRoomId = "", portraitUrl = "";
		String registrationId = "", alias = "", tag = "", inviteCode = "";
		String banMessage = "", banStart = "", banEnd = "";
		boolean disabled;
	}

	static final class SmsCode {
		String mobile, code, type;
		long expires;
		boolean used;
	}

	static final class Event {
		// noticeId: the notice (fresh news) that the event is about, if any.
		String id, communityId, title, event, time, noticeId;
		LocalDate date;
	}

	static final class News {
		String id, communityId, categoryId, author, title, content;
		LocalDate date, start, end;
	}

	static final class Topic {
		String id, communityId, categoryId, userId, content;
		List<String> images = new ArrayList<>();
		LocalDateTime created;
		Set<String> likes = new LinkedHashSet<>();
		Set<String> shareVotes = new LinkedHashSet<>();
		List<String[]> complaints = new ArrayList<>();
	}

	static final class Comment {
		String id, topicId, pid, userId, content;
		LocalDateTime created;
	}

	/** A line in someone's reply list: another user commented on or liked their topic. */
	static final class Notice {
		String id, toUserId, fromUserId, topicId, type, comment;
		LocalDateTime created;
		boolean read;
	}

	static final class Invite {
		String id, inviterId, roomId, name, mobile, type, remark = "";
		String beginTime = "", endTime = "";
		int status;
		LocalDateTime created;
		boolean hiddenForInviter;
	}

	static final class Upload {
		String contentType;
		byte[] data;
	}

	final String salt;
	final Map<String, String> roomKinds = new LinkedHashMap<>();
	final List<City> cities = new ArrayList<>();
	final Map<String, Community> communities = new LinkedHashMap<>();
	final Map<String, Room> rooms = new LinkedHashMap<>();
	final List<Resident> residents = new ArrayList<>();
	final Map<String, Customer> customers = new LinkedHashMap<>();
	/** Signing key of a device to the customer logged in on it. */
	final Map<String, String> sessions = new HashMap<>();
	/** Keys whose login ended because the customer logged in on another device. */
	final Set<String> kickedKeys = new java.util.HashSet<>();
	final Map<String, SmsCode> smsCodes = new HashMap<>();
	/** Token given for a checked SMS code, to the mobile it was checked for. */
	final Map<String, String> tokens = new HashMap<>();
	final List<JSONObject> adverts = new ArrayList<>();
	final List<JSONObject> finds = new ArrayList<>();
	final Map<String, JSONObject> versions = new LinkedHashMap<>();
	final Map<String, JSONObject> clauses = new LinkedHashMap<>();
	final List<JSONObject> topicCategories = new ArrayList<>();
	final List<JSONObject> noticeCategories = new ArrayList<>();
	final List<News> news = new ArrayList<>();
	final List<Event> events = new ArrayList<>();
	final Map<String, Topic> topics = new LinkedHashMap<>();
	final Map<String, Comment> comments = new LinkedHashMap<>();
	final List<Notice> notices = new ArrayList<>();
	final Map<String, Invite> invites = new LinkedHashMap<>();
	final Map<String, Upload> uploads = new HashMap<>();
	/** The seed, for the areas (shops, orders, fees...) that read their part of it as they register. */
	final JSONObject seed;
	/** The state of the areas that other handlers read (ShopApi.Shops, OrderApi.Orders, WaterApi.Water), by class. */
	private final Map<Class<?>, Object> areas = new HashMap<>();

	private final SecureRandom random = new SecureRandom();
	private int nextId = 1000;

	Store(File seedFile) throws Exception {
		String text = new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8);
		StringBuilder json = new StringBuilder();
		for (String line : text.split("\n")) {
			// The seed file may carry "//" comment lines, which JSON itself does not allow.
			if (!line.trim().startsWith("//")) {
				json.append(line).append('\n');
			}
		}
		seed = new JSONObject(json.toString());
		salt = seed.optString("auth_salt", "salt");
		LocalDateTime now = LocalDateTime.now();
		LocalDate today = LocalDate.now();

		JSONObject kinds = seed.optJSONObject("room_kinds");
		if (kinds != null) {
			for (String k : keys(kinds)) {
				roomKinds.put(k, kinds.getString(k));
			}
		}
		for (JSONObject o : objects(seed.optJSONArray("cities"))) {
			City c = new City();
			c.id = o.getString("id");
			c.cityname = o.getString("cityname");
			c.pinyin = o.optString("pinyin");
			cities.add(c);
		}
		for (JSONObject o : objects(seed.optJSONArray("communities"))) {
			Community c = new Community();
			c.id = o.getString("id");
			c.name = o.getString("communityname");
			c.initials = o.optString("communityinitials", "#");
			c.pinyin = o.optString("pinyin");
			c.regionId = o.optString("region_id");
			c.address = o.optString("address");
			c.icons.addAll(strings(o.optJSONArray("icons")));
			JSONObject phones = o.optJSONObject("phones");
			if (phones != null) {
				for (String k : keys(phones)) {
					c.phones.put(k, strings(phones.optJSONArray(k)));
				}
			}
			JSONObject fee = o.optJSONObject("fee_switch");
			if (fee != null) {
				c.feeOpen = fee.optBoolean("open", true);
				c.feeMessage = fee.optString("message");
			}
			communities.put(c.id, c);
			for (JSONObject b : objects(o.optJSONArray("builds"))) {
				for (JSONObject r : objects(b.optJSONArray("rooms"))) {
					Room room = new Room();
					room.id = r.getString("id");
					room.communityId = c.id;
					room.buildId = b.getString("id");
					room.buildName = b.getString("name");
					room.roomNo = r.getString("room_no");
					room.kind = r.optString("room_kind", "1");
					rooms.put(room.id, room);
				}
			}
		}
		for (JSONObject o : objects(seed.optJSONArray("residents"))) {
			Resident r = new Resident();
			r.roomId = o.getString("room_id");
			r.mobile = o.getString("mobile");
			r.name = o.optString("name");
			r.type = o.optString("type", "2");
			r.beginTime = o.optString("begin_time");
			r.endTime = o.optString("end_time");
			residents.add(r);
		}
		for (JSONObject o : objects(seed.optJSONArray("customers"))) {
			Customer c = new Customer();
			c.id = o.getString("id");
			c.mobile = o.getString("mobile");
			c.username = o.optString("username");
			// The app sends the MD5 of what was typed, so a seeded plain password is kept as its MD5.
			c.password = md5(o.getString("password"));
			c.nickname = o.optString("nickname");
			c.name = o.optString("name");
			c.email = o.optString("email");
			c.signature = o.optString("signature");
			c.type = o.optString("type", "1");
			c.isPush = o.optString("is_push", "1");
			c.isEmployee = o.optString("is_employee", "0");
			c.defaultRoomId = o.optString("default_room_id");
			c.portraitUrl = o.optString("portrait");
			customers.put(c.id, c);
		}
		adverts.addAll(objects(seed.optJSONArray("adverts")));
		finds.addAll(objects(seed.optJSONArray("finds")));
		for (JSONObject o : objects(seed.optJSONArray("versions"))) {
			versions.put(o.getString("type"), o);
		}
		for (JSONObject o : objects(seed.optJSONArray("clauses"))) {
			clauses.put(o.getString("id"), o);
		}
		topicCategories.addAll(objects(seed.optJSONArray("topic_categories")));
		noticeCategories.addAll(objects(seed.optJSONArray("notice_categories")));
		for (JSONObject o : objects(seed.optJSONArray("fresh_news"))) {
			News n = new News();
			n.id = o.getString("id");
			n.communityId = o.getString("community_id");
			n.categoryId = o.optString("category_id");
			n.author = o.optString("author");
			n.title = o.getString("title");
			n.content = o.optString("content");
			n.date = today.plusDays(o.optInt("day_offset"));
			if (o.has("start_day_offset")) {
				n.start = today.plusDays(o.optInt("start_day_offset"));
				n.end = today.plusDays(o.optInt("end_day_offset"));
			}
			news.add(n);
		}
		for (JSONObject o : objects(seed.optJSONArray("events"))) {
			Event e = new Event();
			e.id = o.getString("id");
			e.communityId = o.getString("community_id");
			e.title = o.getString("title");
			e.event = o.optString("event", "公告");
			e.time = o.optString("time", "");
			e.noticeId = o.optString("notice_id", "");
			// "date" (yyyy-MM-dd) for a fixed day, else "day_offset" from today
			e.date = o.has("date") ? LocalDate.parse(o.getString("date"), DAY) : today.plusDays(o.optInt("day_offset"));
			events.add(e);
		}
		for (JSONObject o : objects(seed.optJSONArray("topics"))) {
			Topic t = new Topic();
			t.id = o.getString("id");
			t.communityId = o.getString("community_id");
			t.categoryId = o.getString("category_id");
			t.userId = o.getString("user_id");
			t.content = o.optString("content");
			t.images.addAll(strings(o.optJSONArray("images")));
			t.likes.addAll(strings(o.optJSONArray("likes")));
			t.created = now.minusMinutes(o.optInt("minutes_ago"));
			topics.put(t.id, t);
		}
		for (JSONObject o : objects(seed.optJSONArray("comments"))) {
			Comment c = new Comment();
			c.id = o.getString("id");
			c.topicId = o.getString("topic_id");
			c.pid = o.optString("pid", "0");
			c.userId = o.getString("user_id");
			c.content = o.optString("content");
			c.created = now.minusMinutes(o.optInt("minutes_ago"));
			comments.put(c.id, c);
		}
	}

	/** Keeps an area's state for the other handlers; answers it. */
	<T> T keep(T area) {
		areas.put(area.getClass(), area);
		return area;
	}

	<T> T area(Class<T> type) {
		return type.cast(areas.get(type));
	}

	// ---------------------------------------------------------------- ids, keys and hashes

	synchronized String newId() {
		return String.valueOf(++nextId);
	}

	String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}

	String randomCode() {
		return String.format("%06d", random.nextInt(1000000));
	}

	/** The secret that belongs to a key: derived from the key, so keys outlive a restart. */
	String secretFor(String key) {
		return md5(key + ":" + salt);
	}

	static String md5(String s) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] b = md.digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte x : b) {
				sb.append(String.format("%02x", x & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- customers and rooms

	Customer customerByMobile(String mobile) {
		for (Customer c : customers.values()) {
			if (c.mobile.equals(mobile)) {
				return c;
			}
		}
		return null;
	}

	Customer customerByLogin(String login) {
		Customer c = customerByMobile(login);
		if (c != null) {
			return c;
		}
		for (Customer x : customers.values()) {
			if (!x.username.equals("") && x.username.equals(login)) {
				return x;
			}
		}
		return null;
	}

	/** The name other residents see: nickname, else real name, else the masked mobile. */
	String displayName(Customer c) {
		if (c == null) {
			return "邻居";
		}
		if (!c.nickname.equals("")) {
			return c.nickname;
		}
		if (!c.name.equals("")) {
			return c.name;
		}
		return c.mobile.length() == 11 ? c.mobile.substring(0, 3) + "****" + c.mobile.substring(7) : c.mobile;
	}

	static boolean active(Resident r) {
		if (r.endTime == null || r.endTime.equals("")) {
			return true;
		}
		try {
			return !LocalDate.parse(r.endTime, DAY).isBefore(LocalDate.now());
		} catch (Exception e) {
			return true;
		}
	}

	/** The customer's current places, the default room first. */
	List<Resident> roomsOf(Customer c) {
		List<Resident> list = new ArrayList<>();
		for (Resident r : residents) {
			if (r.mobile.equals(c.mobile) && active(r) && rooms.containsKey(r.roomId)) {
				list.add(r);
			}
		}
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).roomId.equals(c.defaultRoomId)) {
				list.add(0, list.remove(i));
				break;
			}
		}
		return list;
	}

	Resident residentOf(Customer c, String roomId) {
		for (Resident r : roomsOf(c)) {
			if (r.roomId.equals(roomId)) {
				return r;
			}
		}
		return null;
	}

	/** Owner over family over tenant; "1" (not certified) without rooms. */
	String typeFromRooms(Customer c) {
		String best = "1";
		for (Resident r : roomsOf(c)) {
			if (r.type.equals("2")) {
				return "2";
			}
			if (r.type.equals("3") || (r.type.equals("4") && best.equals("1"))) {
				best = r.type;
			}
		}
		return best;
	}

	boolean livesIn(Customer c, String communityId) {
		for (Resident r : roomsOf(c)) {
			if (rooms.get(r.roomId).communityId.equals(communityId)) {
				return true;
			}
		}
		return false;
	}

	/** The community of the customer's default room, or "" without rooms. */
	String homeCommunity(Customer c) {
		List<Resident> list = roomsOf(c);
		return list.isEmpty() ? "" : rooms.get(list.get(0).roomId).communityId;
	}

	String roomLabel(String roomId) {
		Room room = rooms.get(roomId);
		if (room == null) {
			return "";
		}
		Community c = communities.get(room.communityId);
		return (c == null ? "" : c.name) + "-" + room.buildName + "-" + room.roomNo;
	}

	// ---------------------------------------------------------------- small helpers

	static String day(LocalDate d) {
		return d.format(DAY);
	}

	static String minute(LocalDateTime t) {
		return t.format(MINUTE);
	}

	static List<String> keys(JSONObject o) {
		List<String> list = new ArrayList<>();
		java.util.Iterator<String> it = o.keys();
		while (it.hasNext()) {
			list.add(it.next());
		}
		return list;
	}

	static List<JSONObject> objects(JSONArray a) {
		List<JSONObject> list = new ArrayList<>();
		if (a != null) {
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.optJSONObject(i);
				if (o != null) {
					list.add(o);
				}
			}
		}
		return list;
	}

	static List<String> strings(JSONArray a) {
		List<String> list = new ArrayList<>();
		if (a != null) {
			for (int i = 0; i < a.length(); i++) {
				list.add(a.optString(i));
			}
		}
		return list;
	}

	static <T> List<T> reversed(List<T> list) {
		List<T> copy = new ArrayList<>(list);
		Collections.reverse(copy);
		return copy;
	}
}
