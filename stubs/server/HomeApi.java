// Stand-in for the community's server: the home screen and the "discover" pages (NewHomeFragment,
// HomeViewUtils, SlideShowView, AutoScrollView, CallPhonePopup, FaXianFragment,
// IntelligentCheckVersion).
package server;

import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class HomeApi {

	private HomeApi() {
	}

	static void register(final CommunityServer s) {
		final Store st = s.store;

		// Adverts of one place on a screen (position_id), optionally of one community.
		s.route("POST", "/1.0/advert/indexOne", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				String position = r.p("position_id").trim();
				String community = r.p("community_id").trim();
				List<JSONObject> list = new ArrayList<>();
				for (JSONObject ad : st.adverts) {
					String adCommunity = ad.optString("community_id");
					if (ad.optString("position_id").equals(position)
							&& (adCommunity.equals("") || community.equals("") || adCommunity.equals(community))) {
						list.add(Resp.of("id", ad.optString("id"), "position_id", position,
								"adv_title", ad.optString("adv_title"), "ad_img", r.abs(ad.optString("ad_img")),
								"ad_link", r.abs(ad.optString("ad_link"))));
					}
				}
				return Resp.ok(Resp.list("0", "获取成功", list.size(), list));
			}
		});

		// The service icons of a community, as the names HomeViewUtils maps ("notice", "repair"...).
		final List<String> LIFE_SERVICES = java.util.Arrays.asList("water", "takeout", "coupon", "beauty", "housework");
		s.route("GET", "/1.0/community/communityIcon", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Community c = st.communities.get(r.p("community_id").trim());
				if (c == null) {
					return Resp.ok(Resp.answer("1", "小区不存在"));
				}
				// category "lifeService" asks for the life services, "propertyService" for the rest.
				String category = r.p("category").trim();
				List<String> icons = new ArrayList<>();
				for (String icon : c.icons) {
					boolean life = LIFE_SERVICES.contains(icon);
					if (category.equals("") || life == category.equals("lifeService")) {
						icons.add(icon);
					}
				}
				return Resp.ok(Resp.list("0", "获取成功", icons.size(), icons));
			}
		});

		// Events: with community_id, those from today on (home header); with date (yyyy-MM-dd),
		// those of that day in the caller's communities. Success is resultCode "1" here.
		s.route("GET", "/1.0/notify/eventList", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				String community = r.p("community_id").trim();
				String date = r.p("date").trim();
				List<String> communities = new ArrayList<>();
				if (!community.equals("")) {
					communities.add(community);
				} else if (r.user != null) {
					for (Store.Resident res : st.roomsOf(r.user)) {
						communities.add(st.rooms.get(res.roomId).communityId);
					}
				}
				LocalDate day = null;
				if (!date.equals("")) {
					try {
						day = LocalDate.parse(date, Store.DAY);
					} catch (Exception e) {
						return Resp.ok(Resp.answer("0", "日期格式不正确"));
					}
				}
				LocalDate today = LocalDate.now();
				List<Store.Event> found = new ArrayList<>();
				for (Store.Event e : st.events) {
					if (!communities.isEmpty() && !communities.contains(e.communityId)) {
						continue;
					}
					if (day != null ? e.date.equals(day) : !e.date.isBefore(today)) {
						found.add(e);
					}
				}
				Collections.sort(found, new Comparator<Store.Event>() {
					@Override
					public int compare(Store.Event a, Store.Event b) {
						int c = a.date.compareTo(b.date);
						return c != 0 ? c : a.time.compareTo(b.time);
					}
				});
				List<JSONObject> list = new ArrayList<>();
				for (Store.Event e : found) {
					// The id is the notice's id when the event is about a notice (the calendar's day
					// opens it); other events get an id that is not a number, which opens nothing.
					String id = e.noticeId.equals("") ? "event" + e.id : e.noticeId;
					list.add(Resp.of("id", id, "title", e.title, "event", e.event, "community_id", e.communityId,
							"date", Store.day(e.date), "time", e.date.format(java.time.format.DateTimeFormatter.ofPattern("MM-dd"))
									+ (e.time.equals("") ? "" : " " + e.time)));
				}
				return Resp.ok(Resp.list("1", "获取成功", list.size(), list));
			}
		});

		// Marks for the month calendar (date=yyyy-M): per day of the month, a count
		// per kind ("1" notice, "3" government, "4" fee, "5" reservation, "6" other) and "2", the
		// day's badge (state, day text: a holiday, event "节日", is state 1, "休"; else 0, "").
		// Success is resultCode "1".
		s.route("GET", "/1.0/notify/Calendarlist", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				String[] ym = r.p("date").trim().split("-");
				int year, month;
				try {
					year = Integer.parseInt(ym[0]);
					month = Integer.parseInt(ym[1]);
				} catch (Exception e) {
					return Resp.ok(Resp.answer("0", "日期格式不正确"));
				}
				String community = r.p("community_id").trim();
				// every day of the month is answered, those without events with zero counts
				JSONObject days = new JSONObject();
				try {
					int length = LocalDate.of(year, month, 1).lengthOfMonth();
					for (int d = 1; d <= length; d++) {
						Resp.put(days, String.valueOf(d), Resp.of("1", 0, "3", 0, "4", 0, "5", 0, "6", 0,
								"2", Resp.of("state", 0, "day", "")));
					}
				} catch (java.time.DateTimeException e) {
					return Resp.ok(Resp.answer("0", "日期格式不正确"));
				}
				int total = 0;
				for (Store.Event e : st.events) {
					if (e.date.getYear() != year || e.date.getMonthValue() != month
							|| (!community.equals("") && !community.equals(e.communityId))) {
						continue;
					}
					String day = String.valueOf(e.date.getDayOfMonth());
					JSONObject marks = days.optJSONObject(day);
					total++;
					if (e.event.equals("节日")) {
						Resp.put(marks, "2", Resp.of("state", 1, "day", "休"));
						continue;
					}
					String kind = e.event.equals("公告") ? "1" : e.event.equals("政府") ? "3" : e.event.equals("缴费") ? "4"
							: e.event.equals("预约") ? "5" : "6";
					Resp.put(marks, kind, marks.optInt(kind) + 1);
				}
				JSONObject o = Resp.of("result", Resp.result("1", "获取成功", total), "list", days);
				return Resp.ok(o);
			}
		});

		// Phone numbers of a community by kind (phonename: 物业电话, 送水电话, 报修提醒...).
		// Success is resultCode 1 here; an empty list means the community has none.
		s.route("POST", "/1.0/newPhone", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				Store.Community c = st.communities.get(r.p("community_id").trim());
				String kind = r.p("phonename").trim();
				List<JSONObject> list = new ArrayList<>();
				if (c != null && c.phones.get(kind) != null) {
					int i = 0;
					for (String number : c.phones.get(kind)) {
						list.add(Resp.of("id", c.id + "-" + (++i), "name", kind, "number", number,
								"community_id", c.id));
					}
				}
				return Resp.ok(Resp.list("1", list.isEmpty() ? "当前小区暂无此业务" : "获取成功", list.size(), list));
			}
		});

		// Whether fees can be paid online in the community named, else in the caller's home
		// community: resultCode 0 open, 1 closed (with the reason).
		s.route("GET", "/1.0/propertyFees/switch", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				String id = r.p("community_id").trim();
				if (id.equals("") && r.user != null) {
					id = st.homeCommunity(r.user);
				}
				Store.Community c = st.communities.get(id);
				if (c != null && !c.feeOpen) {
					return Resp.ok(Resp.answer("1", c.feeMessage.equals("") ? "缴费功能暂时不可用" : c.feeMessage));
				}
				return Resp.ok(Resp.answer("0", "缴费功能已开通"));
			}
		});

		// The newest version of the app for a platform (type=android); the system property
		// "server.version" offers another (a newer one than the app's, for its update).
		s.route("GET", "/1.0/version", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				String type = r.p("type").trim().equals("") ? "android" : r.p("type").trim();
				JSONObject v = st.versions.get(type);
				if (v == null) {
					return Resp.ok(Resp.answer("1", "暂无版本信息"));
				}
				String version = System.getProperty("server.version", v.optString("version"));
				JSONObject obj = Resp.of("version", version, "optional", v.optString("optional", "1"),
						"func", v.optJSONArray("func") == null ? new org.json.JSONArray() : v.optJSONArray("func"),
						"bug", v.optJSONArray("bug") == null ? new org.json.JSONArray() : v.optJSONArray("bug"),
						"create_time", v.optString("create_time"), "size", v.optString("size"),
						"app_url", r.abs(v.optString("app_url")));
				return Resp.ok(Resp.obj("0", "获取成功", 1, obj));
			}
		});

		// The "discover" page, shown in a WebView: it calls the app's jsObj bridge.
		s.route("GET", "/1.0/find", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				StringBuilder html = new StringBuilder();
				html.append(head("发现"));
				html.append("<body style=\"margin:0;font-family:sans-serif;background:#f2f2f2\">");
				for (JSONObject f : st.finds) {
					String link = r.abs("/find/" + f.optString("id"));
					html.append("<a href=\"#\" style=\"display:block;margin:8px;padding:8px;background:#fff;"
							+ "color:#333;text-decoration:none;border-radius:4px\" onclick=\"if(window.jsObj){"
							+ "jsObj.Find('find_" + f.optString("id") + "');jsObj.URL('" + link + "');}"
							+ "else{location.href='" + link + "';}return false;\">");
					html.append("<img src=\"").append(r.abs(f.optString("picture")))
							.append("\" style=\"width:100%\"/>");
					html.append("<h3 style=\"margin:6px 0\">").append(AccountApi.escapeHtml(f.optString("title")))
							.append("</h3>");
					html.append("<p style=\"margin:0;color:#888\">").append(AccountApi.escapeHtml(f.optString("summary")))
							.append("</p></a>");
				}
				if (st.finds.isEmpty()) {
					html.append("<p style=\"text-align:center;color:#888\">暂无内容</p>");
				}
				html.append("</body></html>");
				return Resp.html(html.toString());
			}
		});
	}

	/** GET /find/ID: one "discover" article (unsigned, opened from the list or an advert). */
	static Resp findPage(CommunityServer s, Req r, String id) {
		for (JSONObject f : s.store.finds) {
			if (f.optString("id").equals(id)) {
				return Resp.html(head(f.optString("title")) + "<body style=\"font-family:sans-serif;padding:8px\">"
						+ "<h2>" + AccountApi.escapeHtml(f.optString("title")) + "</h2>"
						+ "<img src=\"" + r.abs(f.optString("picture")) + "\" style=\"width:100%\"/>"
						+ "<p>" + AccountApi.escapeHtml(f.optString("content")) + "</p></body></html>");
			}
		}
		return Resp.error(404, "页面不存在");
	}

	private static String head(String title) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"/>"
				+ "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"/><title>"
				+ AccountApi.escapeHtml(title) + "</title></head>";
	}
}
