/*
 * Replacement for xUtils 2 (com.lidroid.xutils, not served by any registry), written from the app's calls:
 * asynchronous HTTP over java.net.HttpURLConnection. send() and download() queue the request on a small pool of
 * background threads (3, as xUtils) and return its HttpHandler at once; the RequestCallBack's methods run on the
 * main thread through new Handler(Looper.getMainLooper()). A 2xx answer calls onSuccess with the body (String,
 * decoded with the answer's charset, else UTF-8) or the downloaded File; any other status calls onFailure with an
 * HttpException carrying that status; no answer at all (refused, timeout) calls onFailure with code 0.
 * Body parameters and files of RequestParams are sent with POST and PUT only.
 * Characters that a URL may not hold (spaces, non-ASCII text in the query) are percent-encoded as UTF-8.
 */
package com.lidroid.xutils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpRetryException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpUtils {
	/** Connection and read timeout when none is given: 15 seconds, as xUtils. 0 means no timeout. */
	private static final int DEFAULT_TIMEOUT = 15 * 1000;
	private static final int POOL_SIZE = 3;
	/** onLoading is called at most once a second, and once more when a transfer ends. */
	private static final long LOADING_RATE = 1000;

	private static final ExecutorService EXECUTOR;

	static {
		ThreadPoolExecutor pool = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 30, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
					private final AtomicInteger count = new AtomicInteger(1);

					@Override
					public Thread newThread(Runnable r) {
						Thread t = new Thread(r, "xUtils HttpUtils #" + count.getAndIncrement());
						t.setDaemon(true);
						return t;
					}
				});
		pool.allowCoreThreadTimeOut(true);
		EXECUTOR = pool;
	}

	/** GET answers by URL, kept for the time given to configCurrentHttpCacheExpiry by the instance that asked. */
	private static final Map<String, CachedText> CACHE = new HashMap<String, CachedText>();

	private int timeout;
	private long currentRequestExpiry;

	public HttpUtils() {
		this(DEFAULT_TIMEOUT);
	}

	/** @param connTimeout connection and read timeout in milliseconds, 0 for none */
	public HttpUtils(int connTimeout) {
		configTimeout(connTimeout);
	}

	/** @param timeout connection and read timeout in milliseconds, 0 for none */
	public HttpUtils configTimeout(int timeout) {
		this.timeout = Math.max(0, timeout);
		return this;
	}

	/**
	 * The next GET requests of this instance are answered from the cache for this many milliseconds after a
	 * successful answer to the same URL (0: no cache, the default here).
	 */
	public HttpUtils configCurrentHttpCacheExpiry(long currRequestExpiry) {
		this.currentRequestExpiry = Math.max(0, currRequestExpiry);
		return this;
	}

	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
		return send(method, url, null, callBack);
	}

	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
			RequestCallBack<T> callBack) {
		if (url == null) {
			throw new IllegalArgumentException("url may not be null");
		}
		HttpHandler<T> handler = new HttpHandler<T>(callBack);
		EXECUTOR.execute(new Task<T>(handler, method, url, params, timeout, currentRequestExpiry, null, false,
				false));
		return handler;
	}

	/**
	 * Downloads url into the file target (its folder must exist). autoResume: when target already holds bytes,
	 * asks for the rest only (Range) and appends them if the server agrees. autoRename: when the answer names a
	 * file (Content-Disposition), the result is renamed to that name in the same folder.
	 */
	public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<File> callback) {
		if (url == null || target == null) {
			throw new IllegalArgumentException("url and target may not be null");
		}
		HttpHandler<File> handler = new HttpHandler<File>(callback);
		EXECUTOR.execute(new Task<File>(handler, HttpRequest.HttpMethod.GET, url, null, timeout, 0,
				new File(target), autoResume, autoRename));
		return handler;
	}

	/** Percent-encodes (as UTF-8) the characters that may not stand in a URL; leaves the rest as written. */
	static String encodeUrl(String url) {
		StringBuilder sb = new StringBuilder(url.length() + 16);
		Charset utf8 = Charset.forName("UTF-8");
		for (int i = 0; i < url.length();) {
			int cp = url.codePointAt(i);
			int n = Character.charCount(cp);
			if (cp == '%' && i + 2 < url.length() && isHex(url.charAt(i + 1)) && isHex(url.charAt(i + 2))) {
				sb.append('%');
			} else if (cp <= 0x20 || cp >= 0x7f || "\"<>\\^`{|}%".indexOf(cp) >= 0) {
				for (byte b : new String(Character.toChars(cp)).getBytes(utf8)) {
					sb.append('%').append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xf, 16)))
							.append(Character.toUpperCase(Character.forDigit(b & 0xf, 16)));
				}
			} else {
				sb.appendCodePoint(cp);
			}
			i += n;
		}
		return sb.toString();
	}

	private static boolean isHex(char c) {
		return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
	}

	private static final class CachedText {
		final String text;
		final long expiresAt;

		CachedText(String text, long expiresAt) {
			this.text = text;
			this.expiresAt = expiresAt;
		}
	}

	private static String cached(String url) {
		synchronized (CACHE) {
			long now = System.currentTimeMillis();
			for (Iterator<CachedText> it = CACHE.values().iterator(); it.hasNext();) {
				if (it.next().expiresAt <= now) {
					it.remove();
				}
			}
			CachedText c = CACHE.get(url);
			return c == null ? null : c.text;
		}
	}

	private static void cache(String url, String text, long expiry) {
		synchronized (CACHE) {
			CACHE.put(url, new CachedText(text, System.currentTimeMillis() + expiry));
		}
	}

	/** One request, run on a pool thread. */
	private static final class Task<T> implements Runnable {
		private static final Pattern CHARSET = Pattern.compile("charset\\s*=\\s*\"?([^\\s;\"]+)",
				Pattern.CASE_INSENSITIVE);
		private static final Pattern FILENAME = Pattern.compile("filename\\s*=\\s*\"?([^\";]+)\"?",
				Pattern.CASE_INSENSITIVE);

		private final HttpHandler<T> handler;
		private final HttpRequest.HttpMethod method;
		private final String url;
		private final RequestParams params;
		private final int timeout;
		private final long expiry;
		private final File target;
		private final boolean autoResume;
		private final boolean autoRename;
		private long lastLoading;
		private boolean lastUploading;
		private long lastCurrent = -1;

		Task(HttpHandler<T> handler, HttpRequest.HttpMethod method, String url, RequestParams params, int timeout,
				long expiry, File target, boolean autoResume, boolean autoRename) {
			this.handler = handler;
			this.method = method == null ? HttpRequest.HttpMethod.GET : method;
			this.url = url;
			this.params = params;
			this.timeout = timeout;
			this.expiry = expiry;
			this.target = target;
			this.autoResume = autoResume;
			this.autoRename = autoRename;
		}

		@Override
		public void run() {
			if (handler.isCancelled()) {
				return;
			}
			handler.notifyStart();
			HttpURLConnection conn = null;
			try {
				boolean useCache = target == null && expiry > 0 && method == HttpRequest.HttpMethod.GET;
				if (useCache) {
					String text = cached(url);
					if (text != null) {
						succeed(text);
						return;
					}
				}
				conn = (HttpURLConnection) new URL(encodeUrl(url)).openConnection();
				handler.setConnection(conn);
				conn.setRequestMethod(method.name());
				conn.setConnectTimeout(timeout);
				conn.setReadTimeout(timeout);
				conn.setUseCaches(false);
				conn.setInstanceFollowRedirects(true);
				long resumeFrom = 0;
				if (target != null && autoResume && target.isFile() && target.length() > 0) {
					resumeFrom = target.length();
					conn.setRequestProperty("Range", "bytes=" + resumeFrom + "-");
				}
				if (method.hasBody()) {
					writeBody(conn);
				}
				int code;
				try {
					code = conn.getResponseCode();
				} catch (HttpRetryException e) {
					throw new HttpException(e.responseCode(), e.getReason());
				}
				if (handler.isCancelled()) {
					return;
				}
				if (code < 200 || code >= 300) {
					drain(conn.getErrorStream());
					String reason = conn.getResponseMessage();
					if (code == 416 && target != null && autoResume) {
						reason = "maybe the file has downloaded completely";
					}
					throw new HttpException(code, reason != null ? reason : "HTTP " + code);
				}
				if (target != null) {
					File file = readFile(conn, code == 206 ? resumeFrom : 0);
					if (!handler.isCancelled()) {
						succeed(file);
					}
				} else {
					String text = readText(conn);
					if (useCache) {
						cache(url, text, expiry);
					}
					if (!handler.isCancelled()) {
						succeed(text);
					}
				}
			} catch (HttpException e) {
				if (!handler.isCancelled()) {
					handler.notifyFailure(e, e.getMessage());
				}
			} catch (Exception e) {
				if (conn != null) {
					conn.disconnect();
				}
				if (!handler.isCancelled()) {
					HttpException error = new HttpException(e);
					handler.notifyFailure(error, error.getMessage());
				}
			}
		}

		@SuppressWarnings("unchecked")
		private void succeed(Object result) {
			handler.notifySuccess(new ResponseInfo<T>((T) result));
		}

		private void writeBody(HttpURLConnection conn) throws IOException {
			HttpEntity entity = params == null ? null : params.getEntity();
			conn.setDoOutput(true);
			if (entity == null) {
				conn.setFixedLengthStreamingMode(0);
				conn.getOutputStream().close();
				return;
			}
			conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
			final long total = entity.getContentLength();
			if (total >= 0) {
				conn.setFixedLengthStreamingMode(total);
			} else {
				conn.setChunkedStreamingMode(0);
			}
			final long[] written = { 0 };
			OutputStream out = new FilterOutputStream(conn.getOutputStream()) {
				@Override
				public void write(byte[] b, int off, int len) throws IOException {
					if (handler.isCancelled()) {
						throw new IOException("cancelled");
					}
					out.write(b, off, len);
					written[0] += len;
					loading(total, written[0], true, false);
				}

				@Override
				public void write(int b) throws IOException {
					write(new byte[] { (byte) b }, 0, 1);
				}
			};
			try {
				entity.writeTo(out);
			} finally {
				out.close();
			}
			loading(total, written[0], true, true);
		}

		private String readText(HttpURLConnection conn) throws IOException {
			String charset = "UTF-8";
			String contentType = conn.getContentType();
			if (contentType != null) {
				Matcher m = CHARSET.matcher(contentType);
				if (m.find() && Charset.isSupported(m.group(1))) {
					charset = m.group(1);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(conn, out, 0);
			return new String(out.toByteArray(), charset);
		}

		private File readFile(HttpURLConnection conn, long resumeFrom) throws IOException {
			OutputStream out = new FileOutputStream(target, resumeFrom > 0);
			try {
				copy(conn, out, resumeFrom);
			} finally {
				out.close();
			}
			if (autoRename) {
				String name = fileName(conn.getHeaderField("Content-Disposition"));
				if (name != null) {
					File renamed = new File(target.getParentFile(), name);
					while (renamed.exists()) {
						renamed = new File(target.getParentFile(), System.currentTimeMillis() + name);
					}
					if (target.renameTo(renamed)) {
						return renamed;
					}
				}
			}
			return target;
		}

		private static String fileName(String disposition) {
			if (disposition == null) {
				return null;
			}
			Matcher m = FILENAME.matcher(disposition);
			if (!m.find()) {
				return null;
			}
			String name = m.group(1).trim();
			name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
			return name.length() == 0 ? null : name;
		}

		/** Copies the answer's body into out, reporting download progress; current starts at already. */
		private void copy(HttpURLConnection conn, OutputStream out, long already) throws IOException {
			long length = conn.getContentLengthLong();
			long total = length >= 0 ? length + already : -1;
			long current = already;
			InputStream in = conn.getInputStream();
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					if (handler.isCancelled()) {
						throw new IOException("cancelled");
					}
					out.write(buffer, 0, len);
					current += len;
					loading(total, current, false, false);
				}
			} finally {
				in.close();
			}
			loading(total, current, false, true);
		}

		private void loading(long total, long current, boolean uploading, boolean last) {
			long now = System.currentTimeMillis();
			boolean reported = uploading == lastUploading && current == lastCurrent;
			if ((last && !reported) || now - lastLoading >= LOADING_RATE) {
				lastLoading = now;
				lastUploading = uploading;
				lastCurrent = current;
				handler.notifyLoading(total, current, uploading);
			}
		}

		private static void drain(InputStream in) {
			if (in == null) {
				return;
			}
			try {
				byte[] buffer = new byte[4096];
				while (in.read(buffer) != -1) {
					// the body of a failed answer is not used
				}
				in.close();
			} catch (IOException ignored) {
				// the connection is dropped anyway
			}
		}
	}
}
