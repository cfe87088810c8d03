// Stand-in for the community's server: the coupons of the shops around a community (PreferentialActivity,
// SellerPreferentialWayActivity, NewMyCouponActivity's SellerCouponFragment): the offers of a community and of
// one shop, taking one (once per customer, while some are left) and a customer's coupons. The coupons are the
// shops' own ("shop_coupons" in seed.json, held by ShopApi, whose remain_num a take lowers); what customers took
// before the server started is seeded from "coupon_takes".
package server;

import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class CouponApi {

	/** The type the app sends for shop coupons (SellerPreferentialWayActivity.SELLER_COUPON). */
	static final String TYPE_COUPON = "2";

	/** A coupon a customer took. state "1": used at the shop. */
	static final class Take {
		String id, customerId, couponId, state = "0";
		LocalDateTime created;
	}

	static final class Takes {
		final List<Take> list = new ArrayList<>();
		/** The day the offsets of the seeded coupons count from. */
		LocalDate today;

		Take of(String customerId, String couponId) {
			for (Take t : list) {
				if (t.customerId.equals(customerId) && t.couponId.equals(couponId)) {
					return t;
				}
			}
			return null;
		}

		boolean holds(Store.Customer u, String couponId) {
			return u != null && of(u.id, couponId) != null;
		}

		LocalDate start(JSONObject c) {
			return today.plusDays(c.optInt("start_day_offset"));
		}

		LocalDate end(JSONObject c) {
			// As ShopApi.Shops.couponsLeft counts them: 30 days when the seed says nothing.
			return today.plusDays(c.optInt("end_day_offset", 30));
		}

		/** Started and not ended: it may be taken (when some are left). */
		boolean running(JSONObject c) {
			LocalDate now = LocalDate.now();
			return !start(c).isAfter(now) && !end(c).isBefore(now);
		}
	}


	private CouponApi() {
	}

	/** Registered after ShopApi: the coupons are the shops'. */
	static void register(final CommunityServer s) {
		final Store st = s.store;
		final ShopApi.Shops sh = st.area(ShopApi.Shops.class);
		final Takes tk = load(st.seed);

		// The running coupons of the shops of a community, one page (page, pagesize):
		// {"result":{"resultCode":"0","totalSize":N},"list":[offer...]}. is_receives is "1" for a coupon the
		// caller holds.
		s.route("GET", "/1.0/couponInfos/allIndex", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				String communityId = r.p("community_id").trim();
				List<JSONObject> found = new ArrayList<>();
				for (JSONObject c : sh.coupons) {
					ShopApi.Shop shop = sh.shops.get(c.optString("shop_id"));
					if (shop != null && shop.communityId.equals(communityId) && tk.running(c)) {
						found.add(c);
					}
				}
				List<JSONObject> list = new ArrayList<>();
				for (JSONObject c : Resp.page(found, r.pInt("page", 1), r.pInt("pagesize", 10))) {
					list.add(offer(sh, tk, c, r.user));
				}
				return Resp.ok(Resp.list("0", "", found.size(), list));
			}
		});

		// The running coupons of one shop (shop_id), all of them: the same shape.
		s.route("GET", "/1.0/redPacket/shopPrefer", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				String shopId = r.p("shop_id").trim();
				List<JSONObject> list = new ArrayList<>();
				if (r.p("type").trim().equals(TYPE_COUPON)) {
					for (JSONObject c : sh.coupons) {
						if (c.optString("shop_id").equals(shopId) && tk.running(c)) {
							list.add(offer(sh, tk, c, r.user));
						}
					}
				}
				return Resp.ok(Resp.list("0", "", list.size(), list));
			}
		});

		// Takes a coupon (id, type) for the caller: resultCode 0 taken, 1 refused with a message (taken
		// before, not running, unknown), 2 none left.
		s.route("GET", "/1.0/redPacket/toPrefer", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Customer u = CommunityServer.user(r);
				if (!r.p("type").trim().equals(TYPE_COUPON)) {
					return Resp.ok(Resp.answer("1", "暂无可领取的红包"));
				}
				JSONObject c = coupon(sh, r.p("id").trim());
				if (c == null) {
					return Resp.ok(Resp.answer("1", "优惠券不存在"));
				}
				if (tk.of(u.id, c.optString("id")) != null) {
					return Resp.ok(Resp.answer("1", "您已领取过该优惠券"));
				}
				if (!tk.running(c)) {
					return Resp.ok(Resp.answer("1", "优惠券不在领取时间内"));
				}
				int left = c.optInt("remain_num");
				if (left <= 0) {
					return Resp.ok(Resp.answer("2", "优惠券已被抢光"));
				}
				Resp.put(c, "remain_num", left - 1);
				Take t = new Take();
				t.id = st.newId();
				t.customerId = u.id;
				t.couponId = c.optString("id");
				t.created = LocalDateTime.now();
				tk.list.add(t);
				return Resp.ok(Resp.answer("0", "领取成功"));
			}
		});

		// The caller's coupons, newest first, ten a page (page): {"result":{...,"totalSize":N},"list":[...]}.
		// id is the take's own id (what delete sends); overdeu "1" once the coupon has ended.
		s.route("GET", "/1.0/redPacket/couponIndex", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Customer u = CommunityServer.user(r);
				List<Take> mine = new ArrayList<>();
				for (Take t : tk.list) {
					if (t.customerId.equals(u.id) && coupon(sh, t.couponId) != null) {
						mine.add(0, t);
					}
				}
				// Taken in the same instant: the later take first, as listed above.
				Collections.sort(mine, new Comparator<Take>() {
					@Override
					public int compare(Take a, Take b) {
						return b.created.compareTo(a.created);
					}
				});
				List<JSONObject> list = new ArrayList<>();
				for (Take t : Resp.page(mine, r.pInt("page", 1), 10)) {
					JSONObject c = coupon(sh, t.couponId);
					JSONObject o = offer(sh, tk, c, u);
					Resp.put(o, "id", t.id);
					Resp.put(o, "coupon_id", t.couponId);
					Resp.put(o, "state", t.state);
					Resp.put(o, "overdeu", tk.end(c).isBefore(LocalDate.now()) ? "1" : "0");
					Resp.put(o, "create_time", Store.minute(t.created));
					o.remove("is_receives");
					o.remove("remain_num");
					o.remove("amount");
					list.add(o);
				}
				return Resp.ok(Resp.list("0", "", mine.size(), list));
			}
		});
	}

	static JSONObject coupon(ShopApi.Shops sh, String id) {
		for (JSONObject c : sh.coupons) {
			if (c.optString("id").equals(id)) {
				return c;
			}
		}
		return null;
	}

	/** A coupon as the lists read it (CouponModel). A coupon that names its gift ("model" "1") has no amount. */
	static JSONObject offer(ShopApi.Shops sh, Takes tk, JSONObject c, Store.Customer u) {
		ShopApi.Shop shop = sh.shops.get(c.optString("shop_id"));
		return Resp.of("id", c.optString("id"), "shop_id", c.optString("shop_id"), "shop_name", shop == null ? "" : shop.name,
				"coupon_name", c.optString("coupon_name"), "model", c.optString("model").equals("1") ? "1" : "0",
				"coupon_money", c.optString("coupon_money"), "coupon_rule", c.optString("coupon_rule"),
				"remark", c.optString("remark"), "start_time", Store.day(tk.start(c)), "end_time", Store.day(tk.end(c)),
				"amount", c.optString("amount"), "remain_num", String.valueOf(c.optInt("remain_num")),
				"is_receives", tk.holds(u, c.optString("id")) ? "1" : "0");
	}

	// ---------------------------------------------------------------- the seed

	private static Takes load(JSONObject seed) {
		Takes tk = new Takes();
		tk.today = LocalDate.now();
		LocalDateTime now = LocalDateTime.now();
		for (JSONObject o : Store.objects(seed.optJSONArray("coupon_takes"))) {
			Take t = new Take();
			t.id = o.optString("id");
			t.customerId = o.optString("customer_id");
			t.couponId = o.optString("coupon_id");
			t.state = o.optString("state", "0");
			t.created = now.minusMinutes(o.optInt("minutes_ago"));
			tk.list.add(t);
		}
		return tk;
	}
}
