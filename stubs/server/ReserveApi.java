// Stand-in for the community's server: reservations of the community's places (PlaceSelectActivity,
// PingpongPlaceActivity, SwinActivity, NewMyReservationServiceActivity's ReservationFragment with
// NewReservationAdapter, ReservationInfoActivity). Places are
// seeded from seed.json ("reserve_projects"): type 1 by the hour on courts (table tennis), type 2 by
// tickets for adults and children (swimming, with a day's quota), type 3 by named periods on a court.
// A slot held by an unpaid or paid reservation is taken; cancelling frees it.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ReserveApi {

	static final String TYPE_HOURS = "1", TYPE_TICKETS = "2", TYPE_PERIODS = "3";

	/** Order states as the app reads them ("1" unpaid and "2" paid can be cancelled). */
	static final String UNPAID = "1", PAID = "2", CANCELLED = "3", DONE = "4", EXPIRED = "5";

	/** How many days, from today, can be booked (the app shows seven day tabs). */
	static final int DAYS = 7;

	/** The answer the app looks for to reload the grid when a chosen slot went to someone else. */
	static final String TAKEN = "选择订购的时间段已被预订,请重新选择";

	/** One bookable slot of a place: "hour9" (08:00-09:00) or a named period such as "09:00-12:00". */
	static final class Slot {
		String interval, mean, price;
		/** The hour the slot starts at, to tell past slots of today. */
		int startHour;
	}

	static final class Place {
		String id, subName;
		final List<Slot> slots = new ArrayList<>();
	}

	static final class Project {
		String id, communityId, name, type, intro;
		String adultPrice = "0", childPrice = "0";
		int dayQuota = Integer.MAX_VALUE;
		/** The hour after which nothing of today can be booked any more. */
		int lastHour = 24;
		final Set<Integer> closedDayOffsets = new LinkedHashSet<>();
		final Map<String, Place> places = new LinkedHashMap<>();
	}

	/** One booked line: a slot of a place on a day, or a kind of ticket for a day. */
	static final class Line {
		String placeId, subName, date, attr, attrMean;
		double price;
		int count;
	}

	static final class Order {
		String id, customerId, projectId, type, outTradeNo, verCode, state;
		LocalDateTime created;
		double total;
		final List<Line> lines = new ArrayList<>();
	}

	/** What the server knows about reservations; one per Store. */
	static final class Reservations {
		final Map<String, Project> projects = new LinkedHashMap<>();
		final Map<String, Order> orders = new LinkedHashMap<>();
	}

	private static final DateTimeFormatter TRADE_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

	private ReserveApi() {
	}

	static void register(final CommunityServer s) throws Exception {
		final Store st = s.store;
		final Reservations rv = load(st.seed);

		// The places of a community that can be reserved, each with the days that can be booked:
		// {"result":{"resultCode":"0"},"list":[{"id","project_name","project_type","sub_name","intro","shut_time":[days]}]}.
		s.route("GET", "/1.0/reserve/index", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				String community = r.p("community_id").trim();
				List<JSONObject> list = new ArrayList<>();
				for (Project p : rv.projects.values()) {
					if (!p.communityId.equals(community)) {
						continue;
					}
					String subName = p.places.isEmpty() ? p.name : p.places.values().iterator().next().subName;
					list.add(Resp.of("id", p.id, "project_name", p.name, "project_type", p.type, "sub_name", subName,
							"intro", p.intro, "shut_time", Resp.array(openDays(p))));
				}
				if (list.isEmpty()) {
					return Resp.ok(Resp.list("1", "暂无场馆信息", 0, list));
				}
				return Resp.ok(Resp.list("0", "获取成功", list.size(), list));
			}
		});

		// One place on one day (project_id, date). Courts: "list" of {"id" (the project),"child_id"
		// (the court),"sub_name","project_type","price":[{"interval","price","is_order"}]}, is_order 0
		// free, 1 taken, 2 not open (price 0). Tickets: "obj" {"id","adult_price","child_price","left"}.
		s.route("GET", "/1.0/reserve/view", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Project p = rv.projects.get(r.p("project_id").trim());
				if (p == null) {
					return Resp.ok(Resp.answer("3", "该场馆不存在"));
				}
				LocalDate day = parseDay(r.p("date").trim());
				if (day == null || !openDays(p).contains(Store.day(day))) {
					return Resp.ok(Resp.answer("2", "该日不开放预约"));
				}
				if (p.type.equals(TYPE_TICKETS)) {
					JSONObject obj = Resp.of("id", p.id, "adult_price", p.adultPrice, "child_price", p.childPrice,
							"left", String.valueOf(ticketsLeft(rv, p, Store.day(day))));
					return Resp.ok(Resp.obj("0", "获取成功", 1, obj));
				}
				List<String> intervals = intervals(p);
				List<JSONObject> list = new ArrayList<>();
				for (Place place : p.places.values()) {
					List<JSONObject> prices = new ArrayList<>();
					for (String interval : intervals) {
						Slot slot = slot(place, interval);
						String isOrder;
						String price;
						if (slot == null || past(day, slot)) {
							isOrder = "2";
							price = "0";
						} else {
							isOrder = taken(rv, place.id, Store.day(day), interval) != null ? "1" : "0";
							price = slot.price;
						}
						prices.add(Resp.of("interval", interval, "price", price, "is_order", isOrder));
					}
					list.add(Resp.of("id", p.id, "child_id", place.id, "sub_name", place.subName,
							"project_type", p.type, "price", Resp.array(prices)));
				}
				return Resp.ok(Resp.list("0", "获取成功", list.size(), list));
			}
		});

		// A reservation. type 1 and 3: order "project,court,yyyy-MM-dd,slot,slot|project,court,...";
		// type 2: "project,yyyy-MM-dd,adults,children". The prices are the server's own. The new
		// reservation waits for payment (state 1).
		s.route("POST", "/1.0/reserve/create", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Customer c = CommunityServer.user(r);
				String type = r.p("type").trim();
				String order = r.p("order").trim();
				if (order.equals("")) {
					return Resp.ok(Resp.answer("5", "您还未选择时间段"));
				}
				Order o = type.equals(TYPE_TICKETS) ? tickets(rv, order) : slots(rv, type, order);
				o.id = st.newId();
				o.customerId = c.id;
				o.type = type;
				o.state = UNPAID;
				o.created = LocalDateTime.now();
				o.outTradeNo = "R" + o.created.format(TRADE_TIME) + o.id;
				o.verCode = st.randomCode() + st.randomCode().substring(4);
				rv.orders.put(o.id, o);
				JSONObject obj = Resp.of("id", o.id, "out_trade_no", o.outTradeNo, "total_price", money(o.total));
				return Resp.ok(Resp.obj("0", "预约成功", 1, obj));
			}
		});

		// The caller's reservations, newest first, page by page. state 0 all, 2 to come (unpaid
		// or paid, not yet past), 1 done (past).
		s.route("GET", "/1.0/reserve/orderList", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Customer c = CommunityServer.user(r);
				String filter = r.p("state").trim();
				List<JSONObject> mine = new ArrayList<>();
				for (Order o : Store.reversed(new ArrayList<>(rv.orders.values()))) {
					if (!o.customerId.equals(c.id)) {
						continue;
					}
					String state = state(o);
					boolean coming = state.equals(UNPAID) || state.equals(PAID);
					boolean done = state.equals(DONE) || state.equals(EXPIRED);
					if (filter.equals("2") && !coming || filter.equals("1") && !done) {
						continue;
					}
					mine.add(orderJson(st, rv, o));
				}
				List<JSONObject> page = Resp.page(mine, r.pInt("page", 1), r.pInt("pagesize", 10));
				return Resp.ok(Resp.list("0", "获取成功", mine.size(), page));
			}
		});

		// One of the caller's reservations: {"result":{"resultCode":"0"},"obj":{...,"detail":[...]}}.
		s.route("GET", "/1.0/reserve/orderView", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Customer c = CommunityServer.user(r);
				Order o = rv.orders.get(r.p("id").trim());
				if (o == null || !o.customerId.equals(c.id)) {
					return Resp.ok(Resp.answer("1", "订单不存在"));
				}
				return Resp.ok(Resp.obj("0", "获取成功", 1, orderJson(st, rv, o)));
			}
		});

		// Cancels one of the caller's reservations, which frees its slots: an unpaid one at any
		// time, a paid one until 24 hours before it starts.
		s.route("GET", "/1.0/reserve/cancelReserve", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Customer c = CommunityServer.user(r);
				Order o = rv.orders.get(r.p("id").trim());
				if (o == null || !o.customerId.equals(c.id)) {
					return Resp.ok(Resp.answer("1", "订单不存在"));
				}
				String state = state(o);
				if (state.equals(PAID) && !LocalDateTime.now().plusHours(24).isBefore(start(o))) {
					return Resp.ok(Resp.answer("2", "距预约时间不足24小时,不能取消"));
				}
				if (!state.equals(UNPAID) && !state.equals(PAID)) {
					return Resp.ok(Resp.answer("3", "该订单不能取消"));
				}
				o.state = CANCELLED;
				return Resp.ok(Resp.obj("0", "取消成功", 1, Resp.of("state", CANCELLED, "state_name", stateName(CANCELLED))));
			}
		});
	}

	// ---------------------------------------------------------------- booking

	/** A reservation of slots; ends the request with an answer when any slot cannot be had. */
	private static Order slots(Reservations rv, String type, String order) {
		Order o = new Order();
		Set<String> seen = new LinkedHashSet<>();
		for (String group : order.split("\\|")) {
			String[] f = group.split(",");
			if (f.length < 4) {
				throw fail("5", "预约信息不完整");
			}
			Project p = rv.projects.get(f[0].trim());
			if (p == null || p.type.equals(TYPE_TICKETS) || !p.type.equals(type)) {
				throw fail("3", "该场馆不存在");
			}
			if (o.projectId != null && !o.projectId.equals(p.id)) {
				throw fail("5", "一次只能预约一个场馆");
			}
			o.projectId = p.id;
			Place place = p.places.get(f[1].trim());
			if (place == null) {
				throw fail("3", "该场地不存在");
			}
			LocalDate day = parseDay(f[2].trim());
			if (day == null || !openDays(p).contains(Store.day(day))) {
				throw fail("4", Store.day(day == null ? LocalDate.now() : day) + "不开放预约");
			}
			for (int i = 3; i < f.length; i++) {
				String interval = f[i].trim();
				if (!seen.add(place.id + "," + Store.day(day) + "," + interval)) {
					continue;
				}
				Slot slot = slot(place, interval);
				if (slot == null || past(day, slot)) {
					throw fail("4", place.subName + " " + interval + "不可预约");
				}
				if (taken(rv, place.id, Store.day(day), interval) != null) {
					throw fail("2", TAKEN);
				}
				Line l = new Line();
				l.placeId = place.id;
				l.subName = place.subName;
				l.date = Store.day(day);
				l.attr = interval;
				l.attrMean = slot.mean;
				l.price = Double.parseDouble(slot.price);
				l.count = 1;
				o.lines.add(l);
				o.total += l.price;
			}
		}
		if (o.lines.isEmpty()) {
			throw fail("5", "您还未选择时间段");
		}
		return o;
	}

	/** A reservation of tickets: "project,yyyy-MM-dd,adults,children". */
	private static Order tickets(Reservations rv, String order) {
		String[] f = order.split(",");
		if (f.length != 4) {
			throw fail("5", "预约信息不完整");
		}
		Project p = rv.projects.get(f[0].trim());
		if (p == null || !p.type.equals(TYPE_TICKETS)) {
			throw fail("3", "该场馆不存在");
		}
		LocalDate day = parseDay(f[1].trim());
		if (day == null || !openDays(p).contains(Store.day(day))) {
			throw fail("4", "该日不开放预约");
		}
		int adults, children;
		try {
			adults = Integer.parseInt(f[2].trim());
			children = Integer.parseInt(f[3].trim());
		} catch (NumberFormatException e) {
			throw fail("5", "请选择数量");
		}
		if (adults < 0 || children < 0 || adults + children == 0) {
			throw fail("5", "请选择数量");
		}
		int left = ticketsLeft(rv, p, Store.day(day));
		if (adults + children > left) {
			throw fail("2", "当日余票不足,仅剩" + left + "张");
		}
		Order o = new Order();
		o.projectId = p.id;
		addTickets(o, Store.day(day), "adult", "成人票", adults, p.adultPrice);
		addTickets(o, Store.day(day), "child", "儿童票", children, p.childPrice);
		return o;
	}

	private static void addTickets(Order o, String date, String attr, String name, int count, String price) {
		if (count <= 0) {
			return;
		}
		Line l = new Line();
		l.placeId = o.projectId;
		l.subName = name;
		l.date = date;
		l.attr = attr;
		l.attrMean = count + "张";
		l.count = count;
		l.price = Double.parseDouble(price) * count;
		o.lines.add(l);
		o.total += l.price;
	}

	private static CommunityServer.Fail fail(String code, String message) {
		return new CommunityServer.Fail(Resp.ok(Resp.answer(code, message)));
	}

	// ---------------------------------------------------------------- what is free

	/** The days from today on that can be booked: not closed and, today, not yet over. */
	static List<String> openDays(Project p) {
		List<String> days = new ArrayList<>();
		LocalDate today = LocalDate.now();
		int hour = LocalDateTime.now().getHour();
		for (int i = 0; i < DAYS; i++) {
			if (p.closedDayOffsets.contains(i) || (i == 0 && hour >= p.lastHour)) {
				continue;
			}
			days.add(Store.day(today.plusDays(i)));
		}
		return days;
	}

	/** Every slot name of a project's places in order of time, each once. */
	private static List<String> intervals(Project p) {
		List<Slot> all = new ArrayList<>();
		Set<String> names = new LinkedHashSet<>();
		for (Place place : p.places.values()) {
			for (Slot s : place.slots) {
				if (names.add(s.interval)) {
					all.add(s);
				}
			}
		}
		all.sort(new java.util.Comparator<Slot>() {
			@Override
			public int compare(Slot a, Slot b) {
				return Integer.compare(a.startHour, b.startHour);
			}
		});
		List<String> list = new ArrayList<>();
		for (Slot s : all) {
			list.add(s.interval);
		}
		return list;
	}

	private static Slot slot(Place place, String interval) {
		for (Slot s : place.slots) {
			if (s.interval.equals(interval)) {
				return s;
			}
		}
		return null;
	}

	/** A slot of today that has begun can no longer be booked. */
	private static boolean past(LocalDate day, Slot slot) {
		LocalDateTime now = LocalDateTime.now();
		return day.isBefore(now.toLocalDate()) || (day.equals(now.toLocalDate()) && slot.startHour <= now.getHour());
	}

	/** The unpaid or paid reservation that holds this slot, or null. */
	static Order taken(Reservations rv, String placeId, String date, String interval) {
		for (Order o : rv.orders.values()) {
			if (!o.state.equals(UNPAID) && !o.state.equals(PAID)) {
				continue;
			}
			for (Line l : o.lines) {
				if (l.placeId.equals(placeId) && l.date.equals(date) && l.attr.equals(interval)) {
					return o;
				}
			}
		}
		return null;
	}

	private static int ticketsLeft(Reservations rv, Project p, String date) {
		if (p.dayQuota == Integer.MAX_VALUE) {
			return Integer.MAX_VALUE;
		}
		int sold = 0;
		for (Order o : rv.orders.values()) {
			if (o.projectId.equals(p.id) && (o.state.equals(UNPAID) || o.state.equals(PAID))) {
				for (Line l : o.lines) {
					if (l.date.equals(date)) {
						sold += l.count;
					}
				}
			}
		}
		return Math.max(0, p.dayQuota - sold);
	}

	// ---------------------------------------------------------------- reading orders

	/** The state with time counted: a reservation whose day has passed is done (paid) or expired. */
	static String state(Order o) {
		if ((o.state.equals(UNPAID) || o.state.equals(PAID)) && lastDay(o).isBefore(LocalDate.now())) {
			return o.state.equals(PAID) ? DONE : EXPIRED;
		}
		return o.state;
	}

	static String stateName(String state) {
		switch (state) {
		case UNPAID:
			return "待付款";
		case PAID:
			return "已付款,预约成功";
		case CANCELLED:
			return "已取消";
		case DONE:
			return "已完成";
		default:
			return "已过期";
		}
	}

	private static LocalDate lastDay(Order o) {
		LocalDate last = null;
		for (Line l : o.lines) {
			LocalDate d = LocalDate.parse(l.date, Store.DAY);
			if (last == null || d.isAfter(last)) {
				last = d;
			}
		}
		return last == null ? LocalDate.now() : last;
	}

	/** When the reservation begins: its first day at the first booked hour (midnight for tickets). */
	private static LocalDateTime start(Order o) {
		LocalDateTime first = null;
		for (Line l : o.lines) {
			LocalDateTime t = LocalDate.parse(l.date, Store.DAY).atStartOfDay();
			if (l.attr.startsWith("hour")) {
				t = t.plusHours(Integer.parseInt(l.attr.substring(4)) - 1);
			}
			if (first == null || t.isBefore(first)) {
				first = t;
			}
		}
		return first == null ? LocalDateTime.now() : first;
	}

	private static JSONObject orderJson(Store st, Reservations rv, Order o) {
		Project p = rv.projects.get(o.projectId);
		Store.Community community = st.communities.get(p.communityId);
		List<JSONObject> detail = new ArrayList<>();
		for (Line l : o.lines) {
			detail.add(Resp.of("community", community == null ? "" : community.name, "project_name", p.name,
					"sub_name", l.subName, "date", l.date, "attr", l.attr, "attr_mean", l.attrMean,
					"price", money(l.price)));
		}
		String state = state(o);
		return Resp.of("id", o.id, "out_trade_no", o.outTradeNo, "project_type", o.type, "state", state,
				"state_name", stateName(state), "total_price", money(o.total), "create_time", Store.minute(o.created),
				"ver_code", o.verCode, "detail", Resp.array(detail));
	}

	/** 20 as "20", 37.5 as "37.5". */
	static String money(double d) {
		if (d == Math.rint(d)) {
			return String.valueOf((long) d);
		}
		return String.valueOf(Math.round(d * 100) / 100.0);
	}

	private static LocalDate parseDay(String s) {
		try {
			return LocalDate.parse(s, Store.DAY);
		} catch (Exception e) {
			return null;
		}
	}

	// ---------------------------------------------------------------- the seed

	private static Reservations load(JSONObject seed) throws Exception {
		Reservations rv = new Reservations();
		for (JSONObject o : Store.objects(seed.optJSONArray("reserve_projects"))) {
			Project p = new Project();
			p.id = o.getString("id");
			p.communityId = o.getString("community_id");
			p.name = o.getString("project_name");
			p.type = o.getString("project_type");
			p.intro = o.optString("intro");
			p.adultPrice = o.optString("adult_price", "0");
			p.childPrice = o.optString("child_price", "0");
			p.dayQuota = o.optInt("day_quota", Integer.MAX_VALUE);
			JSONArray closed = o.optJSONArray("closed_day_offsets");
			for (int i = 0; closed != null && i < closed.length(); i++) {
				p.closedDayOffsets.add(closed.optInt(i));
			}
			int lastHour = 0;
			for (JSONObject po : Store.objects(o.optJSONArray("places"))) {
				Place place = new Place();
				place.id = po.getString("id");
				place.subName = po.getString("sub_name");
				if (po.has("open")) {
					// by the hour: "hourN" is the hour from N-1:00 to N:00; from peak_from on the
					// peak price
					int open = po.getInt("open"), close = po.getInt("close");
					int peakFrom = po.optInt("peak_from", 24);
					for (int h = open; h < close; h++) {
						Slot s = new Slot();
						s.interval = "hour" + (h + 1);
						s.mean = String.format("%02d:00-%02d:00", h, h + 1);
						s.price = h >= peakFrom ? po.optString("peak_price", po.getString("price")) : po.getString("price");
						s.startHour = h;
						place.slots.add(s);
					}
					lastHour = Math.max(lastHour, close - 1);
				}
				for (JSONObject so : Store.objects(po.optJSONArray("periods"))) {
					Slot s = new Slot();
					s.interval = so.getString("interval");
					s.mean = s.interval;
					s.price = so.getString("price");
					s.startHour = Integer.parseInt(s.interval.substring(0, 2));
					place.slots.add(s);
					lastHour = Math.max(lastHour, s.startHour);
				}
				p.places.put(place.id, place);
			}
			// tickets: today can be booked until the closing hour
			p.lastHour = o.has("close") ? o.getInt("close") : lastHour;
			rv.projects.put(p.id, p);
		}
		// reservations made before the server started: their slots are taken
		int n = 0;
		for (JSONObject o : Store.objects(seed.optJSONArray("reserve_orders"))) {
			Project p = rv.projects.get(o.getString("project_id"));
			Order order = new Order();
			order.id = "R" + (++n);
			order.customerId = o.getString("customer_id");
			order.projectId = p.id;
			order.type = p.type;
			order.state = o.optString("state", PAID);
			order.created = LocalDateTime.now().minusDays(1);
			order.outTradeNo = "R" + order.created.format(TRADE_TIME) + order.id;
			order.verCode = o.optString("ver_code", "00000000");
			for (JSONObject lo : Store.objects(o.optJSONArray("lines"))) {
				Place place = p.places.get(lo.getString("place_id"));
				Slot slot = slot(place, lo.getString("attr"));
				Line l = new Line();
				l.placeId = place.id;
				l.subName = place.subName;
				l.date = Store.day(LocalDate.now().plusDays(lo.optInt("day_offset")));
				l.attr = slot.interval;
				l.attrMean = slot.mean;
				l.price = Double.parseDouble(slot.price);
				l.count = 1;
				order.lines.add(l);
				order.total += l.price;
			}
			rv.orders.put(order.id, order);
		}
		return rv;
	}
}
