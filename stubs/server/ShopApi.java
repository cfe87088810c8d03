// Stand-in for the community's server: the shops around a community and their goods (the shops tab
// ArroundFragment with ArroundSellerFragment and ArroundGroupPurchaseFragment, SellerFragment,
// SearchResult, NewHomeMakingActivity, SellerInfoActivity, SellerNoticeActivity,
// GoodDetailActivity, GoodCommentDetail, MyCollectionActivity's GoodCollectFragment and
// SellerCollectFragment): shop and goods categories, lists filtered and sorted as the request asks,
// searches, one shop, one good, reviews, a customer's collected goods and shops, and the log of
// calls made to shops. Shops, goods, reviews and shop coupons are seeded from seed.json
// ("shop_categories", "goods_categories", "shops", "goods", "goods_reviews", "shop_coupons").
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class ShopApi {

	/** Sort codes the app sends (ArroundSellerFragment, SellerFragment). */
	static final String SORT_SALES_DOWN = "1", SORT_SALES_UP = "2", SORT_PRICE_DOWN = "3", SORT_PRICE_UP = "4",
			SORT_NEWEST = "5", SORT_SCORE = "6", SORT_NEAREST = "7";

	static final class Category {
		String id, parentId, name;
	}

	static final class Shop {
		String id, communityId, categoryId, name, logo, detailImg, mobile, tel, address, desc, state, goodsDescs;
		List<String> detailImgs = new ArrayList<>();
		double perCapitaPrice, score, lat, lng;
		int sales;
		LocalDate created;
		List<JSONObject> notices = new ArrayList<>();
		List<JSONObject> deliveries = new ArrayList<>();
	}

	static final class Good {
		String id, shopId, categoryId, name, img, customerPrice, marketPrice, shopPrice, brief, description;
		String groupPrice = "", groupDesc = "";
		LocalDate groupBegin, groupEnd, created;
		double score;
		int sales;
		boolean best, onSale = true;
	}

	static final class Review {
		String id, goodsId, customerName, portrait, content, score;
		List<String> pics = new ArrayList<>();
		LocalDateTime created;
	}

	/** A collected good or shop: thing is the goods id or the shop id. */
	static final class Collect {
		String id, customerId, thing;
		LocalDateTime created;
	}

	static final class Call {
		String shopId, deviceId, customerId;
		LocalDateTime time;
	}

	/** What the server knows about shops; one per Store. */
	static final class Shops {
		final Map<String, Category> shopCategories = new LinkedHashMap<>();
		final Map<String, Category> goodsCategories = new LinkedHashMap<>();
		final Map<String, Shop> shops = new LinkedHashMap<>();
		final Map<String, Good> goods = new LinkedHashMap<>();
		final List<Review> reviews = new ArrayList<>();
		final List<JSONObject> coupons = new ArrayList<>();
		final List<Collect> collectedGoods = new ArrayList<>();
		final List<Collect> collectedShops = new ArrayList<>();
		final List<Call> calls = new ArrayList<>();

		/** Reviews of one good, newest first. */
		List<Review> reviewsOf(String goodsId) {
			List<Review> list = new ArrayList<>();
			for (Review v : reviews) {
				if (v.goodsId.equals(goodsId)) {
					list.add(v);
				}
			}
			Collections.sort(list, new Comparator<Review>() {
				@Override
				public int compare(Review a, Review b) {
					return b.created.compareTo(a.created);
				}
			});
			return list;
		}

		/** Coupons of a shop that can still be taken: some left and not ended. */
		int couponsLeft(String shopId) {
			int n = 0;
			for (JSONObject c : coupons) {
				// end_day_offset counts days from the day the server started; below 0 it has ended.
				if (c.optString("shop_id").equals(shopId) && c.optInt("remain_num") > 0
						&& c.optInt("end_day_offset", 30) >= 0) {
					n++;
				}
			}
			return n;
		}

		Collect collected(List<Collect> list, String customerId, String thing) {
			for (Collect c : list) {
				if (c.customerId.equals(customerId) && c.thing.equals(thing)) {
					return c;
				}
			}
			return null;
		}
	}


	private ShopApi() {
	}

	static void register(final CommunityServer s) {
		final Store st = s.store;
		final Shops sh = st.keep(load(st.seed));

		// Shop categories under a parent (24: the shops around): {"shopcategorys":[{"id","name"}]}.
		s.route("GET", "/1.0/shopCategory", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				return Resp.ok(Resp.of("shopcategorys", categories(sh.shopCategories, r.p("parent_id").trim())));
			}
		});

		// Goods categories: {"categorys":[{"id","name"}]}.
		s.route("GET", "/1.0/goodsCategory", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				return Resp.ok(Resp.of("categorys", categories(sh.goodsCategories, "")));
			}
		});

		// Shops of a community (community_id; none: all), of a category (category_id; "0": all),
		// sorted by sort, one page: {"total":N,"ShopList":[...]}.
		s.route("GET", "/1.0/shop", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				return shopList(sh, r, null);
			}
		});

		// The same for shops whose name, introduction or category holds searchText.
		s.route("POST", "/1.0/shop/search", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				return shopList(sh, r, r.p("searchText").trim());
			}
		});

		// One shop: {"result":{"resultCode":"0"},"obj":{...,"notice":[...],"bestGoods":[...]}};
		// an unknown shop: {"code":"200","message":...}, which the shop page shows and closes on.
		s.routePrefix("GET", "/1.0/shop/", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Shop shop = sh.shops.get(r.path.substring("/1.0/shop/".length()));
				if (shop == null) {
					return Resp.ok(Resp.of("code", "200", "message", "该店铺不存在或已关闭"));
				}
				JSONObject o = Resp.of("id", shop.id, "shopName", shop.name, "logoImgUrl", r.abs(shop.logo),
						"detailImgUrl", r.abs(shop.detailImg), "address", shop.address, "mobile", shop.mobile,
						"tel", shop.tel, "desc", shop.desc, "category_name", categoryName(sh.shopCategories, shop.categoryId),
						"score", number(shop.score), "state", shop.state, "lat", String.valueOf(shop.lat),
						"lng", String.valueOf(shop.lng), "couponCount", String.valueOf(sh.couponsLeft(shop.id)));
				Resp.put(o, "is_collect_shop", r.user != null && sh.collected(sh.collectedShops, r.user.id, shop.id) != null ? "1" : "0");
				List<String> imgs = new ArrayList<>();
				for (String img : shop.detailImgs) {
					imgs.add(r.abs(img));
				}
				Resp.put(o, "detailImgList", Resp.array(imgs));
				List<JSONObject> notices = new ArrayList<>();
				for (JSONObject n : shop.notices) {
					notices.add(Resp.of("id", n.optString("id"), "title", n.optString("title")));
				}
				Resp.put(o, "notice", Resp.array(notices));
				List<JSONObject> best = new ArrayList<>();
				for (Good g : sh.goods.values()) {
					if (g.shopId.equals(shop.id) && g.best && g.onSale) {
						best.add(Resp.of("id", g.id, "name", g.name, "goodImgUrl", r.abs(g.img), "customer_price", g.customerPrice));
					}
				}
				Resp.put(o, "bestGoods", Resp.array(best));
				return Resp.ok(Resp.obj("0", "获取成功", 1, o));
			}
		});

		// One shop notice: {"result":{"resultCode":"0"},"obj":{"id","title","content"}}.
		s.route("GET", "/1.0/advert/shopNotice", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				String id = r.p("id").trim();
				for (Shop shop : sh.shops.values()) {
					for (JSONObject n : shop.notices) {
						if (n.optString("id").equals(id)) {
							return Resp.ok(Resp.obj("0", "获取成功", 1, Resp.of("id", id, "title", n.optString("title"),
									"content", n.optString("content"), "shop_id", shop.id)));
						}
					}
				}
				return Resp.ok(Resp.answer("1", "该公告不存在"));
			}
		});

		// A shop's goods, best sellers first, one page: {"total":N,"goods":[...]}.
		s.route("GET", "/1.0/goods/hotGoodsList", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				String shopId = r.p("shop_id").trim();
				List<Good> found = new ArrayList<>();
				for (Good g : sh.goods.values()) {
					if (g.shopId.equals(shopId) && g.onSale) {
						found.add(g);
					}
				}
				sortGoods(sh, found, SORT_SALES_DOWN, 0, 0);
				List<JSONObject> list = new ArrayList<>();
				for (Good g : page(found, r)) {
					list.add(Resp.of("id", g.id, "name", g.name, "goodImgUrl", r.abs(g.img), "customer_price", g.customerPrice,
							"shop_price", g.shopPrice, "sales", String.valueOf(g.sales), "score", number(g.score)));
				}
				return Resp.ok(Resp.of("total", found.size(), "goods", Resp.array(list)));
			}
		});

		// type 2: the group purchases; type 25: the goods of a community's shops (community_id),
		// of a goods category (category_id; "0": all), sorted by sort. {"total":N,"goods":[...]}.
		s.route("GET", "/1.0/goodCategoryList", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				return goodsList(sh, r, r.p("type").trim().equals("2"), null);
			}
		});

		// Goods whose name, brief or shop holds searchText; flag 2: group purchases only.
		s.route("POST", "/1.0/goods/search", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				return goodsList(sh, r, r.p("flag").trim().equals("2"), r.p("searchText").trim());
			}
		});

		// One good, its fields at the top level; an unknown one: {"code":"200","message":...}.
		s.routePrefix("GET", "/1.0/goods/", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Good g = sh.goods.get(r.path.substring("/1.0/goods/".length()));
				if (g == null || !g.onSale) {
					return Resp.ok(Resp.of("code", "200", "message", "该商品已下架"));
				}
				Shop shop = sh.shops.get(g.shopId);
				JSONObject o = goodJson(r, shop, g);
				Resp.put(o, "shopAddr", shop.address);
				Resp.put(o, "shopTel", shop.tel.equals("") ? shop.mobile : shop.tel);
				Resp.put(o, "shop_logo", r.abs(shop.logo));
				Resp.put(o, "shopState", shop.state);
				Resp.put(o, "description", g.description);
				Resp.put(o, "description_html", escapeHtml(g.description));
				Resp.put(o, "deliveryInfo", new JSONArray(shop.deliveries));
				Resp.put(o, "shop_goods_category_descs", shop.goodsDescs);
				Resp.put(o, "total", String.valueOf(sh.reviewsOf(g.id).size()));
				Resp.put(o, "is_collect_good", r.user != null && sh.collected(sh.collectedGoods, r.user.id, g.id) != null ? "1" : "0");
				return Resp.ok(o);
			}
		});

		// Reviews of a good, newest first: {"count":N,"goods_reviews":[...]}.
		s.route("GET", "/1.0/goodsReview", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				List<Review> all = sh.reviewsOf(r.p("goods_id").trim());
				List<JSONObject> list = new ArrayList<>();
				for (Review v : page(all, r)) {
					List<String> pics = new ArrayList<>();
					for (String p : v.pics) {
						pics.add(r.abs(p));
					}
					list.add(Resp.of("id", v.id, "customer_name", v.customerName, "customer_portrait", r.abs(v.portrait),
							"content", v.content, "total_score", v.score, "picList", Resp.array(pics),
							"create_time", Store.minute(v.created)));
				}
				return Resp.ok(Resp.of("count", all.size(), "goods_reviews", Resp.array(list)));
			}
		});

		// Collect a good (flag "0": errorCode 1 collected, 2 already) or give it up (flag "1":
		// errorCode 3 given up, 4 was not collected).
		s.route("POST", "/1.0/customerCollectGoods", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Customer c = CommunityServer.user(r);
				String goodsId = r.p("goods_id").trim();
				if (!sh.goods.containsKey(goodsId)) {
					return Resp.ok(Resp.of("errorCode", "5", "errorMessage", "该商品不存在"));
				}
				Collect found = sh.collected(sh.collectedGoods, c.id, goodsId);
				if (r.p("flag").trim().equals("1")) {
					if (found == null) {
						return Resp.ok(Resp.of("errorCode", "4", "errorMessage", "您没有收藏该商品"));
					}
					sh.collectedGoods.remove(found);
					return Resp.ok(Resp.of("errorCode", "3", "errorMessage", "已取消收藏"));
				}
				if (found != null) {
					return Resp.ok(Resp.of("errorCode", "2", "errorMessage", "您已收藏该商品"));
				}
				sh.collectedGoods.add(newCollect(st, c, goodsId));
				return Resp.ok(Resp.of("errorCode", "1", "errorMessage", "收藏成功"));
			}
		});

		// The customer's collected goods, newest first: {"result":{...,"totalSize":N},"list":[...]}.
		s.route("GET", "/1.0/customerCollectGoods", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Customer c = CommunityServer.user(r);
				List<Collect> mine = mine(sh.collectedGoods, c);
				List<JSONObject> list = new ArrayList<>();
				for (Collect k : page(mine, r)) {
					Good g = sh.goods.get(k.thing);
					boolean invalid = g == null || !g.onSale;
					list.add(Resp.of("id", k.id, "goods_id", k.thing, "goods_name", g == null ? "" : g.name,
							"goodImgUrl", g == null ? "" : r.abs(g.img), "customer_price", g == null ? "" : g.customerPrice,
							"invalid", invalid ? "1" : "0", "invalid_message", invalid ? "该商品已下架" : ""));
				}
				return Resp.ok(Resp.list("0", "获取成功", mine.size(), list));
			}
		});

		s.route("POST", "/1.0/customerCollectGoods/deleteCollect", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				return deleteCollect(sh.collectedGoods, CommunityServer.user(r), r.p("id").trim());
			}
		});

		// Collect a shop, or give it up when it is collected already: errorCode 1 or 3.
		s.route("POST", "/1.0/customerCollectShops", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Customer c = CommunityServer.user(r);
				String shopId = r.p("shop_id").trim();
				if (!sh.shops.containsKey(shopId)) {
					return Resp.ok(Resp.of("errorCode", "5", "errorMessage", "该店铺不存在"));
				}
				Collect found = sh.collected(sh.collectedShops, c.id, shopId);
				if (found != null) {
					sh.collectedShops.remove(found);
					return Resp.ok(Resp.of("errorCode", "3", "errorMessage", "已取消收藏"));
				}
				sh.collectedShops.add(newCollect(st, c, shopId));
				return Resp.ok(Resp.of("errorCode", "1", "errorMessage", "收藏成功"));
			}
		});

		s.route("GET", "/1.0/customerCollectShops", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Customer c = CommunityServer.user(r);
				List<Collect> mine = mine(sh.collectedShops, c);
				List<JSONObject> list = new ArrayList<>();
				for (Collect k : page(mine, r)) {
					Shop shop = sh.shops.get(k.thing);
					int reviews = 0;
					if (shop != null) {
						for (Good g : sh.goods.values()) {
							if (g.shopId.equals(shop.id)) {
								reviews += sh.reviewsOf(g.id).size();
							}
						}
					}
					boolean invalid = shop == null || !shop.state.equals("0");
					list.add(Resp.of("id", k.id, "customer_id", c.id, "shop_id", k.thing,
							"shop_name", shop == null ? "" : shop.name, "logoImgUrl", shop == null ? "" : r.abs(shop.logo),
							"score", shop == null ? "0" : number(shop.score),
							"shop_category_name", shop == null ? "" : categoryName(sh.shopCategories, shop.categoryId),
							"assess_count_person", String.valueOf(reviews),
							"invalid", invalid ? "1" : "0", "invalid_message", invalid ? "该店铺暂停营业" : ""));
				}
				return Resp.ok(Resp.list("0", "获取成功", mine.size(), list));
			}
		});

		s.route("POST", "/1.0/customerCollectShops/deleteCollect", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				return deleteCollect(sh.collectedShops, CommunityServer.user(r), r.p("id").trim());
			}
		});

		// A call to a shop from the shop page: kept, and printed on this console.
		s.route("POST", "/1.0/phoneManager/callLog", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				String shopId = r.p("shop_id").trim();
				if (!sh.shops.containsKey(shopId)) {
					return Resp.ok(Resp.answer("1", "该店铺不存在"));
				}
				Call call = new Call();
				call.shopId = shopId;
				call.deviceId = r.p("device_id").trim();
				call.customerId = r.user == null ? "" : r.user.id;
				call.time = LocalDateTime.now();
				sh.calls.add(call);
				int n = 0;
				for (Call x : sh.calls) {
					if (x.shopId.equals(shopId)) {
						n++;
					}
				}
				System.out.println("Call to shop " + shopId + " from device " + call.deviceId + " (" + n + " calls)");
				return Resp.ok(Resp.answer("0", "记录成功"));
			}
		});
	}

	// ---------------------------------------------------------------- lists

	private static Resp shopList(Shops sh, Req r, String search) {
		String community = r.p("community_id").trim();
		String category = r.p("category_id").trim();
		String type = r.p("type").trim();
		String word = search == null ? null : search.toLowerCase(Locale.ROOT);
		List<Shop> found = new ArrayList<>();
		for (Shop shop : sh.shops.values()) {
			if (!community.equals("") && !shop.communityId.equals(community)) {
				continue;
			}
			if (!category.equals("") && !category.equals("0") && !shop.categoryId.equals(category)) {
				continue;
			}
			Category cat = sh.shopCategories.get(shop.categoryId);
			if (!type.equals("") && (cat == null || !cat.parentId.equals(type))) {
				continue;
			}
			if (word != null && !(word.length() > 0 && (contains(shop.name, word) || contains(shop.desc, word)
					|| (cat != null && contains(cat.name, word))))) {
				continue;
			}
			found.add(shop);
		}
		sortShops(found, r.p("sort").trim(), number(r.p("lat")), number(r.p("lng")));
		List<JSONObject> list = new ArrayList<>();
		for (Shop shop : page(found, r)) {
			list.add(Resp.of("id", shop.id, "name", shop.name, "logoImgUrl", r.abs(shop.logo),
					"perCapitaPrice", number(shop.perCapitaPrice), "mobile", shop.mobile.equals("") ? shop.tel : shop.mobile,
					"has_coupon", sh.couponsLeft(shop.id) > 0 ? "1" : "0"));
		}
		return Resp.ok(Resp.of("total", found.size(), "ShopList", Resp.array(list)));
	}

	private static Resp goodsList(Shops sh, Req r, boolean groupOnly, String search) {
		String community = r.p("community_id").trim();
		String category = r.p("category_id").trim();
		String word = search == null ? null : search.toLowerCase(Locale.ROOT);
		LocalDate today = LocalDate.now();
		List<Good> found = new ArrayList<>();
		for (Good g : sh.goods.values()) {
			Shop shop = sh.shops.get(g.shopId);
			if (!g.onSale || shop == null) {
				continue;
			}
			if (groupOnly && (g.groupPrice.equals("") || (g.groupEnd != null && g.groupEnd.isBefore(today)))) {
				continue;
			}
			if (!community.equals("") && !shop.communityId.equals(community)) {
				continue;
			}
			if (!category.equals("") && !category.equals("0") && !g.categoryId.equals(category)) {
				continue;
			}
			if (word != null && !(word.length() > 0 && (contains(g.name, word) || contains(g.brief, word)
					|| contains(shop.name, word)))) {
				continue;
			}
			found.add(g);
		}
		sortGoods(sh, found, r.p("sort").trim(), number(r.p("lat")), number(r.p("lng")));
		List<JSONObject> list = new ArrayList<>();
		for (Good g : page(found, r)) {
			list.add(goodJson(r, sh.shops.get(g.shopId), g));
		}
		return Resp.ok(Resp.of("total", found.size(), "goods", Resp.array(list)));
	}

	private static JSONObject goodJson(Req r, Shop shop, Good g) {
		JSONObject o = Resp.of("id", g.id, "name", g.name, "shop_id", g.shopId, "shopName", shop.name,
				"category_id", g.categoryId, "goodImgUrl", r.abs(g.img), "customer_price", g.customerPrice,
				"market_price", g.marketPrice, "shop_price", g.shopPrice, "score", number(g.score),
				"sales", String.valueOf(g.sales), "brief", g.brief);
		if (!g.groupPrice.equals("")) {
			Resp.put(o, "group_buying_price", g.groupPrice);
			Resp.put(o, "group_buying_begin_time", g.groupBegin == null ? "" : Store.day(g.groupBegin));
			Resp.put(o, "group_buying_end_time", g.groupEnd == null ? "" : Store.day(g.groupEnd));
			Resp.put(o, "group_buying_desc", g.groupDesc);
		}
		return o;
	}

	static void sortShops(List<Shop> list, final String sort, final double lat, final double lng) {
		Collections.sort(list, new Comparator<Shop>() {
			@Override
			public int compare(Shop a, Shop b) {
				int c;
				if (SORT_SALES_DOWN.equals(sort)) {
					c = Integer.compare(b.sales, a.sales);
				} else if (SORT_SALES_UP.equals(sort)) {
					c = Integer.compare(a.sales, b.sales);
				} else if (SORT_PRICE_DOWN.equals(sort)) {
					c = Double.compare(b.perCapitaPrice, a.perCapitaPrice);
				} else if (SORT_PRICE_UP.equals(sort)) {
					c = Double.compare(a.perCapitaPrice, b.perCapitaPrice);
				} else if (SORT_NEWEST.equals(sort)) {
					c = b.created.compareTo(a.created);
				} else if (SORT_NEAREST.equals(sort)) {
					c = Double.compare(distance(lat, lng, a.lat, a.lng), distance(lat, lng, b.lat, b.lng));
				} else if (SORT_SCORE.equals(sort)) {
					c = Double.compare(b.score, a.score);
				} else {
					c = 0;
				}
				return c != 0 ? c : Integer.compare(idNumber(a.id), idNumber(b.id));
			}
		});
	}

	static void sortGoods(final Shops sh, List<Good> list, final String sort, final double lat, final double lng) {
		Collections.sort(list, new Comparator<Good>() {
			@Override
			public int compare(Good a, Good b) {
				int c;
				if (SORT_SALES_DOWN.equals(sort)) {
					c = Integer.compare(b.sales, a.sales);
				} else if (SORT_SALES_UP.equals(sort)) {
					c = Integer.compare(a.sales, b.sales);
				} else if (SORT_PRICE_DOWN.equals(sort)) {
					c = Double.compare(number(b.customerPrice), number(a.customerPrice));
				} else if (SORT_PRICE_UP.equals(sort)) {
					c = Double.compare(number(a.customerPrice), number(b.customerPrice));
				} else if (SORT_NEWEST.equals(sort)) {
					c = b.created.compareTo(a.created);
				} else if (SORT_NEAREST.equals(sort)) {
					Shop x = sh.shops.get(a.shopId), y = sh.shops.get(b.shopId);
					c = Double.compare(distance(lat, lng, x.lat, x.lng), distance(lat, lng, y.lat, y.lng));
				} else if (SORT_SCORE.equals(sort)) {
					c = Double.compare(b.score, a.score);
				} else {
					c = 0;
				}
				return c != 0 ? c : Integer.compare(idNumber(a.id), idNumber(b.id));
			}
		});
	}

	/** One page (page counts from 1); without a pagesize, all of them. */
	private static <T> List<T> page(List<T> all, Req r) {
		int pagesize = r.pInt("pagesize", 0);
		if (pagesize <= 0) {
			return all;
		}
		return Resp.page(all, r.pInt("page", 1), pagesize);
	}

	private static List<Collect> mine(List<Collect> all, Store.Customer c) {
		List<Collect> list = new ArrayList<>();
		for (Collect k : all) {
			if (k.customerId.equals(c.id)) {
				list.add(k);
			}
		}
		Collections.sort(list, new Comparator<Collect>() {
			@Override
			public int compare(Collect a, Collect b) {
				int t = b.created.compareTo(a.created);
				return t != 0 ? t : Integer.compare(idNumber(b.id), idNumber(a.id));
			}
		});
		return list;
	}

	private static Collect newCollect(Store st, Store.Customer c, String thing) {
		Collect k = new Collect();
		k.id = st.newId();
		k.customerId = c.id;
		k.thing = thing;
		k.created = LocalDateTime.now();
		return k;
	}

	private static Resp deleteCollect(List<Collect> list, Store.Customer c, String id) {
		for (Iterator<Collect> it = list.iterator(); it.hasNext();) {
			Collect k = it.next();
			if (k.id.equals(id) && k.customerId.equals(c.id)) {
				it.remove();
				return Resp.ok(Resp.of("errorCode", "0", "errorMessage", "删除收藏成功"));
			}
		}
		return Resp.ok(Resp.of("errorCode", "1", "errorMessage", "该收藏不存在"));
	}

	private static JSONArray categories(Map<String, Category> all, String parentId) {
		List<JSONObject> list = new ArrayList<>();
		for (Category c : all.values()) {
			if (parentId.equals("") || parentId.equals(c.parentId)) {
				list.add(Resp.of("id", c.id, "name", c.name));
			}
		}
		return Resp.array(list);
	}

	private static String categoryName(Map<String, Category> all, String id) {
		Category c = all.get(id);
		return c == null ? "" : c.name;
	}

	// ---------------------------------------------------------------- small helpers

	private static boolean contains(String text, String lowerWord) {
		return text != null && text.toLowerCase(Locale.ROOT).contains(lowerWord);
	}

	/** Metres between two places (haversine). */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	static double number(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** 4.5 as "4.5", 25.0 as "25". */
	static String number(double d) {
		return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
	}

	private static int idNumber(String id) {
		try {
			return Integer.parseInt(id);
		} catch (NumberFormatException e) {
			return Integer.MAX_VALUE;
		}
	}

	/** The description as the app expects it: HTML with its markup escaped (HTMLDecoder undoes it). */
	static String escapeHtml(String html) {
		if (html == null) {
			return "";
		}
		return html.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---------------------------------------------------------------- the seed

	/** Reads the shops part of the seed. */
	private static Shops load(JSONObject seed) {
		Shops sh = new Shops();
		LocalDate today = LocalDate.now();
		LocalDateTime now = LocalDateTime.now();
		for (JSONObject o : Store.objects(seed.optJSONArray("shop_categories"))) {
			Category c = new Category();
			c.id = o.optString("id");
			c.parentId = o.optString("parent_id");
			c.name = o.optString("name");
			sh.shopCategories.put(c.id, c);
		}
		for (JSONObject o : Store.objects(seed.optJSONArray("goods_categories"))) {
			Category c = new Category();
			c.id = o.optString("id");
			c.parentId = o.optString("parent_id");
			c.name = o.optString("name");
			sh.goodsCategories.put(c.id, c);
		}
		for (JSONObject o : Store.objects(seed.optJSONArray("shops"))) {
			Shop s = new Shop();
			s.id = o.optString("id");
			s.communityId = o.optString("community_id");
			s.categoryId = o.optString("category_id");
			s.name = o.optString("name");
			s.logo = o.optString("logo");
			s.detailImg = o.optString("detail_img");
			s.detailImgs.addAll(Store.strings(o.optJSONArray("detail_imgs")));
			s.mobile = o.optString("mobile");
			s.tel = o.optString("tel");
			s.address = o.optString("address");
			s.desc = o.optString("desc");
			s.state = o.optString("state", "0");
			s.goodsDescs = o.optString("goods_descs");
			s.perCapitaPrice = o.optDouble("per_capita_price", 0);
			s.score = o.optDouble("score", 0);
			s.sales = o.optInt("sales");
			s.lat = o.optDouble("lat", 0);
			s.lng = o.optDouble("lng", 0);
			s.created = today.plusDays(o.optInt("day_offset"));
			s.notices.addAll(Store.objects(o.optJSONArray("notices")));
			s.deliveries.addAll(Store.objects(o.optJSONArray("deliveries")));
			sh.shops.put(s.id, s);
		}
		for (JSONObject o : Store.objects(seed.optJSONArray("goods"))) {
			Good g = new Good();
			g.id = o.optString("id");
			g.shopId = o.optString("shop_id");
			g.categoryId = o.optString("category_id");
			g.name = o.optString("name");
			g.img = o.optString("img");
			g.customerPrice = o.optString("customer_price");
			g.marketPrice = o.optString("market_price");
			g.shopPrice = o.optString("shop_price", g.marketPrice);
			g.brief = o.optString("brief");
			g.description = o.optString("description");
			g.score = o.optDouble("score", 0);
			g.sales = o.optInt("sales");
			g.best = o.optBoolean("best");
			g.onSale = o.optBoolean("on_sale", true);
			g.created = today.plusDays(o.optInt("day_offset"));
			JSONObject group = o.optJSONObject("group_buying");
			if (group != null) {
				g.groupPrice = group.optString("price");
				g.groupDesc = group.optString("desc");
				g.groupBegin = today.plusDays(group.optInt("begin_day_offset"));
				g.groupEnd = today.plusDays(group.optInt("end_day_offset"));
			}
			sh.goods.put(g.id, g);
		}
		for (JSONObject o : Store.objects(seed.optJSONArray("goods_reviews"))) {
			Review v = new Review();
			v.id = o.optString("id");
			v.goodsId = o.optString("goods_id");
			v.customerName = o.optString("customer_name");
			v.portrait = o.optString("portrait");
			v.content = o.optString("content");
			v.score = o.optString("score");
			v.pics.addAll(Store.strings(o.optJSONArray("pics")));
			v.created = now.minusMinutes(o.optInt("minutes_ago"));
			sh.reviews.add(v);
		}
		sh.coupons.addAll(Store.objects(seed.optJSONArray("shop_coupons")));
		return sh;
	}
}
