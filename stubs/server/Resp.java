// Stand-in for the community's server: an answer, and the JSON shapes the app reads.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;

final class Resp {
	final int status;
	final String contentType;
	final byte[] body;

	Resp(int status, String contentType, byte[] body) {
		this.status = status;
		this.contentType = contentType;
		this.body = body;
	}

	static Resp json(int status, JSONObject o) {
		return new Resp(status, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
	}

	static Resp ok(JSONObject o) {
		return json(200, o);
	}

	static Resp html(String html) {
		return new Resp(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * An error that the callers read from a non-200 answer: WebApi callers show "message", xUtils
	 * callers get onFailure with the status code.
	 */
	static Resp error(int status, String message) {
		JSONObject o = new JSONObject();
		put(o, "ok", "0");
		put(o, "message", message);
		put(o, "result", result(String.valueOf(status), message, 0));
		return json(status, o);
	}

	/** The "result" object: resultCode, resultMessage and totalSize, all as text. */
	static JSONObject result(String code, String message, int total) {
		JSONObject r = new JSONObject();
		put(r, "resultCode", code);
		put(r, "resultMessage", message);
		put(r, "totalSize", String.valueOf(total));
		return r;
	}

	/** {"result":{...}} with nothing else. */
	static JSONObject answer(String code, String message) {
		JSONObject o = new JSONObject();
		put(o, "result", result(code, message, 0));
		return o;
	}

	/** {"result":{...,"totalSize":total},"list":[...]} */
	static JSONObject list(String code, String message, int total, List<?> items) {
		JSONObject o = new JSONObject();
		put(o, "result", result(code, message, total));
		JSONArray a = new JSONArray();
		for (Object item : items) {
			a.put(item);
		}
		put(o, "list", a);
		return o;
	}

	/** {"result":{...},"obj":{...}} */
	static JSONObject obj(String code, String message, int total, JSONObject obj) {
		JSONObject o = new JSONObject();
		put(o, "result", result(code, message, total));
		put(o, "obj", obj);
		return o;
	}

	/** JSONObject.put without the checked exception; a null value is written as "". */
	static JSONObject put(JSONObject o, String k, Object v) {
		try {
			o.put(k, v == null ? "" : v);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return o;
	}

	/** A JSON object from name/value pairs. */
	static JSONObject of(Object... kv) {
		JSONObject o = new JSONObject();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			put(o, (String) kv[i], kv[i + 1]);
		}
		return o;
	}

	static JSONArray array(List<?> items) {
		JSONArray a = new JSONArray();
		for (Object item : items) {
			a.put(item);
		}
		return a;
	}

	/** Items of one page; page counts from 1. */
	static <T> List<T> page(List<T> all, int page, int pagesize) {
		if (page < 1) {
			page = 1;
		}
		if (pagesize < 1) {
			pagesize = 10;
		}
		int from = Math.min(all.size(), (page - 1) * pagesize);
		int to = Math.min(all.size(), from + pagesize);
		return all.subList(from, to);
	}
}
