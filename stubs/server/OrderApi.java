// Stand-in for the community's server: a customer's cart, shipping addresses and orders
// (ShopCartActivity with ShopCartExpandListViewAdapter, SureOrderActivity, PaymentActivity,
// MyOrderActivity, OrderInfoActivity, OrderLogisticsActivity, CommentGoodActivity, the address
// screens MyShippingAddressActivity, AddAdressActivity, EidtAdressActivity, AddressInfoActivity and
// ChoiceShippingAddressActivity). Prices, freight and stock come from the shops (ShopApi); totals
// are computed here from prices and quantities. An order's state moves only through these calls
// (paying, cancelling, confirming receipt, asking for a return, reviewing); a shop ships orders
// outside the app, so shipped orders and their logistics come from the seed. Payment goes through
// Alipay: an order is paid only when Alipay's notice of payment arrives, and this server holds no
// Alipay key to check one, so orders with something to pay stay unpaid. Seeded from seed.json
// ("order_addresses", "carts", "orders", "goods_stock", "goods_after_sale").
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class OrderApi {

	/** Order states as the app numbers them (MyOrderActivity.OrderState: ordinal + 1). */
	static final int UNPAID = 1, TO_SHIP = 2, TO_RECEIVE = 3, TO_REVIEW = 4, REVIEWED = 5, PACKED = 6, DONE = 7,
			TO_REFUND = 8, CANCELLED = 9, REFUNDED = 10;

	/** The names of the states, as OrderInfoActivity shows them; index = state - 1. */
	static final String[] STATE_NAMES = { "未付款", "待发货", "待收货", "待评价", "已评价", "已备货", "交易成功", "待退款",
			"已取消订单", "已退款" };

	/** A good's after-sales state in an order (MyOrderActivity.GoodState ordinals). */
	static final int AFTER_SALE_NONE = 0, RETURN_ASKED = 1, EXCHANGE_ASKED = 6, EXCHANGE_SENT = 9, EXCHANGE_DONE = 10;

	/** Stock of a good the seed says nothing about. */
	static final int DEFAULT_STOCK = 99;

	static final DateTimeFormatter SECOND = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final DateTimeFormatter SN = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

	static final class CartLine {
		String id, customerId, goodsId;
		int number;
		LocalDateTime created;
	}

	static final class Address {
		String id, customerId, receiver, mobile, code, province, city, county, detail;
		boolean isDefault;
		LocalDateTime created;
	}

	static final class Line {
		String goodsId, name, img, price;
		int count;
		int returnState = AFTER_SALE_NONE;
		/** Which after-sales the shop offers for the good: "10" return, "01" exchange, "11" both, "" none. */
		String afterSale = "";
		String returnRemark = "";
		boolean reviewed;
	}

	static final class Trace {
		LocalDateTime time;
		String context;
	}

	static final class Order {
		String id, sn, customerId, shopId, payType, deliveryId;
		String receiver, receiverMobile, receiverCode, receiverAddress;
		int status;
		BigDecimal goodsTotal = BigDecimal.ZERO, deliveryFee = BigDecimal.ZERO;
		LocalDateTime created;
		List<Line> lines = new ArrayList<>();
		String company = "", waybill = "";
		List<Trace> traces = new ArrayList<>();

		BigDecimal total() {
			return goodsTotal.add(deliveryFee);
		}

		Line line(String goodsId) {
			for (Line l : lines) {
				if (l.goodsId.equals(goodsId)) {
					return l;
				}
			}
			return null;
		}
	}

	/** An Alipay trade number the app opened for some orders, and whether Alipay reported it paid. */
	static final class Trade {
		String outTradeNo, customerId;
		List<String> orderIds = new ArrayList<>();
		BigDecimal total = BigDecimal.ZERO;
		boolean paid;
	}

	/** What the server keeps of carts, addresses and orders; one per Store. */
	static final class Orders {
		final Map<String, CartLine> cart = new LinkedHashMap<>();
		final Map<String, Address> addresses = new LinkedHashMap<>();
		final Map<String, Order> orders = new LinkedHashMap<>();
		final Map<String, Trade> trades = new HashMap<>();
		final Map<String, Integer> stock = new HashMap<>();
		final Map<String, String> afterSale = new HashMap<>();

		int stockOf(String goodsId) {
			Integer n = stock.get(goodsId);
			return n == null ? DEFAULT_STOCK : n;
		}
	}


	private OrderApi() {
	}

	static void register(final CommunityServer s) {
		final Store st = s.store;
		final Orders od = st.keep(load(st, st.seed));

		// ------------------------------------------------------------------------ the cart

		// The customer's cart by shop: {"list":[{"obj":{shop},"goodslist":[lines]}]}; an empty
		// cart is "[]", which the cart screen takes for empty.
		s.route("GET", "/1.0/myCart", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Customer c = CommunityServer.user(r);
				ShopApi.Shops sh = st.area(ShopApi.Shops.class);
				Map<String, List<CartLine>> byShop = new LinkedHashMap<>();
				for (CartLine l : od.cart.values()) {
					ShopApi.Good g = sh.goods.get(l.goodsId);
					if (!l.customerId.equals(c.id) || g == null) {
						continue;
					}
					List<CartLine> lines = byShop.get(g.shopId);
					if (lines == null) {
						lines = new ArrayList<>();
						byShop.put(g.shopId, lines);
					}
					lines.add(l);
				}
				if (byShop.isEmpty()) {
					return rawJson("[]");
				}
				List<JSONObject> list = new ArrayList<>();
				for (Map.Entry<String, List<CartLine>> e : byShop.entrySet()) {
					ShopApi.Shop shop = sh.shops.get(e.getKey());
					JSONObject obj = Resp.of("shop_id", shop.id, "shopName", shop.name, "shopState", shop.state,
							"deliveryInfo", new JSONArray(shop.deliveries));
					List<JSONObject> goods = new ArrayList<>();
					for (CartLine l : e.getValue()) {
						ShopApi.Good g = sh.goods.get(l.goodsId);
						goods.add(Resp.of("id", l.id, "good_id", g.id, "good_name", g.name, "number", String.valueOf(l.number),
								"stock", String.valueOf(g.onSale ? od.stockOf(g.id) : 0), "community_id", shop.communityId,
								"shop_id", shop.id, "customer_id", c.id, "create_time", l.created.format(SECOND),
								"good_price", g.customerPrice, "goodImgUrl", r.abs(g.img), "integral", "0",
								"integral_price", "0", "group_buy_goods_id", "", "group_buy_price", ""));
					}
					list.add(Resp.of("obj", obj, "goodslist", Resp.array(goods)));
				}
				return Resp.ok(Resp.of("list", Resp.array(list)));
			}
		});

		// Puts goods_num (default 1) of goods_id into the cart, onto its line when it has one.
		s.route("POST", "/1.0/myCart", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Customer c = CommunityServer.user(r);
				ShopApi.Good g = st.area(ShopApi.Shops.class).goods.get(r.p("goods_id").trim());
				int num = r.pInt("goods_num", 1);
				if (g == null || !g.onSale) {
					return error("1", "该商品已下架");
				}
				if (num < 1) {
					return error("1", "购买数量至少为1");
				}
				CartLine line = null;
				for (CartLine l : od.cart.values()) {
					if (l.customerId.equals(c.id) && l.goodsId.equals(g.id)) {
						line = l;
					}
				}
				int total = num + (line == null ? 0 : line.number);
				if (total > od.stockOf(g.id)) {
					return error("2", "抱歉，商品库存不足!");
				}
				if (line == null) {
					line = new CartLine();
					line.id = st.newId();
					line.customerId = c.id;
					line.goodsId = g.id;
					line.created = LocalDateTime.now();
					od.cart.put(line.id, line);
				}
				line.number = total;
				return Resp.ok(Resp.of("errorCode", "0", "errorMessage", "已加入购物车", "id", line.id));
			}
		});

		// New quantity goods_num of the cart line id (goods_id: its good), within the stock.
		s.route("POST", "/1.0/myCart/updateCart", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Customer c = CommunityServer.user(r);
				CartLine l = od.cart.get(r.p("id").trim());
				if (l == null || !l.customerId.equals(c.id)) {
					return error("1", "购物车中没有该商品");
				}
				if (!r.p("goods_id").trim().equals("") && !r.p("goods_id").trim().equals(l.goodsId)) {
					return error("1", "购物车中没有该商品");
				}
				int num = r.pInt("goods_num", 0);
				if (num < 1) {
					return error("2", "购买数量至少为1");
				}
				if (num > od.stockOf(l.goodsId)) {
					return error("3", "抱歉，商品库存不足!");
				}
				l.number = num;
				return error("0", "修改成功");
			}
		});

		// Removes the cart lines whose ids are listed in id ("7,9").
		s.route("POST", "/1.0/myCart/deleteCart", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Customer c = CommunityServer.user(r);
				int n = 0;
				for (String id : ids(r.p("id"))) {
					CartLine l = od.cart.get(id);
					if (l != null && l.customerId.equals(c.id)) {
						od.cart.remove(id);
						n++;
					}
				}
				return n == 0 ? error("1", "购物车中没有这些商品") : error("0", "删除成功");
			}
		});

		// ------------------------------------------------------------------------ addresses

		// The customer's addresses, the default first, as a JSON array; with flag=1 only the
		// default address as an object, or "[]" without one.
		s.route("GET", "/1.0/orderAddress", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Customer c = CommunityServer.user(r);
				List<Address> mine = addressesOf(od, c);
				if (r.p("flag").trim().equals("1")) {
					for (Address a : mine) {
						if (a.isDefault) {
							return Resp.ok(addressJson(a));
						}
					}
					return rawJson("[]");
				}
				JSONArray list = new JSONArray();
				for (Address a : mine) {
					list.put(addressJson(a));
				}
				return rawJson(list.toString());
			}
		});

		// A new address; the customer's first one becomes the default.
		s.route("POST", "/1.0/orderAddress", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Customer c = CommunityServer.user(r);
				Address a = new Address();
				a.customerId = c.id;
				String wrong = fill(a, r);
				if (wrong != null) {
					return error("1", wrong);
				}
				a.id = st.newId();
				a.created = LocalDateTime.now();
				a.isDefault = addressesOf(od, c).isEmpty();
				od.addresses.put(a.id, a);
				return Resp.ok(Resp.of("errorCode", "0", "errorMessage", "新增收货地址成功", "id", a.id));
			}
		});

		// is_default=1 makes the address id the default; the address fields, when sent, replace
		// the address's.
		s.route("POST", "/1.0/orderAddress/updateAddress", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Customer c = CommunityServer.user(r);
				Address a = od.addresses.get(r.p("id").trim());
				if (a == null || !a.customerId.equals(c.id)) {
					return error("1", "该地址不存在");
				}
				if (r.form.containsKey("receiver") || r.query.containsKey("receiver")) {
					Address edited = new Address();
					String wrong = fill(edited, r);
					if (wrong != null) {
						return error("1", wrong);
					}
					a.receiver = edited.receiver;
					a.mobile = edited.mobile;
					a.code = edited.code;
					a.province = edited.province;
					a.city = edited.city;
					a.county = edited.county;
					a.detail = edited.detail;
				}
				if (r.p("is_default").trim().equals("1")) {
					for (Address x : addressesOf(od, c)) {
						x.isDefault = x == a;
					}
				}
				return error("0", "修改成功");
			}
		});

		s.route("POST", "/1.0/orderAddress/deleteAddress", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Customer c = CommunityServer.user(r);
				Address a = od.addresses.get(r.p("id").trim());
				if (a == null || !a.customerId.equals(c.id)) {
					return error("1", "该地址不存在");
				}
				od.addresses.remove(a.id);
				return error("0", "删除成功");
			}
		});

		// ------------------------------------------------------------------------ orders

		// order: "goodsId,number,payType,deliveryId" entries, ";" within a shop, "|" between
		// shops. One order a shop; flag 1 (from the cart) takes the goods out of the cart.
		// {"errorCode":"0","ids":"12,13","price":"total to pay"}.
		s.route("POST", "/1.0/order", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				return placeOrders(st, od, r, CommunityServer.user(r));
			}
		});

		// One page of the customer's orders, newest first; status -1: all, else that state. A JSON
		// array.
		s.route("GET", "/1.0/orderList", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Customer c = CommunityServer.user(r);
				int status = r.pInt("status", -1);
				List<Order> mine = new ArrayList<>();
				for (Order o : ordersOf(od, c)) {
					if (status == -1 || o.status == status) {
						mine.add(o);
					}
				}
				JSONArray list = new JSONArray();
				ShopApi.Shops sh = st.area(ShopApi.Shops.class);
				for (Order o : Resp.page(mine, r.pInt("page", 1), r.pInt("pagesize", 10))) {
					list.put(orderListJson(sh, r, o));
				}
				return rawJson(list.toString());
			}
		});

		// One order: {"result":{"resultCode":"0"},"obj":{...,"goods_list":[...]}}.
		s.routePrefix("GET", "/1.0/order/", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Customer c = CommunityServer.user(r);
				Order o = od.orders.get(r.path.substring("/1.0/order/".length()));
				if (o == null || !o.customerId.equals(c.id)) {
					return Resp.ok(Resp.answer("2", "该订单不存在"));
				}
				return Resp.ok(Resp.obj("0", "获取成功", 1, orderJson(st.area(ShopApi.Shops.class), r, o)));
			}
		});

		// An unpaid order is cancelled; a paid one that is not yet shipped waits for its refund.
		s.route("POST", "/1.0/order/cancelOrder", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Order o = mineOrFail(od, r, r.p("order_id"));
				if (o.status == UNPAID) {
					o.status = CANCELLED;
				} else if (o.status == TO_SHIP) {
					o.status = TO_REFUND;
				} else {
					return Resp.ok(Resp.answer("2", "该订单已发货，不能取消"));
				}
				for (Line l : o.lines) {
					od.stock.put(l.goodsId, od.stockOf(l.goodsId) + l.count);
				}
				return Resp.ok(Resp.answer("0", "取消订单成功"));
			}
		});

		// Receipt of a shipped order; it then waits for the buyer's review.
		s.route("POST", "/1.0/order/confirmGoods", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Order o = mineOrFail(od, r, r.p("order_id"));
				if (o.status != TO_RECEIVE) {
					return Resp.ok(Resp.obj("2", "该订单当前不能确认收货", 1, orderJson(st.area(ShopApi.Shops.class), r, o)));
				}
				o.status = TO_REVIEW;
				return Resp.ok(Resp.obj("0", "确认收货成功", 1, orderJson(st.area(ShopApi.Shops.class), r, o)));
			}
		});

		// A return (type 1), an exchange (2) or either (3) of good_id in a received order, as the
		// shop offers it for the good, with the reason in remark.
		s.route("POST", "/1.0/order/changeGoods", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Order o = mineOrFail(od, r, r.p("id"));
				Line l = o.line(r.p("good_id").trim());
				String type = r.p("type").trim();
				String remark = r.p("remark").trim();
				if (o.status < TO_REVIEW || o.status > DONE) {
					return Resp.ok(Resp.answer("2", "收货后才能申请退换货"));
				}
				if (l == null) {
					return Resp.ok(Resp.answer("2", "订单中没有该商品"));
				}
				if (l.returnState != AFTER_SALE_NONE) {
					return Resp.ok(Resp.answer("2", "该商品已申请过退换货"));
				}
				boolean canReturn = l.afterSale.startsWith("1");
				boolean canExchange = l.afterSale.length() > 1 && l.afterSale.charAt(1) == '1';
				if (remark.equals("")) {
					return Resp.ok(Resp.answer("2", "请填写退换货原因"));
				}
				if ((type.equals("1") || type.equals("3")) && canReturn) {
					l.returnState = RETURN_ASKED;
				} else if ((type.equals("2") || type.equals("3")) && canExchange) {
					l.returnState = EXCHANGE_ASKED;
				} else {
					return Resp.ok(Resp.answer("2", "该商品不支持退换货"));
				}
				l.returnRemark = remark;
				return Resp.ok(Resp.answer("0", "申请已提交"));
			}
		});

		// The buyer got the new good of an exchange the shop has sent.
		s.route("POST", "/1.0/order/successRefundGoods", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Order o = mineOrFail(od, r, r.p("id"));
				Line l = o.line(r.p("goods_id").trim());
				if (l == null || l.returnState != EXCHANGE_SENT) {
					return Resp.ok(Resp.answer("2", "该商品没有待收的换货"));
				}
				l.returnState = EXCHANGE_DONE;
				return Resp.ok(Resp.answer("0", "换货成功"));
			}
		});

		// The logistics of an order, as escaped HTML in "obj" ("" when there are none yet).
		s.route("GET", "/1.0/advert/kuaiDi", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Order o = mineOrFail(od, r, r.p("id"));
				if (o.traces.isEmpty()) {
					return Resp.ok(Resp.obj("0", "暂无物流信息", 0, null));
				}
				StringBuilder html = new StringBuilder();
				html.append("<p>物流公司：").append(o.company).append("</p>");
				html.append("<p>运单号码：").append(o.waybill).append("</p><ul>");
				List<Trace> traces = new ArrayList<>(o.traces);
				Collections.sort(traces, new Comparator<Trace>() {
					@Override
					public int compare(Trace a, Trace b) {
						return b.time.compareTo(a.time);
					}
				});
				for (Trace t : traces) {
					html.append("<li>").append(t.time.format(SECOND)).append(" ").append(t.context).append("</li>");
				}
				html.append("</ul>");
				JSONObject answer = Resp.of("result", Resp.result("0", "获取成功", traces.size()));
				Resp.put(answer, "obj", ShopApi.escapeHtml(html.toString()));
				return Resp.ok(answer);
			}
		});

		// A review of goods_id in a received order (scores, content, pictures upload_file1..total);
		// it shows among the good's reviews. Once every good is reviewed the order is reviewed.
		s.route("POST", "/1.0/goodsReview", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Customer c = CommunityServer.user(r);
				Order o = mineOrFail(od, r, r.p("order_id"));
				Line l = o.line(r.p("goods_id").trim());
				if (l == null) {
					return Resp.ok(Resp.answer("2", "订单中没有该商品"));
				}
				if (o.status != TO_REVIEW) {
					return Resp.ok(Resp.answer("2", o.status < TO_REVIEW ? "收货后才能评价" : "该订单已评价"));
				}
				if (l.reviewed) {
					return Resp.ok(Resp.answer("2", "您已评价过该商品"));
				}
				double total = ShopApi.number(r.p("total_score"));
				if (total <= 0 && ShopApi.number(r.p("goods_score")) <= 0 && ShopApi.number(r.p("shipping_score")) <= 0
						&& ShopApi.number(r.p("shop_score")) <= 0) {
					return Resp.ok(Resp.answer("2", "请对商品进行评价"));
				}
				ShopApi.Review v = new ShopApi.Review();
				v.id = st.newId();
				v.goodsId = l.goodsId;
				v.customerName = st.displayName(c);
				v.portrait = c.portraitUrl;
				v.content = r.p("content").trim();
				v.score = ShopApi.number(total);
				int files = r.pInt("total", 0);
				for (int i = 1; i <= files; i++) {
					Req.Part part = r.files.get("upload_file" + i);
					if (part != null && part.data.length > 0) {
						v.pics.add(AccountApi.keepUpload(st, part, "review"));
					}
				}
				v.created = LocalDateTime.now();
				st.area(ShopApi.Shops.class).reviews.add(v);
				l.reviewed = true;
				boolean all = true;
				for (Line x : o.lines) {
					all &= x.reviewed;
				}
				if (all) {
					o.status = REVIEWED;
				}
				return Resp.ok(Resp.answer("0", "评价成功"));
			}
		});

		// ------------------------------------------------------------------------ payment

		// Opens the Alipay trade alipayorderno for the unpaid orders ids; resultCode "1" lets the
		// payment screen pay.
		s.route("GET", "/1.0/pay/outTradeNo", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Customer c = CommunityServer.user(r);
				String no = r.p("alipayorderno").trim();
				List<String> orderIds = ids(r.p("ids"));
				if (no.equals("") || orderIds.isEmpty()) {
					return Resp.ok(Resp.answer("2", "订单信息不完整"));
				}
				if (od.trades.containsKey(no)) {
					return Resp.ok(Resp.answer("2", "交易号已使用"));
				}
				Trade t = new Trade();
				t.outTradeNo = no;
				t.customerId = c.id;
				for (String id : orderIds) {
					Order o = od.orders.get(id);
					if (o == null || !o.customerId.equals(c.id)) {
						return Resp.ok(Resp.answer("2", "该订单不存在"));
					}
					if (o.status != UNPAID) {
						return Resp.ok(Resp.answer("2", "该订单不是待付款订单"));
					}
					t.orderIds.add(o.id);
					t.total = t.total.add(o.total());
				}
				od.trades.put(no, t);
				return Resp.ok(Resp.obj("1", "可以支付", 1, Resp.of("out_trade_no", no, "total_fee", money(t.total))));
			}
		});

		// The orders ids are paid: each must have nothing to pay or belong to a trade Alipay
		// reported paid. Then they wait for shipping.
		s.route("POST", "/1.0/pay", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Customer c = CommunityServer.user(r);
				List<Order> paying = new ArrayList<>();
				for (String id : ids(r.p("ids"))) {
					Order o = od.orders.get(id);
					if (o == null || !o.customerId.equals(c.id)) {
						return Resp.ok(Resp.answer("2", "该订单不存在"));
					}
					if (o.status != UNPAID) {
						return Resp.ok(Resp.answer("2", "该订单不是待付款订单"));
					}
					if (o.total().signum() > 0 && !paidByTrade(od, o.id)) {
						return Resp.ok(Resp.answer("1", "订单尚未付款"));
					}
					paying.add(o);
				}
				if (paying.isEmpty()) {
					return Resp.ok(Resp.answer("2", "订单信息不完整"));
				}
				for (Order o : paying) {
					o.status = TO_SHIP;
				}
				return Resp.ok(Resp.answer("0", "支付成功"));
			}
		});
	}

	/**
	 * The customer's default shipping address as the customer's data carries it
	 * (default_order_address_id, receiver, receiver_mobile, address_province, address_city,
	 * address_county, address_detail), for /1.0/customer/personalInfo; all "" without one.
	 */
	static JSONObject defaultAddressFields(Store st, Store.Customer c) {
		Orders od = st.area(Orders.class);
		Address a = null;
		if (od != null) {
			for (Address x : addressesOf(od, c)) {
				if (x.isDefault) {
					a = x;
					break;
				}
			}
		}
		return Resp.of("default_order_address_id", a == null ? "" : a.id, "receiver", a == null ? "" : a.receiver,
				"receiver_mobile", a == null ? "" : a.mobile, "address_province", a == null ? "" : a.province,
				"address_city", a == null ? "" : a.city, "address_county", a == null ? "" : a.county,
				"address_detail", a == null ? "" : a.detail);
	}

	// ---------------------------------------------------------------- placing orders

	private static Resp placeOrders(Store st, Orders od, Req r, Store.Customer c) {
		ShopApi.Shops sh = st.area(ShopApi.Shops.class);
		String receiver = r.p("receiver").trim();
		String mobile = r.p("receiver_mobile").trim();
		String address = r.p("receiver_address").trim();
		if (receiver.equals("") || address.equals("") || r.p("receiver_code").trim().equals("")) {
			return error("1", "请填写收货地址");
		}
		if (!isPhone(mobile)) {
			return error("1", "收货人手机号不正确");
		}
		// Shop by shop, in the order sent; a good named twice adds up.
		Map<String, Order> byShop = new LinkedHashMap<>();
		Map<String, Integer> wanted = new HashMap<>();
		for (String entry : r.p("order").split("[;|]")) {
			if (entry.trim().equals("")) {
				continue;
			}
			String[] f = entry.split(",", -1);
			ShopApi.Good g = sh.goods.get(f[0].trim());
			int count = f.length > 1 ? parseInt(f[1]) : 0;
			if (g == null || !g.onSale) {
				return error("2", "商品已下架");
			}
			if (count < 1) {
				return error("2", g.name + "的购买数量不正确");
			}
			ShopApi.Shop shop = sh.shops.get(g.shopId);
			if (!shop.state.equals("0")) {
				return error("3", shop.name + "处于歇业状态，暂不能购买商品");
			}
			Order o = byShop.get(shop.id);
			if (o == null) {
				o = new Order();
				o.shopId = shop.id;
				o.payType = f.length > 2 && f[2].trim().equals("0") ? "0" : "1";
				o.deliveryId = f.length > 3 ? f[3].trim() : "";
				byShop.put(shop.id, o);
			}
			Line l = o.line(g.id);
			if (l == null) {
				l = new Line();
				l.goodsId = g.id;
				l.name = g.name;
				l.img = g.img;
				l.price = g.customerPrice;
				String rule = od.afterSale.get(g.id);
				l.afterSale = rule == null ? "" : rule;
				o.lines.add(l);
			}
			l.count += count;
			Integer before = wanted.get(g.id);
			wanted.put(g.id, (before == null ? 0 : before) + count);
		}
		if (byShop.isEmpty()) {
			return error("2", "请选择商品");
		}
		for (Map.Entry<String, Integer> e : wanted.entrySet()) {
			if (e.getValue() > od.stockOf(e.getKey())) {
				return error("4", sh.goods.get(e.getKey()).name + "库存不足");
			}
		}
		LocalDateTime now = LocalDateTime.now();
		List<String> ids = new ArrayList<>();
		BigDecimal price = BigDecimal.ZERO;
		for (Order o : byShop.values()) {
			ShopApi.Shop shop = sh.shops.get(o.shopId);
			for (Line l : o.lines) {
				o.goodsTotal = o.goodsTotal.add(decimal(l.price).multiply(BigDecimal.valueOf(l.count)));
			}
			JSONObject delivery = delivery(shop, o.deliveryId);
			o.deliveryId = delivery == null ? "" : delivery.optString("id");
			o.deliveryFee = freight(delivery, o.goodsTotal);
			o.id = st.newId();
			o.sn = now.format(SN) + o.id;
			o.customerId = c.id;
			o.status = o.payType.equals("1") ? UNPAID : TO_SHIP;
			o.created = now;
			o.receiver = receiver;
			o.receiverMobile = mobile;
			o.receiverCode = r.p("receiver_code").trim();
			o.receiverAddress = address;
			od.orders.put(o.id, o);
			ids.add(o.id);
			price = price.add(o.total());
		}
		for (Map.Entry<String, Integer> e : wanted.entrySet()) {
			od.stock.put(e.getKey(), od.stockOf(e.getKey()) - e.getValue());
		}
		if (r.p("flag").trim().equals("1")) {
			for (Iterator<CartLine> it = od.cart.values().iterator(); it.hasNext();) {
				CartLine l = it.next();
				if (l.customerId.equals(c.id) && wanted.containsKey(l.goodsId)) {
					it.remove();
				}
			}
		}
		return Resp.ok(Resp.of("errorCode", "0", "errorMessage", "下单成功", "ids", String.join(",", ids),
				"price", money(price)));
	}

	/** The shop's delivery option of that id, else its first. */
	static JSONObject delivery(ShopApi.Shop shop, String id) {
		for (JSONObject d : shop.deliveries) {
			if (d.optString("id").equals(id)) {
				return d;
			}
		}
		return shop.deliveries.isEmpty() ? null : shop.deliveries.get(0);
	}

	/**
	 * The delivery fee of an option for goods worth goodsTotal: nothing once the goods reach its
	 * threshold (delivery_option, as the order screen reads it), else delivery_fee.
	 */
	static BigDecimal freight(JSONObject delivery, BigDecimal goodsTotal) {
		if (delivery == null) {
			return BigDecimal.ZERO;
		}
		if (delivery.has("delivery_option") && goodsTotal.compareTo(decimal(delivery.optString("delivery_option"))) >= 0) {
			return BigDecimal.ZERO;
		}
		return decimal(delivery.optString("delivery_fee"));
	}

	private static boolean paidByTrade(Orders od, String orderId) {
		for (Trade t : od.trades.values()) {
			if (t.paid && t.orderIds.contains(orderId)) {
				return true;
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- JSON

	private static JSONObject addressJson(Address a) {
		return Resp.of("id", a.id, "receiver", a.receiver, "receiver_mobile", a.mobile, "receiver_code", a.code,
				"address_province", a.province, "address_city", a.city, "address_county", a.county,
				"address_detail", a.detail, "is_default", a.isDefault ? "1" : "0");
	}

	private static JSONObject orderListJson(ShopApi.Shops sh, Req r, Order o) {
		ShopApi.Shop shop = sh.shops.get(o.shopId);
		int count = 0;
		List<JSONObject> goods = new ArrayList<>();
		// Goods still to be reviewed first: the list's review button reviews the first one.
		List<Line> lines = new ArrayList<>(o.lines);
		Collections.sort(lines, new Comparator<Line>() {
			@Override
			public int compare(Line a, Line b) {
				return Boolean.compare(a.reviewed, b.reviewed);
			}
		});
		for (Line l : lines) {
			ShopApi.Good g = sh.goods.get(l.goodsId);
			count += l.count;
			goods.add(Resp.of("goods_id", l.goodsId, "goods_name", l.name, "goods_image", r.abs(l.img), "price", l.price,
					"count", String.valueOf(l.count), "score", g == null ? "0" : ShopApi.number(g.score),
					"return_state", String.valueOf(l.returnState), "is_return_state", l.afterSale));
		}
		return Resp.of("id", o.id, "shop_id", o.shopId, "shop_name", shop == null ? "" : shop.name,
				"status", String.valueOf(o.status), "statusName", STATE_NAMES[o.status - 1],
				"create_time", o.created.format(SECOND), "goods_all_count", String.valueOf(count),
				"bank_pay", money(o.total()), "delivery_fee", money(o.deliveryFee), "goods_info", Resp.array(goods));
	}

	private static JSONObject orderJson(ShopApi.Shops sh, Req r, Order o) {
		ShopApi.Shop shop = sh.shops.get(o.shopId);
		List<JSONObject> goods = new ArrayList<>();
		for (Line l : o.lines) {
			goods.add(Resp.of("goods_id", l.goodsId, "good_name", l.name, "goods_img", r.abs(l.img),
					"price", l.price, "amount", money(decimal(l.price).multiply(BigDecimal.valueOf(l.count))),
					"goods_num", String.valueOf(l.count)));
		}
		return Resp.of("id", o.id, "order_sn", o.sn, "order_time", o.created.format(SECOND),
				"shop_name", shop == null ? "" : shop.name, "status", String.valueOf(o.status),
				"receiver", o.receiver, "receiver_mobile", o.receiverMobile, "receiver_address", o.receiverAddress,
				"delivery_fee", money(o.deliveryFee), "bank_pay", money(o.total()), "goods_list", Resp.array(goods));
	}

	// ---------------------------------------------------------------- helpers

	/** {"errorCode":code,"errorMessage":message}, the answer the cart and address screens read. */
	private static Resp error(String code, String message) {
		return Resp.ok(Resp.of("errorCode", code, "errorMessage", message));
	}

	private static Resp rawJson(String json) {
		return new Resp(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}

	private static Order mineOrFail(Orders od, Req r, String id) {
		Store.Customer c = CommunityServer.user(r);
		Order o = od.orders.get(id.trim());
		if (o == null || !o.customerId.equals(c.id)) {
			// "obj" too: the confirming screen reads it whatever the code.
			throw new CommunityServer.Fail(Resp.ok(Resp.obj("2", "该订单不存在", 0, new JSONObject())));
		}
		return o;
	}

	/**
	 * Fills an address from the request, or answers what is wrong with it (the rules of the
	 * address screens: name 2-15 characters, a phone (isPhone), a 6-digit postcode, 5-200
	 * characters of detail).
	 */
	private static String fill(Address a, Req r) {
		a.receiver = r.p("receiver").trim();
		a.mobile = r.p("receiver_mobile").trim();
		a.code = r.p("receiver_code").trim();
		a.province = r.p("address_province").trim();
		a.city = r.p("address_city").trim();
		a.county = r.p("address_county").trim();
		a.detail = r.p("address_detail").trim();
		if (a.receiver.length() < 2 || a.receiver.length() > 15) {
			return "收货人姓名：2-15字符限制";
		}
		if (!isPhone(a.mobile)) {
			return "请输入正确的手机号";
		}
		if (!a.code.matches("\\d{6}")) {
			return "邮政编码必须为6位";
		}
		if (a.province.equals("") || a.city.equals("")) {
			return "请选择所在地区";
		}
		if (a.detail.length() < 5 || a.detail.length() > 200) {
			return "详细地址的字符长度必须在5-200个字符";
		}
		return null;
	}

	/**
	 * A receiver's phone as the address screens take it: a mainland mobile (11 digits from 1) or
	 * an overseas number of 6-20 digits, "+" before it allowed.
	 */
	static boolean isPhone(String s) {
		return s.matches("1\\d{10}|\\+?\\d{6,20}");
	}

	/** The customer's addresses, the default first, then the newest. */
	private static List<Address> addressesOf(Orders od, Store.Customer c) {
		List<Address> list = new ArrayList<>();
		for (Address a : od.addresses.values()) {
			if (a.customerId.equals(c.id)) {
				list.add(a);
			}
		}
		Collections.sort(list, new Comparator<Address>() {
			@Override
			public int compare(Address a, Address b) {
				if (a.isDefault != b.isDefault) {
					return a.isDefault ? -1 : 1;
				}
				return b.created.compareTo(a.created);
			}
		});
		return list;
	}

	/** The customer's orders, newest first. */
	private static List<Order> ordersOf(Orders od, Store.Customer c) {
		List<Order> list = new ArrayList<>();
		for (Order o : od.orders.values()) {
			if (o.customerId.equals(c.id)) {
				list.add(o);
			}
		}
		Collections.sort(list, new Comparator<Order>() {
			@Override
			public int compare(Order a, Order b) {
				int t = b.created.compareTo(a.created);
				return t != 0 ? t : Integer.compare(parseInt(b.id), parseInt(a.id));
			}
		});
		return list;
	}

	private static List<String> ids(String text) {
		Set<String> ids = new LinkedHashSet<>();
		for (String id : text.split(",")) {
			if (!id.trim().equals("")) {
				ids.add(id.trim());
			}
		}
		return new ArrayList<>(ids);
	}

	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static BigDecimal decimal(String s) {
		try {
			return new BigDecimal(s.trim());
		} catch (Exception e) {
			return BigDecimal.ZERO;
		}
	}

	/** 42.90 as "42.9", 56.00 as "56". */
	static String money(BigDecimal d) {
		BigDecimal x = d.setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
		return x.scale() < 0 ? x.setScale(0).toPlainString() : x.toPlainString();
	}

	// ---------------------------------------------------------------- the seed

	private static Orders load(Store st, JSONObject seed) {
		Orders od = new Orders();
		LocalDateTime now = LocalDateTime.now();
		JSONObject stock = seed.optJSONObject("goods_stock");
		if (stock != null) {
			for (String k : Store.keys(stock)) {
				od.stock.put(k, stock.optInt(k, DEFAULT_STOCK));
			}
		}
		JSONObject afterSale = seed.optJSONObject("goods_after_sale");
		if (afterSale != null) {
			for (String k : Store.keys(afterSale)) {
				od.afterSale.put(k, afterSale.optString(k));
			}
		}
		for (JSONObject o : Store.objects(seed.optJSONArray("order_addresses"))) {
			Address a = new Address();
			a.id = o.optString("id");
			a.customerId = o.optString("customer_id");
			a.receiver = o.optString("receiver");
			a.mobile = o.optString("receiver_mobile");
			a.code = o.optString("receiver_code");
			a.province = o.optString("address_province");
			a.city = o.optString("address_city");
			a.county = o.optString("address_county");
			a.detail = o.optString("address_detail");
			a.isDefault = o.optString("is_default").equals("1");
			a.created = now.minusMinutes(o.optInt("minutes_ago"));
			od.addresses.put(a.id, a);
		}
		for (JSONObject o : Store.objects(seed.optJSONArray("carts"))) {
			CartLine l = new CartLine();
			l.id = o.optString("id");
			l.customerId = o.optString("customer_id");
			l.goodsId = o.optString("goods_id");
			l.number = o.optInt("number", 1);
			l.created = now.minusMinutes(o.optInt("minutes_ago"));
			od.cart.put(l.id, l);
		}
		ShopApi.Shops sh = st.area(ShopApi.Shops.class);
		for (JSONObject o : Store.objects(seed.optJSONArray("orders"))) {
			Order order = new Order();
			order.id = o.optString("id");
			order.customerId = o.optString("customer_id");
			order.shopId = o.optString("shop_id");
			order.status = o.optInt("status", UNPAID);
			order.payType = "1";
			order.created = now.minusMinutes(o.optInt("minutes_ago"));
			order.sn = order.created.format(SN) + order.id;
			Address a = od.addresses.get(o.optString("address_id"));
			if (a != null) {
				order.receiver = a.receiver;
				order.receiverMobile = a.mobile;
				order.receiverCode = a.code;
				order.receiverAddress = a.province + a.city + a.county + a.detail;
			}
			for (JSONObject x : Store.objects(o.optJSONArray("lines"))) {
				ShopApi.Good g = sh.goods.get(x.optString("goods_id"));
				if (g == null) {
					continue;
				}
				Line l = new Line();
				l.goodsId = g.id;
				l.name = g.name;
				l.img = g.img;
				l.price = g.customerPrice;
				l.count = x.optInt("count", 1);
				l.returnState = x.optInt("return_state", AFTER_SALE_NONE);
				l.reviewed = x.optBoolean("reviewed");
				String rule = od.afterSale.get(g.id);
				l.afterSale = rule == null ? "" : rule;
				order.lines.add(l);
				order.goodsTotal = order.goodsTotal.add(decimal(l.price).multiply(BigDecimal.valueOf(l.count)));
			}
			ShopApi.Shop shop = sh.shops.get(order.shopId);
			JSONObject delivery = shop == null ? null : delivery(shop, o.optString("delivery_id"));
			order.deliveryId = delivery == null ? "" : delivery.optString("id");
			order.deliveryFee = freight(delivery, order.goodsTotal);
			JSONObject logistics = o.optJSONObject("logistics");
			if (logistics != null) {
				order.company = logistics.optString("company");
				order.waybill = logistics.optString("number");
				for (JSONObject t : Store.objects(logistics.optJSONArray("traces"))) {
					Trace trace = new Trace();
					trace.time = now.minusMinutes(t.optInt("minutes_ago"));
					trace.context = t.optString("context");
					order.traces.add(trace);
				}
			}
			od.orders.put(order.id, order);
		}
		return od;
	}
}
