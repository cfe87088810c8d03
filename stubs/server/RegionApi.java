// Stand-in for the community's server: cities and communities (CityListActivity, SearchActivity).
package server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

final class RegionApi {

	private RegionApi() {
	}

	static void register(final CommunityServer s) {
		final Store st = s.store;

		// Cities for the "all cities" selector: {"result":{...},"list":[{"id","cityname"}]}.
		s.route("GET", "/1.0/region/cityList", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				List<JSONObject> list = new ArrayList<>();
				for (Store.City c : st.cities) {
					list.add(Resp.of("id", c.id, "cityname", c.cityname, "pinyin", c.pinyin));
				}
				return Resp.ok(Resp.list("0", "获取成功", list.size(), list));
			}
		});

		// Communities of one city (region_id), or of all cities for region_id 0, grouped by the
		// first letter of their pinyin as the letter bar expects.
		s.route("GET", "/1.0/initialCommunity/region", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				String region = r.p("region_id").trim();
				List<Store.Community> found = new ArrayList<>();
				for (Store.Community c : st.communities.values()) {
					if (region.equals("") || region.equals("0") || c.regionId.equals(region)) {
						found.add(c);
					}
				}
				return Resp.ok(communityList(st, found));
			}
		});

		// Search by a part of the Chinese name (pinyin also matches). Nothing found: an empty list.
		s.route("POST", "/1.0/initialCommunity/searchByZh", new CommunityServer.Handler() {
			@Override
			public Resp handle(Req r) {
				String word = r.p("communityname").trim();
				List<Store.Community> found = new ArrayList<>();
				if (!word.equals("")) {
					String lower = word.toLowerCase();
					for (Store.Community c : st.communities.values()) {
						if (c.name.contains(word) || (!c.pinyin.equals("") && c.pinyin.startsWith(lower))) {
							found.add(c);
						}
					}
				}
				return Resp.ok(communityList(st, found));
			}
		});
	}

	/** Sorted by initial letter, then pinyin, so equal letters stay together. */
	static JSONObject communityList(Store st, List<Store.Community> found) {
		Collections.sort(found, new Comparator<Store.Community>() {
			@Override
			public int compare(Store.Community a, Store.Community b) {
				int c = a.initials.compareTo(b.initials);
				return c != 0 ? c : a.pinyin.compareTo(b.pinyin);
			}
		});
		List<JSONObject> list = new ArrayList<>();
		for (Store.Community c : found) {
			list.add(communityJson(st, c));
		}
		return Resp.list("0", "获取成功", list.size(), list);
	}

	static JSONObject communityJson(Store st, Store.Community c) {
		String cityname = "";
		for (Store.City city : st.cities) {
			if (city.id.equals(c.regionId)) {
				cityname = city.cityname;
			}
		}
		return Resp.of("id", c.id, "communityname", c.name, "communityinitials", c.initials,
				"region_id", c.regionId, "cityname", cityname, "address", c.address);
	}
}
