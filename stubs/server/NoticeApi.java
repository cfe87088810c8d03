// Stand-in for the community's server: the property office's notices (NoticeActivity,
// NoticeInfoActivity; the neighbours' screen shows their titles too).
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class NoticeApi {

	private NoticeApi() {
	}

	static void register(final CommunityServer s) {
		final Store st = s.store;

		// The kinds of notices: {"list":[{"id","name"}]}.
		s.route("*", "/1.0/freshNews/noticeCategory", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				List<JSONObject> list = new ArrayList<>();
				for (JSONObject c : st.noticeCategories) {
					list.add(Resp.of("id", c.optString("id"), "name", c.optString("name")));
				}
				return Resp.ok(Resp.list("0", "获取成功", list.size(), list));
			}
		});

		// Notices of a community, of one kind (category_id 0: all), newest first:
		// {"total":N,"freshNews":[...]}.
		s.route("GET", "/1.0/freshNews", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				String community = r.p("community_id").trim();
				String category = r.p("category_id").trim();
				boolean all = category.equals("") || category.equals("0");
				List<Store.News> found = new ArrayList<>();
				for (Store.News n : st.news) {
					if (n.communityId.equals(community) && (all || n.categoryId.equals(category))) {
						found.add(n);
					}
				}
				Collections.sort(found, new Comparator<Store.News>() {
					@Override
					public int compare(Store.News a, Store.News b) {
						return b.date.compareTo(a.date);
					}
				});
				JSONArray list = new JSONArray();
				for (Store.News n : Resp.page(found, r.pInt("page", 1), r.pInt("pagesize", 10))) {
					list.put(newsJson(st, n, false));
				}
				JSONObject o = Resp.of("total", String.valueOf(found.size()), "freshNews", list,
						"result", Resp.result("0", "获取成功", found.size()));
				return Resp.ok(o);
			}
		});

		// One notice, as an array of one; content is HTML, escaped (the app decodes it).
		s.routePrefix("GET", "/1.0/freshNews/", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				String id = r.path.substring("/1.0/freshNews/".length());
				for (Store.News n : st.news) {
					if (n.id.equals(id)) {
						return new Resp(200, "application/json; charset=utf-8", new JSONArray().put(newsJson(st, n, true))
								.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
					}
				}
				return Resp.error(404, "通知不存在");
			}
		});
	}

	static JSONObject newsJson(Store st, Store.News n, boolean withContent) {
		String category = "";
		for (JSONObject c : st.noticeCategories) {
			if (c.optString("id").equals(n.categoryId)) {
				category = c.optString("name");
			}
		}
		JSONObject o = Resp.of("id", n.id, "title", n.title, "author", n.author, "category_id", n.categoryId,
				"category_name", category, "community_id", n.communityId, "create_time", Store.day(n.date),
				"start_time", n.start == null ? "" : Store.day(n.start), "end_time", n.end == null ? "" : Store.day(n.end));
		if (withContent) {
			Resp.put(o, "content", AccountApi.escapeHtml(n.content));
		}
		return o;
	}
}
