// Stand-in for the community's server: property fees (PropertyPaymentActivity, NewPropertyDetailActivity,
// NewAdvanceBillings, ParkActivity, PropertyCouponActivity with PropertyCouponAdapter, NewMyCouponActivity's
// MyPropertyCouponFragment, MyPaymentActivity). A room's bills, one a charge and month, are seeded from
// seed.json ("fee_bills", with the areas of "fee_rooms" and the prices of "fee_rates"); advance bills are
// issued from the same prices when asked for. An order of chosen bills totals them here; a property coupon
// taken by the resident takes its value off and is locked to that order while it may still be paid (30
// minutes, Alipay's it_b_pay). The Alipay stand-in answers unpaid, so the bills stay unpaid. Coupons: "property_coupons",
// with what residents took before the server started in "property_coupon_takes".
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class FeeApi {

	/** The charge billed by the area of a room; every other charge is billed by a quantity over its dates. */
	static final String MANAGEMENT = "管理费";
	/** The charge of a parking space (room_kind "3") a month. */
	static final String PARKING = "停车费";
	static final String PARKING_KIND = "3";
	/** How long an order may be paid (Alipay's it_b_pay "30m"); its coupon stays locked so long. */
	static final int PAY_MINUTES = 30;

	static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("yyyy-MM");

	/** One charge of a room for one month. */
	static final class Bill {
		String id, roomId, chargeName, months, start, end, lineC, unitPrice, delayingFee = "0";
		/** "" while unpaid. */
		String payTime = "";
		/** The coupon it was paid with, if any. */
		String remark = "";

		BigDecimal total() {
			return num(lineC).multiply(num(unitPrice)).setScale(2, RoundingMode.HALF_UP).add(num(delayingFee));
		}

		boolean paid() {
			return !payTime.equals("");
		}
	}

	static final class Coupon {
		String id, communityId, name, discount, rule, remark;
		LocalDate start, end;
		int rest;

		boolean running() {
			LocalDate now = LocalDate.now();
			return !start.isAfter(now) && !end.isBefore(now);
		}
	}

	/** A coupon a resident took. A deleted one stays, so it cannot be taken again. */
	static final class Take {
		String id, customerId, couponId;
		LocalDateTime created;
		boolean used, deleted;
	}

	/** The bills chosen to be paid at once, with the coupon that takes its value off. */
	static final class Order {
		String id, customerId, roomId, outTradeNo, body;
		List<String> billIds = new ArrayList<>();
		BigDecimal total = BigDecimal.ZERO;
		String takeId = "";
		BigDecimal discount = BigDecimal.ZERO;
		LocalDateTime created;
		boolean closed;

		boolean open() {
			return !closed && created.plusMinutes(PAY_MINUTES).isAfter(LocalDateTime.now());
		}

		BigDecimal payable() {
			return total.subtract(discount).max(BigDecimal.ZERO);
		}
	}

	static final class Fees {
		final Map<String, Bill> bills = new LinkedHashMap<>();
		/** Community id to charge name to price (a m² of area for 管理费, a space for 停车费, a month). */
		final Map<String, Map<String, String>> rates = new HashMap<>();
		/** Room id to its area in m². */
		final Map<String, String> areas = new HashMap<>();
		final Map<String, Coupon> coupons = new LinkedHashMap<>();
		final List<Take> takes = new ArrayList<>();
		final Map<String, Order> orders = new LinkedHashMap<>();

		Take take(String id) {
			for (Take t : takes) {
				if (t.id.equals(id)) {
					return t;
				}
			}
			return null;
		}

		/** The open order other than except that holds a take, or null. */
		Order lockedBy(String takeId, Order except) {
			for (Order o : orders.values()) {
				if (o != except && o.open() && o.takeId.equals(takeId)) {
					return o;
				}
			}
			return null;
		}

		Bill find(String roomId, String charge, String months) {
			for (Bill b : bills.values()) {
				if (b.roomId.equals(roomId) && b.chargeName.equals(charge) && b.months.equals(months)) {
					return b;
				}
			}
			return null;
		}
	}


	private FeeApi() {
	}

	static void register(final CommunityServer s) throws Exception {
		final Store st = s.store;
		final Fees fs = load(st.seed);

		// The unpaid bills of a room (room_id) up to a month (date, yyyy-MM), oldest first:
		// {"result":{"resultCode":"0","totalSize":N},"list":[bill...]}.
		s.route("GET", "/1.0/propertyFees/queryProperty", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				String roomId = myRoom(st, r);
				YearMonth until = month(r.p("date"));
				if (until == null) {
					return Resp.ok(Resp.list("2", "日期格式不正确", 0, new ArrayList<JSONObject>()));
				}
				List<JSONObject> list = new ArrayList<>();
				for (Bill b : sorted(fs, roomId, false, "")) {
					if (!YearMonth.parse(b.months, MONTH).isAfter(until)) {
						list.add(unpaidJson(b));
					}
				}
				return Resp.ok(Resp.list("0", "获取成功", list.size(), list));
			}
		});

		// The bills of a room (room_id) for num months from start_date (yyyy-MM), paid in advance: 管理费 by
		// the room's area, 停车费 for a parking space. Bills not issued yet are issued now; paid ones are left out.
		s.route("GET", "/1.0/propertyFees/requireProperty", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				String roomId = myRoom(st, r);
				Store.Room room = st.rooms.get(roomId);
				YearMonth first = month(r.p("start_date"));
				int num = r.pInt("num", 0);
				List<JSONObject> list = new ArrayList<>();
				if (first == null || num < 1 || num > 12) {
					return Resp.ok(Resp.list("2", "预缴时段不正确", 0, list));
				}
				boolean parking = room.kind.equals(PARKING_KIND);
				String charge = parking ? PARKING : MANAGEMENT;
				Map<String, String> rates = fs.rates.get(room.communityId);
				String price = rates == null ? null : rates.get(charge);
				String quantity = parking ? "1" : fs.areas.get(roomId);
				if (price == null || quantity == null) {
					return Resp.ok(Resp.list("2", "该房间暂无收费标准", 0, list));
				}
				for (int i = 0; i < num; i++) {
					YearMonth m = first.plusMonths(i);
					Bill b = fs.find(roomId, charge, m.format(MONTH));
					if (b == null) {
						b = new Bill();
						b.id = st.newId();
						b.roomId = roomId;
						b.chargeName = charge;
						b.months = m.format(MONTH);
						b.start = Store.day(m.atDay(1));
						b.end = Store.day(m.atEndOfMonth());
						b.lineC = quantity;
						b.unitPrice = price;
						fs.bills.put(b.id, b);
					}
					if (!b.paid()) {
						list.add(unpaidJson(b));
					}
				}
				return Resp.ok(Resp.list("0", "获取成功", list.size(), list));
			}
		});

		// The paid bills of a room (room_id), newest first, a page (page, pagesize).
		s.route("GET", "/1.0/propertyFees/queryPaid", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				String roomId = myRoom(st, r);
				return paidPage(fs, roomId, "", r.pInt("page", 1), r.pInt("pagesize", 10));
			}
		});

		// The payment records of a room (room_id): its paid bills whose charge name holds charge_name,
		// newest first, ten a page (page).
		s.route("POST", "/1.0/propertyFees/search", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				String roomId = myRoom(st, r);
				return paidPage(fs, roomId, r.p("charge_name").trim(), r.pInt("page", 1), 10);
			}
		});

		// An order of the chosen unpaid bills of a room (id: comma separated, total: what the app summed,
		// room_id): {"result":{"resultCode":"0"},"obj":{id, out_trade_no, body, total},"couponObj":[coupon...]}.
		// couponObj: the caller's coupons that may take their value off this total; is_lock "1" when the
		// coupon can be used, "0" while another unpaid order holds it. An earlier open order of the caller
		// with any of these bills is replaced (its coupon freed). resultCode 2: a bill is not the room's or
		// is paid, or none is chosen; 3: the total differs from the bills'; 4: fees are closed here.
		s.route("POST", "/1.0/propertyFees/orderProperty", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Customer u = CommunityServer.user(r);
				String roomId = myRoom(st, r);
				Store.Community community = st.communities.get(st.rooms.get(roomId).communityId);
				if (community != null && !community.feeOpen) {
					return Resp.ok(Resp.answer("4", community.feeMessage.equals("") ? "缴费功能暂时不可用" : community.feeMessage));
				}
				Set<String> ids = new LinkedHashSet<>();
				for (String id : r.p("id").split(",")) {
					if (!id.trim().equals("")) {
						ids.add(id.trim());
					}
				}
				if (ids.isEmpty()) {
					return Resp.ok(Resp.answer("2", "请选择缴费账单"));
				}
				Order o = new Order();
				List<String> charges = new ArrayList<>();
				for (String id : ids) {
					Bill b = fs.bills.get(id);
					if (b == null || !b.roomId.equals(roomId)) {
						return Resp.ok(Resp.answer("2", "账单不存在"));
					}
					if (b.paid()) {
						return Resp.ok(Resp.answer("2", "账单已缴费,请刷新后重试"));
					}
					o.billIds.add(b.id);
					o.total = o.total.add(b.total());
					if (!charges.contains(b.chargeName)) {
						charges.add(b.chargeName);
					}
				}
				BigDecimal sent;
				try {
					sent = new BigDecimal(r.p("total").trim());
				} catch (NumberFormatException e) {
					sent = null;
				}
				if (sent == null || sent.compareTo(o.total) != 0) {
					return Resp.ok(Resp.answer("3", "账单金额有变化,请刷新后重试"));
				}
				for (Order old : fs.orders.values()) {
					if (old.open() && old.customerId.equals(u.id) && !Collections.disjoint(old.billIds, o.billIds)) {
						old.closed = true;
					}
				}
				o.id = st.newId();
				o.customerId = u.id;
				o.roomId = roomId;
				o.created = LocalDateTime.now();
				o.outTradeNo = "WY" + o.created.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + o.id;
				o.body = st.roomLabel(roomId) + " " + String.join("、", charges) + " 共" + o.billIds.size() + "笔";
				fs.orders.put(o.id, o);

				JSONArray coupons = new JSONArray();
				for (Take t : fs.takes) {
					Coupon c = fs.coupons.get(t.couponId);
					if (!t.customerId.equals(u.id) || t.used || t.deleted || c == null || !c.running()
							|| num(c.rule).compareTo(o.total) > 0) {
						continue;
					}
					coupons.put(Resp.of("id", t.id, "name", c.name, "discount", c.discount, "rule", c.rule,
							"is_lock", fs.lockedBy(t.id, o) == null ? "1" : "0"));
				}
				JSONObject answer = Resp.obj("0", "下单成功", 1, Resp.of("id", o.id, "out_trade_no", o.outTradeNo,
						"body", o.body, "total", money(o.total)));
				Resp.put(answer, "couponObj", coupons);
				return Resp.ok(answer);
			}
		});

		// Uses one of the caller's coupons (my_coupon_id) on an order (property_id) about to be paid: it is
		// locked to the order until the order is paid or may no longer be paid. resultCode 0 with the amount
		// to pay; 2 the order cannot be paid; 3 the coupon cannot be used or is held by another order.
		s.route("GET", "/1.0/propertyFees/useCoupon", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Customer u = CommunityServer.user(r);
				Order o = fs.orders.get(r.p("property_id").trim());
				if (o == null || !o.customerId.equals(u.id)) {
					return Resp.ok(Resp.answer("2", "订单不存在"));
				}
				if (!o.open()) {
					return Resp.ok(Resp.answer("2", "订单已失效,请重新下单"));
				}
				Take t = fs.take(r.p("my_coupon_id").trim());
				Coupon c = t == null ? null : fs.coupons.get(t.couponId);
				if (t == null || c == null || !t.customerId.equals(u.id) || t.deleted) {
					return Resp.ok(Resp.answer("3", "优惠券不存在"));
				}
				if (t.used) {
					return Resp.ok(Resp.answer("3", "该优惠券已使用"));
				}
				if (!c.running()) {
					return Resp.ok(Resp.answer("3", "优惠券不在有效期内"));
				}
				if (num(c.rule).compareTo(o.total) > 0) {
					return Resp.ok(Resp.answer("3", "未满" + c.rule + "元,不能使用该优惠券"));
				}
				if (fs.lockedBy(t.id, o) != null) {
					return Resp.ok(Resp.answer("3", "该优惠券已被锁定,请选择其他优惠券"));
				}
				o.takeId = t.id;
				o.discount = num(c.discount);
				return Resp.ok(Resp.obj("0", "优惠券可以使用", 1, Resp.of("id", o.id, "total", money(o.total),
						"discount", c.discount, "pay", money(o.payable()))));
			}
		});

		// The property coupons of the community of a room (room_id) that may be taken now, with what is left.
		s.route("GET", "/1.0/propertyFees/couponList", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Room room = st.rooms.get(r.p("room_id").trim());
				List<JSONObject> list = new ArrayList<>();
				for (Coupon c : fs.coupons.values()) {
					if (room != null && c.communityId.equals(room.communityId) && c.running()) {
						list.add(couponJson(c, c.id, "rest", String.valueOf(c.rest)));
					}
				}
				return Resp.ok(Resp.list("0", "获取成功", list.size(), list));
			}
		});

		// Takes a property coupon (id) for the caller, a resident of its community: resultCode 0 taken, 1
		// refused (unknown, not running, taken before, not a resident), 2 none left.
		s.route("GET", "/1.0/propertyFees/getCoupon", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Customer u = CommunityServer.user(r);
				Coupon c = fs.coupons.get(r.p("id").trim());
				if (c == null) {
					return Resp.ok(Resp.answer("1", "优惠券不存在"));
				}
				if (!c.running()) {
					return Resp.ok(Resp.answer("1", "优惠券不在领取时间内"));
				}
				if (!st.livesIn(u, c.communityId)) {
					return Resp.ok(Resp.answer("1", "只有本小区住户才能领取物业优惠券"));
				}
				for (Take t : fs.takes) {
					if (t.customerId.equals(u.id) && t.couponId.equals(c.id)) {
						return Resp.ok(Resp.answer("1", "您已领取过该优惠券"));
					}
				}
				if (c.rest <= 0) {
					return Resp.ok(Resp.answer("2", "优惠券已被抢光"));
				}
				c.rest--;
				Take t = new Take();
				t.id = st.newId();
				t.customerId = u.id;
				t.couponId = c.id;
				t.created = LocalDateTime.now();
				fs.takes.add(t);
				return Resp.ok(Resp.answer("0", "领取成功"));
			}
		});

		// The caller's property coupons, newest first, a page (page, pagesize); id is the take's own id (what
		// deleteMyCoupon and useCoupon send), use_state "1" once used.
		s.route("GET", "/1.0/propertyFees/myCoupon", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Customer u = CommunityServer.user(r);
				List<Take> mine = new ArrayList<>();
				for (Take t : fs.takes) {
					if (t.customerId.equals(u.id) && !t.deleted && fs.coupons.containsKey(t.couponId)) {
						mine.add(0, t);
					}
				}
				List<JSONObject> list = new ArrayList<>();
				for (Take t : Resp.page(mine, r.pInt("page", 1), r.pInt("pagesize", 10))) {
					list.add(couponJson(fs.coupons.get(t.couponId), t.id, "use_state", t.used ? "1" : "0"));
				}
				return Resp.ok(Resp.list("0", "获取成功", mine.size(), list));
			}
		});

		// Deletes one of the caller's coupons (id) from the list; not one held by an order being paid.
		s.route("GET", "/1.0/propertyFees/deleteMyCoupon", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Customer u = CommunityServer.user(r);
				Take t = fs.take(r.p("id").trim());
				if (t == null || !t.customerId.equals(u.id) || t.deleted) {
					return Resp.ok(Resp.answer("1", "优惠券不存在"));
				}
				if (fs.lockedBy(t.id, null) != null) {
					return Resp.ok(Resp.answer("2", "该优惠券正在支付中,暂不能删除"));
				}
				t.deleted = true;
				return Resp.ok(Resp.answer("0", "删除成功"));
			}
		});
	}

	// ---------------------------------------------------------------- helpers

	/** The room asked for (room_id), which must be one of the caller's. */
	private static String myRoom(Store st, Req r) {
		Store.Customer u = CommunityServer.user(r);
		String roomId = r.p("room_id").trim();
		if (st.residentOf(u, roomId) == null) {
			throw new CommunityServer.Fail(Resp.ok(Resp.list("2", "您不是该房间的住户", 0, new ArrayList<JSONObject>())));
		}
		return roomId;
	}

	/** The bills of a room, paid or unpaid: unpaid oldest first, paid newest first. */
	private static List<Bill> sorted(Fees fs, String roomId, final boolean paid, String charge) {
		List<Bill> list = new ArrayList<>();
		for (Bill b : fs.bills.values()) {
			if (b.roomId.equals(roomId) && b.paid() == paid && b.chargeName.contains(charge)) {
				list.add(b);
			}
		}
		Collections.sort(list, new Comparator<Bill>() {
			@Override
			public int compare(Bill a, Bill b) {
				int c = a.months.compareTo(b.months);
				if (c == 0) {
					// 管理费 first within a month
					c = Boolean.compare(!a.chargeName.equals(MANAGEMENT), !b.chargeName.equals(MANAGEMENT));
				}
				return paid ? -c : c;
			}
		});
		return list;
	}

	private static Resp paidPage(Fees fs, String roomId, String charge, int page, int pagesize) {
		List<Bill> all = sorted(fs, roomId, true, charge);
		List<JSONObject> list = new ArrayList<>();
		for (Bill b : Resp.page(all, page, pagesize)) {
			JSONObject o = unpaidJson(b);
			Resp.put(o, "pay_time", b.payTime);
			Resp.put(o, "remark", b.remark);
			list.add(o);
		}
		return Resp.ok(Resp.list("0", "获取成功", all.size(), list));
	}

	private static JSONObject unpaidJson(Bill b) {
		return Resp.of("id", b.id, "charge_name", b.chargeName, "months", b.months, "start_time", b.start,
				"end_time", b.end, "line_c", b.lineC, "unit_price", b.unitPrice, "delaying_fee", b.delayingFee,
				"total_fee", money(b.total()));
	}

	private static JSONObject couponJson(Coupon c, String id, String key, String value) {
		return Resp.of("id", id, "name", c.name, "discount", c.discount, "rule", c.rule, "remark", c.remark,
				"start_date", Store.day(c.start) + " 00:00:00", "end_date", Store.day(c.end) + " 23:59:59", key, value);
	}

	private static YearMonth month(String s) {
		try {
			return YearMonth.parse(s.trim(), MONTH);
		} catch (Exception e) {
			return null;
		}
	}

	static BigDecimal num(String s) {
		try {
			return new BigDecimal(s == null ? "0" : s.trim());
		} catch (NumberFormatException e) {
			return BigDecimal.ZERO;
		}
	}

	static String money(BigDecimal m) {
		return m.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	// ---------------------------------------------------------------- the seed

	private static Fees load(JSONObject seed) throws Exception {
		Fees fs = new Fees();
		read(fs, seed);
		return fs;
	}

	private static void read(Fees fs, JSONObject seed) throws Exception {
		YearMonth thisMonth = YearMonth.now();
		LocalDate today = LocalDate.now();
		LocalDateTime now = LocalDateTime.now();
		JSONObject rates = seed.optJSONObject("fee_rates");
		if (rates != null) {
			for (String community : Store.keys(rates)) {
				Map<String, String> m = new HashMap<>();
				JSONObject o = rates.optJSONObject(community);
				for (String charge : Store.keys(o)) {
					m.put(charge, o.optString(charge));
				}
				fs.rates.put(community, m);
			}
		}
		JSONObject areas = seed.optJSONObject("fee_rooms");
		if (areas != null) {
			for (String room : Store.keys(areas)) {
				fs.areas.put(room, areas.optString(room));
			}
		}
		for (JSONObject o : Store.objects(seed.optJSONArray("fee_bills"))) {
			Bill b = new Bill();
			b.id = o.getString("id");
			b.roomId = o.getString("room_id");
			b.chargeName = o.getString("charge_name");
			YearMonth m = thisMonth.plusMonths(o.optInt("month_offset"));
			b.months = m.format(MONTH);
			b.start = Store.day(m.atDay(1));
			b.end = Store.day(m.atEndOfMonth());
			b.lineC = o.optString("line_c", fs.areas.get(b.roomId));
			b.unitPrice = o.getString("unit_price");
			b.delayingFee = o.optString("delaying_fee", "0");
			if (o.has("paid_day_offset")) {
				b.payTime = Store.minute(today.plusDays(o.optInt("paid_day_offset")).atTime(10, 30));
				b.remark = o.optString("remark");
			}
			fs.bills.put(b.id, b);
		}
		for (JSONObject o : Store.objects(seed.optJSONArray("property_coupons"))) {
			Coupon c = new Coupon();
			c.id = o.getString("id");
			c.communityId = o.getString("community_id");
			c.name = o.getString("name");
			c.discount = o.getString("discount");
			c.rule = o.getString("rule");
			c.remark = o.optString("remark");
			c.start = today.plusDays(o.optInt("start_day_offset"));
			c.end = today.plusDays(o.optInt("end_day_offset", 30));
			c.rest = o.optInt("rest");
			fs.coupons.put(c.id, c);
		}
		for (JSONObject o : Store.objects(seed.optJSONArray("property_coupon_takes"))) {
			Take t = new Take();
			t.id = o.getString("id");
			t.customerId = o.getString("customer_id");
			t.couponId = o.getString("coupon_id");
			t.used = o.optString("use_state").equals("1");
			t.created = now.minusMinutes(o.optInt("minutes_ago"));
			fs.takes.add(t);
		}
	}
}
