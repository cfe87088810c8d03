// Stand-in for the community's server: one request, its parameters, uploaded files and caller.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameters come from the query string (the part after the signature included), a form body or a
 * multipart body. A body value wins over a query value of the same name.
 */
final class Req {

	static final class Part {
		String filename, contentType;
		byte[] data;
	}

	final HttpExchange exchange;
	final String method;
	/** Path of the call without the query, e.g. "/1.0/topic/12". */
	final String path;
	final Map<String, String> query = new LinkedHashMap<>();
	final Map<String, String> form = new LinkedHashMap<>();
	final Map<String, Part> files = new LinkedHashMap<>();
	/** Base of absolute links to this server, e.g. "http://127.0.0.1:8090". */
	final String base;
	/** The signing key of the caller's device, once the signature has been checked. */
	String key = "";
	/** The customer logged in on the caller's device, or null. */
	Store.Customer user;

	Req(HttpExchange ex, String path, String queryPart, int port) throws Exception {
		this.exchange = ex;
		this.method = ex.getRequestMethod().toUpperCase();
		this.path = path;
		String host = ex.getRequestHeaders().getFirst("Host");
		this.base = "http://" + (host == null || host.equals("") ? "127.0.0.1:" + port : host);
		parseUrlEncoded(queryPart, query);
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (body.length > 0) {
			if (type != null && type.toLowerCase().startsWith("multipart/")) {
				parseMultipart(body, type);
			} else {
				parseUrlEncoded(new String(body, StandardCharsets.UTF_8), form);
			}
		}
	}

	/** A parameter from the body, else from the query; "" when absent. */
	String p(String name) {
		String v = form.get(name);
		if (v == null) {
			v = query.get(name);
		}
		return v == null ? "" : v;
	}

	int pInt(String name, int def) {
		try {
			return Integer.parseInt(p(name).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** Makes a stored link absolute: "/img/a.png" becomes "http://host:port/img/a.png". */
	String abs(String link) {
		if (link == null || link.equals("")) {
			return "";
		}
		return link.startsWith("/") ? base + link : link;
	}

	static void parseUrlEncoded(String s, Map<String, String> into) {
		if (s == null || s.equals("")) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.equals("")) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			k = decode(k);
			v = decode(v);
			if (!into.containsKey(k)) {
				into.put(k, v);
			}
		}
	}

	/** Form decoding; a value with a broken %XX escape is kept as sent. */
	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private void parseMultipart(byte[] body, String type) {
		String boundary = null;
		for (String piece : type.split(";")) {
			piece = piece.trim();
			if (piece.toLowerCase().startsWith("boundary=")) {
				boundary = piece.substring(9);
				if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
					boundary = boundary.substring(1, boundary.length() - 1);
				}
			}
		}
		if (boundary == null) {
			return;
		}
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			// "--" after the delimiter closes the body.
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start = skipLineBreak(body, start);
			int next = indexOf(body, delimiter, start);
			if (next < 0) {
				break;
			}
			int end = next;
			// The line break before the next delimiter belongs to the delimiter.
			if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
				end -= 2;
			} else if (end >= 1 && body[end - 1] == '\n') {
				end -= 1;
			}
			readPart(body, start, end);
			pos = next;
		}
	}

	private void readPart(byte[] body, int start, int end) {
		int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
		int dataStart;
		if (headerEnd < 0 || headerEnd > end) {
			headerEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headerEnd < 0 || headerEnd > end) {
				return;
			}
			dataStart = headerEnd + 2;
		} else {
			dataStart = headerEnd + 4;
		}
		String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
		String name = null, filename = null, contentType = null;
		for (String line : headers.split("\r?\n")) {
			String lower = line.toLowerCase();
			if (lower.startsWith("content-disposition:")) {
				name = attribute(line, "name");
				filename = attribute(line, "filename");
			} else if (lower.startsWith("content-type:")) {
				contentType = line.substring(13).trim();
			}
		}
		if (name == null) {
			return;
		}
		byte[] data = new byte[Math.max(0, end - dataStart)];
		System.arraycopy(body, dataStart, data, 0, data.length);
		if (filename != null) {
			Part part = new Part();
			part.filename = filename;
			part.contentType = contentType;
			part.data = data;
			files.put(name, part);
		} else if (!form.containsKey(name)) {
			form.put(name, new String(data, StandardCharsets.UTF_8));
		}
	}

	private static String attribute(String line, String attr) {
		for (String piece : line.split(";")) {
			piece = piece.trim();
			if (piece.startsWith(attr + "=")) {
				String v = piece.substring(attr.length() + 1);
				if (v.startsWith("\"") && v.endsWith("\"") && v.length() > 1) {
					v = v.substring(1, v.length() - 1);
				}
				return v;
			}
		}
		return null;
	}

	private static int skipLineBreak(byte[] b, int i) {
		if (i < b.length && b[i] == '\r') {
			i++;
		}
		if (i < b.length && b[i] == '\n') {
			i++;
		}
		return i;
	}

	static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
