// Stand-in for the community's server: water delivery (WaterService, WaterSubmitActivity,
// WaterTicketSubmitActivity, WaterPriceActivity, NewMyReservationServiceActivity's MyWaterFragment
// and MyWaterOrderActivity with WaterOrderAdapter, WarterDetail).
// The kinds of water and water tickets of a community and their prices are seeded from seed.json
// ("water_kinds"), with the orders made before the server started ("water_orders"). Totals are the
// server's own: unit price times quantity. Water is paid with water tickets (one ticket a bucket),
// which a resident buys in sets and pays on delivery; a ticket order may bring buckets at once.
package server;

import org.json.JSONObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class WaterApi {

	/** parent_id of a kind: water by the bucket, or water tickets. */
	static final String WATER = "0", TICKETS = "1";

	/** Order states as the app reads them: "1" and "2" may be cancelled, "1" may be paid. */
	static final String UNPAID = "1", TO_DELIVER = "2", DELIVERING = "3", DONE = "4", CANCELLED = "5";

	/** pay_type as the app sends it. */
	static final String PAY_ONLINE = "1", PAY_ON_DELIVERY = "2", PAY_TICKETS = "3";

	/** The answer the app looks for ("库存不足") to load the kinds again. */
	static final String SHORT = "库存不足";

	static final class Kind {
		String id, communityId, parentId, name, price, lead, remark, spec = "1";
		/** Tickets: the water kind they are exchanged for. */
		String waterId = "";
		/** Water: buckets in stock. */
		int inventory;
	}

	static final class Order {
		String id, customerId, communityId, buildId, roomId, kindId, type, userName, mobile, address, date;
		String remark = "", payType, state, outTradeNo, deliveryMan = "", deliveryMobile = "";
		/** Buckets delivered, and sets of tickets bought (ticket orders). */
		int num, ticketNum;
		double total;
		LocalDateTime created;
	}

	static final class Water {
		final Map<String, Kind> kinds = new LinkedHashMap<>();
		final Map<String, Order> orders = new LinkedHashMap<>();
	}

	private static final DateTimeFormatter TRADE_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

	private WaterApi() {
	}

	static void register(final CommunityServer s) throws Exception {
		final Store st = s.store;
		final Water w = st.keep(load(st, st.seed));

		// The kinds of a community (community_id), water (parent_id 0) or tickets (parent_id 1):
		// {"result":{"resultCode":"0","totalSize":n},"list":[{"id","water_name","water_price",
		// "is_ticket","spec","appointment_time","inventory","remark","html"}]}.
		s.route("GET", "/1.0/service/waterList", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				String community = r.p("community_id").trim();
				String parent = r.p("parent_id").trim().equals(TICKETS) ? TICKETS : WATER;
				List<JSONObject> list = new ArrayList<>();
				for (Kind k : w.kinds.values()) {
					if (k.communityId.equals(community) && k.parentId.equals(parent)) {
						list.add(kindJson(r, w, k));
					}
				}
				return Resp.ok(Resp.list("0", "获取成功", list.size(), list));
			}
		});

		// An order. water_type 0: num buckets of water_id paid with tickets (pay_type 3); water_type
		// 1: ticket_num sets of the tickets water_id, with num buckets brought at once (0 for none).
		s.route("POST", "/1.0/service/waterOrder", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Customer c = CommunityServer.user(r);
				Order o = newOrder(st, w, c, r);
				return Resp.ok(Resp.obj("0", "提交成功", 1, Resp.of("id", o.id, "out_trade_no", o.outTradeNo,
						"total_price", money(o.total), "state", o.state, "order_state", stateName(o.state))));
			}
		});

		// The caller's orders, newest first, page by page (page, pagesize).
		s.route("*", "/1.0/service/orderWaterList", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Customer c = CommunityServer.user(r);
				List<JSONObject> mine = new ArrayList<>();
				List<Order> all = new ArrayList<>(w.orders.values());
				all.sort(new java.util.Comparator<Order>() {
					@Override
					public int compare(Order a, Order b) {
						return b.created.compareTo(a.created);
					}
				});
				for (Order o : all) {
					if (o.customerId.equals(c.id)) {
						mine.add(orderJson(st, w, o));
					}
				}
				List<JSONObject> page = Resp.page(mine, r.pInt("page", 1), r.pInt("pagesize", 10));
				return Resp.ok(Resp.list("0", "获取成功", mine.size(), page));
			}
		});

		// Cancels one of the caller's orders that is not yet on its way (unpaid or to deliver):
		// the buckets go back to stock. Tickets already used cannot be given back.
		s.route("POST", "/1.0/service/cancelOrder", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Customer c = CommunityServer.user(r);
				Order o = w.orders.get(r.p("id").trim());
				if (o == null || !o.customerId.equals(c.id)) {
					return Resp.ok(Resp.answer("1", "订单不存在"));
				}
				if (!o.state.equals(UNPAID) && !o.state.equals(TO_DELIVER)) {
					return Resp.ok(Resp.answer("2", "该订单" + stateName(o.state) + ",不能取消"));
				}
				if (o.type.equals(TICKETS) && counts(o)) {
					Kind k = w.kinds.get(o.kindId);
					int left = tickets(w, c.id, k.waterId) - (o.ticketNum * spec(k) - o.num);
					if (left < 0) {
						return Resp.ok(Resp.answer("3", "该订单的水票已使用,不能取消"));
					}
				}
				o.state = CANCELLED;
				Kind water = waterOf(w, w.kinds.get(o.kindId));
				if (water != null) {
					water.inventory += o.num;
				}
				return Resp.ok(Resp.obj("0", "取消成功", 1, Resp.of("id", o.id, "state", o.state,
						"order_state", stateName(o.state))));
			}
		});
	}

	/**
	 * GET /water/price/COMMUNITY?id=KIND: the price list of a community's water and tickets as a web
	 * page (a kind's "html" link, which WaterPriceActivity shows); the kind asked for is marked.
	 */
	static Resp pricePage(CommunityServer s, Req r, String communityId) {
		Water w = s.store.area(Water.class);
		Store.Community community = s.store.communities.get(communityId);
		String chosen = r.p("id").trim();
		StringBuilder html = new StringBuilder();
		html.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>送水价格表</title>")
				.append("<meta name=\"viewport\" content=\"width=device-width\"><style>")
				.append("body{font-family:sans-serif;margin:12px}table{width:100%;border-collapse:collapse}")
				.append("td,th{border-bottom:1px solid #ddd;padding:8px 4px;text-align:left}")
				.append("tr.chosen{background:#e8f4ff}</style></head><body>");
		html.append("<h3>").append(esc(community == null ? "" : community.name)).append(" 送水价格表</h3>");
		for (String parent : new String[] { WATER, TICKETS }) {
			html.append("<h4>").append(parent.equals(WATER) ? "桶装水" : "水票").append("</h4><table>");
			html.append(parent.equals(WATER) ? "<tr><th>品牌</th><th>价格</th><th>预约</th></tr>"
					: "<tr><th>水票</th><th>价格</th><th>可换</th></tr>");
			for (Kind k : w.kinds.values()) {
				if (!k.communityId.equals(communityId) || !k.parentId.equals(parent)) {
					continue;
				}
				html.append("<tr id=\"k").append(esc(k.id)).append('"')
						.append(k.id.equals(chosen) ? " class=\"chosen\"" : "").append("><td>").append(esc(k.name));
				if (!k.remark.equals("")) {
					html.append("<br><small>").append(esc(k.remark)).append("</small>");
				}
				if (parent.equals(WATER)) {
					html.append("</td><td>").append(esc(k.price)).append("元/桶</td><td>")
							.append(leadText(k)).append("</td></tr>");
				} else {
					Kind water = waterOf(w, k);
					html.append("</td><td>").append(esc(k.price)).append("元/")
							.append(spec(k) == 1 ? "张" : "套(" + spec(k) + "张)").append("</td><td>")
							.append(esc(water == null ? "" : water.name)).append(" 每张1桶</td></tr>");
				}
			}
			html.append("</table>");
		}
		html.append("</body></html>");
		return Resp.html(html.toString());
	}

	private static String leadText(Kind k) {
		int lead = toInt(k.lead);
		return lead <= 0 ? "随时送达" : "提前" + lead + "分钟";
	}

	// ---------------------------------------------------------------- ordering

	private static Order newOrder(Store st, Water w, Store.Customer c, Req r) {
		String type = r.p("water_type").trim().equals(TICKETS) ? TICKETS : WATER;
		Kind k = w.kinds.get(r.p("water_id").trim());
		String community = r.p("community_id").trim();
		if (k == null || !k.parentId.equals(type) || !k.communityId.equals(community)) {
			throw fail("3", type.equals(TICKETS) ? "该水票品牌不存在" : "该送水品牌不存在");
		}
		int num = toInt(r.p("num"));
		int ticketNum = toInt(r.p("ticket_num"));
		if (type.equals(WATER) && num <= 0) {
			throw fail("5", "请选择数量");
		}
		if (type.equals(TICKETS) && ticketNum <= 0) {
			throw fail("5", "请选择水票数量");
		}
		if (num < 0) {
			throw fail("5", "请选择数量");
		}
		String userName = r.p("user_name").trim();
		if (userName.equals("")) {
			throw fail("5", "联系人不能为空");
		}
		String mobile = r.p("mobile").trim();
		if (!mobile.matches("1\\d{10}")) {
			throw fail("5", "联系电话不正确");
		}
		String roomId = r.p("room_id").trim();
		Store.Room room = st.rooms.get(roomId);
		if (room == null || !room.communityId.equals(community) || st.residentOf(c, roomId) == null) {
			throw fail("6", "请选择送水的房间");
		}
		LocalDateTime when;
		try {
			when = LocalDateTime.parse(r.p("water_date").trim(), Store.MINUTE);
		} catch (Exception e) {
			throw fail("4", "请选择送水时间");
		}
		int lead = toInt(k.lead);
		// a minute's grace for the time the request takes
		if (when.isBefore(LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES).plusMinutes(lead - 1))) {
			throw fail("4", "该商家的预约送水时间必须在" + lead + "分钟后");
		}
		Kind water = waterOf(w, k);
		if (num > water.inventory) {
			throw fail("2", water.name + SHORT + ",仅剩" + water.inventory + "桶");
		}
		String payType = r.p("pay_type").trim();
		if (type.equals(WATER)) {
			if (!payType.equals(PAY_TICKETS) && !payType.equals(PAY_ONLINE)) {
				throw fail("5", "不支持的支付方式");
			}
			if (payType.equals(PAY_TICKETS)) {
				int left = tickets(w, c.id, k.id);
				if (num > left) {
					throw fail("7", "您的" + k.name + "水票不足,剩余" + left + "张");
				}
			}
		} else {
			if (!payType.equals(PAY_ON_DELIVERY) && !payType.equals(PAY_ONLINE)) {
				throw fail("5", "不支持的支付方式");
			}
			if (num > ticketNum * spec(k)) {
				throw fail("5", "送水桶数不能超过购买的水票张数(" + ticketNum * spec(k) + "张)");
			}
		}
		Order o = new Order();
		o.id = st.newId();
		o.customerId = c.id;
		o.communityId = community;
		o.buildId = room.buildId;
		o.roomId = roomId;
		o.kindId = k.id;
		o.type = type;
		o.userName = userName;
		o.mobile = mobile;
		o.address = r.p("user_address").trim().equals("") ? st.roomLabel(roomId) : r.p("user_address").trim();
		o.date = Store.minute(when);
		o.remark = r.p("order_remark").trim();
		o.payType = payType;
		o.num = num;
		o.ticketNum = type.equals(TICKETS) ? ticketNum : 0;
		o.total = Double.parseDouble(k.price) * (type.equals(TICKETS) ? ticketNum : num);
		o.state = payType.equals(PAY_ONLINE) ? UNPAID : TO_DELIVER;
		o.created = LocalDateTime.now();
		o.outTradeNo = "W" + o.created.format(TRADE_TIME) + o.id;
		water.inventory -= num;
		w.orders.put(o.id, o);
		return o;
	}

	/**
	 * The water tickets a customer holds for a water kind: the tickets of their ticket orders, less
	 * the buckets brought with them, less the buckets of water paid with tickets. Unpaid and
	 * cancelled orders do not count.
	 */
	static int tickets(Water w, String customerId, String waterId) {
		int left = 0;
		for (Order o : w.orders.values()) {
			if (!o.customerId.equals(customerId) || !counts(o)) {
				continue;
			}
			Kind k = w.kinds.get(o.kindId);
			if (o.type.equals(TICKETS) && k.waterId.equals(waterId)) {
				left += o.ticketNum * spec(k) - o.num;
			} else if (o.type.equals(WATER) && o.payType.equals(PAY_TICKETS) && k.id.equals(waterId)) {
				left -= o.num;
			}
		}
		return left;
	}

	private static boolean counts(Order o) {
		return !o.state.equals(UNPAID) && !o.state.equals(CANCELLED);
	}

	/** The water kind itself, or the water that a ticket kind is for. */
	private static Kind waterOf(Water w, Kind k) {
		if (k == null) {
			return null;
		}
		return k.parentId.equals(WATER) ? k : w.kinds.get(k.waterId);
	}

	private static int spec(Kind k) {
		return Math.max(1, toInt(k.spec));
	}

	// ---------------------------------------------------------------- answers

	private static JSONObject kindJson(Req r, Water w, Kind k) {
		Kind water = waterOf(w, k);
		return Resp.of("id", k.id, "water_name", k.name, "water_price", k.price, "is_ticket",
				k.parentId.equals(TICKETS) ? "1" : "0", "spec", String.valueOf(spec(k)), "appointment_time", k.lead,
				"inventory", String.valueOf(water == null ? 0 : water.inventory), "remark", k.remark,
				"html", r.abs("/water/price/" + k.communityId + "?id=" + k.id));
	}

	static String stateName(String state) {
		switch (state) {
		case UNPAID:
			return "待付款";
		case TO_DELIVER:
			return "待发货";
		case DELIVERING:
			return "配送中";
		case DONE:
			return "已完成";
		default:
			return "已取消";
		}
	}

	static String payName(String payType) {
		switch (payType) {
		case PAY_ONLINE:
			return "在线支付";
		case PAY_ON_DELIVERY:
			return "货到付款";
		default:
			return "水票支付";
		}
	}

	private static JSONObject orderJson(Store st, Water w, Order o) {
		Kind k = w.kinds.get(o.kindId);
		Kind water = waterOf(w, k);
		Store.Community community = st.communities.get(o.communityId);
		boolean tickets = o.type.equals(TICKETS);
		boolean onItsWay = o.state.equals(DELIVERING) || o.state.equals(DONE);
		return Resp.of("id", o.id, "out_trade_no", o.outTradeNo, "state", o.state, "order_state",
				stateName(o.state), "community", community == null ? "" : community.name, "user_name", o.userName,
				"mobile", o.mobile, "user_address", o.address, "water", water == null ? "" : water.name,
				"water_type", o.type, "water_date", o.date, "num", String.valueOf(o.num), "ticket",
				tickets ? k.name : "", "ticket_num", String.valueOf(o.ticketNum), "ticket_spec",
				tickets ? String.valueOf(spec(k)) : "", "pay_type", payName(o.payType), "total_price",
				money(o.total), "delivery_man", onItsWay ? o.deliveryMan : "", "delivery_mobile",
				onItsWay ? o.deliveryMobile : "", "order_remark", o.remark);
	}

	/** 18 as "18", 67.5 as "67.5". */
	static String money(double d) {
		if (d == Math.rint(d)) {
			return String.valueOf((long) d);
		}
		return String.valueOf(Math.round(d * 100) / 100.0);
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s == null ? "" : s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static CommunityServer.Fail fail(String code, String message) {
		return new CommunityServer.Fail(Resp.ok(Resp.answer(code, message)));
	}

	// ---------------------------------------------------------------- the seed

	private static Water load(Store st, JSONObject seed) throws Exception {
		Water w = new Water();
		for (JSONObject o : Store.objects(seed.optJSONArray("water_kinds"))) {
			Kind k = new Kind();
			k.id = o.getString("id");
			k.communityId = o.getString("community_id");
			k.parentId = o.optString("parent_id", WATER);
			k.name = o.getString("water_name");
			k.price = o.getString("water_price");
			k.lead = o.optString("appointment_time", "0");
			k.remark = o.optString("remark");
			k.spec = o.optString("spec", "1");
			k.waterId = o.optString("water_id");
			k.inventory = o.optInt("inventory");
			w.kinds.put(k.id, k);
		}
		LocalDateTime now = LocalDateTime.now();
		for (JSONObject o : Store.objects(seed.optJSONArray("water_orders"))) {
			Order order = new Order();
			order.id = o.getString("id");
			order.customerId = o.getString("customer_id");
			order.roomId = o.getString("room_id");
			Store.Room room = st.rooms.get(order.roomId);
			order.communityId = room.communityId;
			order.buildId = room.buildId;
			order.kindId = o.getString("water_id");
			Kind k = w.kinds.get(order.kindId);
			order.type = k.parentId;
			Store.Customer c = st.customers.get(order.customerId);
			order.userName = o.optString("user_name", c.name);
			order.mobile = o.optString("mobile", c.mobile);
			order.address = st.roomLabel(order.roomId);
			order.created = now.minusMinutes(o.optInt("minutes_ago"));
			order.date = Store.minute(order.created.plusMinutes(o.optInt("delivery_after", 60)).truncatedTo(ChronoUnit.MINUTES));
			order.remark = o.optString("order_remark");
			order.payType = o.getString("pay_type");
			order.state = o.getString("state");
			order.num = o.optInt("num");
			order.ticketNum = order.type.equals(TICKETS) ? o.optInt("ticket_num") : 0;
			order.total = Double.parseDouble(k.price) * (order.type.equals(TICKETS) ? order.ticketNum : order.num);
			order.outTradeNo = "W" + order.created.format(TRADE_TIME) + order.id;
			order.deliveryMan = o.optString("delivery_man");
			order.deliveryMobile = o.optString("delivery_mobile");
			w.orders.put(order.id, order);
		}
		return w;
	}
}
