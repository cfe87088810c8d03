// Stand-in for the community's server: a small HTTP server on a loopback port that answers the
// app's /1.0/... calls from state kept in memory (seeded from stubs/server/seed.json), checks each
// request's signature the way com.melverel.util.URLWebApi and ui.helper.WebApi build it, keeps
// uploads and serves them back, and serves plain placeholder pictures. Its SMS gateway is a
// stand-in too: codes are printed on this console.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CommunityServer {

	/** One endpoint. */
	interface Handler {
		Resp handle(Req r) throws Exception;
	}

	/** Thrown by a handler to end the request with the given answer. */
	static final class Fail extends RuntimeException {
		final Resp resp;

		Fail(Resp resp) {
			super(null, null, false, false);
			this.resp = resp;
		}
	}

	private final HttpServer http;
	private final ExecutorService pool;
	final Store store;
	private final Map<String, Handler> routes = new HashMap<>();
	/** Routes whose path ends with an id, e.g. "/1.0/topic/" for "/1.0/topic/12". */
	private final Map<String, Handler> prefixRoutes = new HashMap<>();
	private final boolean log = Boolean.getBoolean("server.log");

	private CommunityServer(int port, Store store) throws Exception {
		this.store = store;
		RegionApi.register(this);
		AccountApi.register(this);
		HomeApi.register(this);
		RoomApi.register(this);
		TopicApi.register(this);
		NoticeApi.register(this);
		ShopApi.register(this);
		// after ShopApi: the coupons are its shops'
		CouponApi.register(this);
		// after ShopApi: carts and orders read its goods
		OrderApi.register(this);
		ReserveApi.register(this);
		WaterApi.register(this);
		FeeApi.register(this);
		ComplainApi.register(this);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
		pool = Executors.newFixedThreadPool(8);
		http.setExecutor(pool);
		http.createContext("/", new com.sun.net.httpserver.HttpHandler() {
			@Override
			public void handle(HttpExchange ex) {
				serve(ex);
			}
		});
		http.start();
	}

	/**
	 * Starts a server on 127.0.0.1. Port 0 takes any free port. The seed is read from the path in
	 * the system property "server.seed", else from "stubs/server/seed.json" under the working
	 * directory.
	 */
	public static CommunityServer start(int port) {
		try {
			String seed = System.getProperty("server.seed", "stubs/server/seed.json");
			return new CommunityServer(port, new Store(new File(seed)));
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException("community server did not start: " + e, e);
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		CommunityServer server = start(port);
		System.out.println("server on http://127.0.0.1:" + server.getPort());
	}

	// ---------------------------------------------------------------- routing

	/** method is "GET", "POST", "PUT", "DELETE" or "*" for any. */
	void route(String method, String path, Handler h) {
		routes.put(method + " " + path, h);
	}

	/** A path that ends in an id: prefix "/1.0/topic/" matches "/1.0/topic/12". */
	void routePrefix(String method, String prefix, Handler h) {
		prefixRoutes.put(method + " " + prefix, h);
	}

	private Handler find(String method, String path) {
		Handler h = routes.get(method + " " + path);
		if (h == null) {
			h = routes.get("* " + path);
		}
		if (h == null) {
			int slash = path.lastIndexOf('/');
			if (slash > 0 && slash < path.length() - 1) {
				String prefix = path.substring(0, slash + 1);
				h = prefixRoutes.get(method + " " + prefix);
				if (h == null) {
					h = prefixRoutes.get("* " + prefix);
				}
			}
		}
		return h;
	}

	private void serve(HttpExchange ex) {
		Resp resp;
		String raw = ex.getRequestURI().getRawPath();
		String rawQuery = ex.getRequestURI().getRawQuery();
		if (rawQuery != null) {
			raw = raw + "?" + rawQuery;
		}
		try {
			// A call made with getParam on a path without "?" has its parameters joined with "&".
			int cut = raw.length();
			for (int i = 0; i < raw.length(); i++) {
				if (raw.charAt(i) == '?' || raw.charAt(i) == '&') {
					cut = i;
					break;
				}
			}
			String path = URLDecoder.decode(raw.substring(0, cut).replace("+", "%2B"), "UTF-8");
			String queryPart = cut < raw.length() ? raw.substring(cut + 1) : "";
			Req r = new Req(ex, path, queryPart, getPort());
			synchronized (store) {
				resp = dispatch(r, raw);
			}
		} catch (Fail f) {
			resp = f.resp;
		} catch (Throwable t) {
			t.printStackTrace();
			resp = Resp.error(500, "服务器错误");
		}
		if (log) {
			System.out.println("[server] " + ex.getRequestMethod() + " " + raw + " -> " + resp.status);
		}
		try {
			ex.getResponseHeaders().set("Content-Type", resp.contentType);
			ex.sendResponseHeaders(resp.status, resp.body.length == 0 ? -1 : resp.body.length);
			if (resp.body.length > 0) {
				OutputStream out = ex.getResponseBody();
				out.write(resp.body);
				out.close();
			}
		} catch (Exception e) {
			// The caller went away; nothing to tell it.
		} finally {
			ex.close();
		}
	}

	private Resp dispatch(Req r, String raw) throws Exception {
		try {
			if (r.path.startsWith("/img/")) {
				return Png.placeholder(r.path.substring(5), r.pInt("w", 320), r.pInt("h", 180));
			}
			if (r.path.startsWith("/files/")) {
				Store.Upload u = store.uploads.get(r.path.substring(7));
				return u == null ? Resp.error(404, "文件不存在") : new Resp(200, u.contentType, u.data);
			}
			if (r.path.startsWith("/find/")) {
				return HomeApi.findPage(this, r, r.path.substring(6));
			}
			if (r.path.equals("/1.0/ts")) {
				return timeDiff(r);
			}
			if (r.path.equals("/1.0/auth") && r.method.equals("POST")) {
				return newKey();
			}
			if (r.path.startsWith("/water/price/")) {
				return WaterApi.pricePage(this, r, r.path.substring(13));
			}
			if (!r.path.startsWith("/1.0/")) {
				return Resp.error(404, "接口不存在");
			}
			if (!checkSign(r, raw)) {
				return Resp.error(401, "签名错误,请重新认证");
			}
			String customerId = store.sessions.get(r.key);
			r.user = customerId == null ? null : store.customers.get(customerId);
			if (r.path.equals("/1.0/auth")) {
				return Resp.ok(Resp.of("ok", 1));
			}
			Handler h = find(r.method, r.path);
			if (h == null) {
				return Resp.error(404, "接口不存在");
			}
			return h.handle(r);
		} catch (Fail f) {
			return f.resp;
		}
	}

	// ---------------------------------------------------------------- time and keys

	/** GET /1.0/ts?ts=CLIENT_SECONDS answers {"diff": server seconds - client seconds}. */
	private Resp timeDiff(Req r) {
		long now = System.currentTimeMillis() / 1000;
		long diff = 0;
		try {
			diff = now - Long.parseLong(r.p("ts").trim());
		} catch (NumberFormatException e) {
			// No client time given: no correction.
		}
		return Resp.ok(Resp.of("diff", diff, "ts", now));
	}

	/** POST /1.0/auth gives a device its key and secret. */
	private Resp newKey() {
		String key = store.randomHex(16);
		return Resp.ok(Resp.of("key", key, "secret", store.secretFor(key)));
	}

	/**
	 * The app signs "PATH?...key=K&ts=T&ve=V" (for GET /1.0/auth "PATH?key=K&ts=T"), with any extra
	 * parameters before or after key, as md5(that + "&secret=" + secret) and appends "&sign=...".
	 * Parameters after the signature (added by the HTTP library) are not signed. The signed text is
	 * compared as sent and with its %XX escapes decoded, since a library may escape characters the
	 * app signed unescaped.
	 */
	private boolean checkSign(Req r, String raw) throws Exception {
		int at = raw.indexOf("&sign=");
		if (at < 0) {
			return false;
		}
		String signed = raw.substring(0, at);
		String sign = raw.substring(at + 6);
		int amp = sign.indexOf('&');
		if (amp >= 0) {
			sign = sign.substring(0, amp);
		}
		String key = null, ts = null;
		for (String pair : signed.substring(Math.max(0, indexOfAny(signed, "?&")) + 1).split("[&?]")) {
			if (pair.startsWith("key=")) {
				key = pair.substring(4);
			} else if (pair.startsWith("ts=")) {
				ts = pair.substring(3);
			}
		}
		if (key == null || key.equals("") || key.equals("0") || ts == null) {
			return false;
		}
		try {
			Long.parseLong(ts);
		} catch (NumberFormatException e) {
			return false;
		}
		String secret = store.secretFor(key);
		List<String> candidates = new ArrayList<>();
		candidates.add(signed);
		candidates.add(URLDecoder.decode(signed.replace("+", "%2B"), "UTF-8"));
		for (String c : candidates) {
			if (Store.md5(c + "&secret=" + secret).equalsIgnoreCase(sign)) {
				r.key = key;
				return true;
			}
		}
		return false;
	}

	private static int indexOfAny(String s, String chars) {
		for (int i = 0; i < s.length(); i++) {
			if (chars.indexOf(s.charAt(i)) >= 0) {
				return i;
			}
		}
		return -1;
	}

	// ---------------------------------------------------------------- helpers for the handlers

	/** The logged-in customer, or a 403 answer when the device has no login. */
	static Store.Customer user(Req r) {
		if (r.user == null) {
			throw new Fail(Resp.error(403, "请先登录"));
		}
		return r.user;
	}

	static String utf8(byte[] b) {
		return new String(b, StandardCharsets.UTF_8);
	}
}
