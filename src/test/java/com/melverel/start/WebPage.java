package com.melverel.start;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The phone's web renderer, a plain stand-in for the engine behind WebView (registered for every
 * run in src/test/resources/robolectric.properties): it keeps the text of what a WebView was
 * given, the data or the page fetched from the URL, with the page's links, and tells the app's
 * clients that the page started, got its title and finished. Nothing is drawn and no script runs,
 * but a link tapped is followed: a call such as jsObj.URL('...') in it reaches the app's
 * JavaScript interface of that name; else its URL goes through the app's WebViewClient and loads.
 */
@Implements(WebView.class)
public class WebPage extends ShadowWebView {

	private static final Pattern CALL = Pattern.compile("(\\w+)\\.(\\w+)\\(([^)]*)\\)");
	private static final Pattern ARG = Pattern.compile("'([^']*)'|\"([^\"]*)\"|([^,\\s]+)");

	@RealObject
	private WebView view;
	private String url = "";
	/** What the page came from, for the print: "data", or the URL without its query. */
	private String source = "";
	private String text = "";
	/** Each link: its text, href and onclick. */
	private final List<String[]> links = new ArrayList<String[]>();

	@Override
	@Implementation
	protected void loadUrl(String url, Map<String, String> headers) {
		super.loadUrl(url, headers);
		show(url, null);
	}

	@Override
	@Implementation
	protected void loadData(String data, String mimeType, String encoding) {
		super.loadData(data, mimeType, encoding);
		show("about:blank", data);
	}

	@Override
	@Implementation
	protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
		super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
		show(baseUrl == null ? "about:blank" : baseUrl, data);
	}

	/** After the app's current work, as a WebView does: the page (fetched unless given) and the clients' calls. */
	private void show(final String address, final String data) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (wasDestroyCalled()) {
					return;
				}
				WebViewClient client = getWebViewClient();
				WebChromeClient chrome = getWebChromeClient();
				if (client != null) {
					client.onPageStarted(view, address, null);
				}
				String html = data;
				if (html == null) {
					try {
						html = fetch(address);
					} catch (Exception e) {
						html = "(page not loaded: " + e + ")";
						if (client != null) {
							client.onReceivedError(view, WebViewClient.ERROR_CONNECT, e.toString(), address);
						}
					}
				}
				url = address;
				source = data != null ? "data" : address.replaceAll("\\?.*", "");
				links.clear();
				Matcher title = Pattern.compile("(?is)<title>(.*?)</title>").matcher(html);
				text = text(html.replaceAll("(?is)<(head|script|style)\\b.*?</\\1\\s*>", " "));
				if (chrome != null) {
					if (title.find()) {
						chrome.onReceivedTitle(view, plain(title.group(1)));
					}
					chrome.onProgressChanged(view, 100);
				}
				if (client != null) {
					client.onPageFinished(view, address);
				}
			}
		});
	}

	private static String fetch(String address) throws Exception {
		if (!address.startsWith("http://") && !address.startsWith("https://")) {
			return "";
		}
		HttpURLConnection c = (HttpURLConnection) new URL(address).openConnection();
		c.setConnectTimeout(5000);
		c.setReadTimeout(5000);
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; in != null && (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		Matcher charset = Pattern.compile("(?i)charset=([\\w-]+)").matcher(String.valueOf(c.getContentType()));
		return out.toString(charset.find() ? charset.group(1) : "UTF-8");
	}

	/** The page's text, one block a line, each link as [its text]; the links are kept. */
	private String text(String html) {
		Matcher a = Pattern.compile("(?is)<a\\b([^>]*)>(.*?)</a\\s*>").matcher(html);
		StringBuffer sb = new StringBuffer();
		while (a.find()) {
			String inner = plain(a.group(2));
			String label = inner.replaceAll("\\s+", " ");
			links.add(new String[] { label, attr(a.group(1), "href"), attr(a.group(1), "onclick") });
			// a link holding blocks is a block of its own
			String gap = inner.contains("\n") ? "<br>" : " ";
			a.appendReplacement(sb, Matcher.quoteReplacement(gap + "[" + label + "]" + gap));
		}
		a.appendTail(sb);
		return plain(sb.toString());
	}

	private static String plain(String html) {
		String s = html.replaceAll("(?i)<br\\s*/?>|</(p|div|h\\d|li|tr|table)\\s*>", "\n")
				.replaceAll("(?i)</t[dh]\\s*>", " ").replaceAll("<[^>]*>", "");
		StringBuilder out = new StringBuilder();
		for (String line : decode(s).split("\n")) {
			line = line.replaceAll("\\s+", " ").trim();
			if (!line.isEmpty()) {
				out.append(out.length() > 0 ? "\n" : "").append(line);
			}
		}
		return out.toString();
	}

	private static String decode(String s) {
		return s.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&#39;", "'").replace("&amp;", "&");
	}

	private static String attr(String tag, String name) {
		Matcher m = Pattern.compile("(?i)\\b" + name + "\\s*=\\s*(\"([^\"]*)\"|'([^']*)')").matcher(tag);
		return m.find() ? decode(m.group(2) != null ? m.group(2) : m.group(3)) : "";
	}

	/** Follows a link as a finger's tap on it does. */
	private void follow(String[] link) throws Exception {
		boolean called = false;
		Matcher c = CALL.matcher(link[2]);
		while (c.find()) {
			Object bridge = getJavascriptInterface(c.group(1));
			if (bridge != null) {
				call(bridge, c.group(2), c.group(3));
				called = true;
			}
		}
		Matcher location = Pattern.compile("location\\.href\\s*=\\s*'([^']*)'").matcher(link[2]);
		String to = location.find() ? location.group(1) : link[1];
		if (called || to.isEmpty() || to.startsWith("#") || to.startsWith("javascript:")) {
			return;
		}
		to = url.startsWith("http") ? URI.create(url).resolve(to).toString() : to;
		WebViewClient client = getWebViewClient();
		if (client == null || !client.shouldOverrideUrlLoading(view, to)) {
			view.loadUrl(to);
		}
	}

	/** Calls a method of the app's JavaScript interface with the arguments written in the page. */
	private static void call(Object bridge, String name, String written) throws Exception {
		List<String> args = new ArrayList<String>();
		Matcher m = ARG.matcher(written);
		while (m.find()) {
			args.add(m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2) : m.group(3));
		}
		for (Method method : bridge.getClass().getMethods()) {
			Class<?>[] types = method.getParameterTypes();
			if (method.getName().equals(name) && types.length == args.size() && method.isAnnotationPresent(JavascriptInterface.class)) {
				Object[] values = new Object[types.length];
				for (int i = 0; i < types.length; i++) {
					String a = args.get(i);
					values[i] = types[i] == int.class ? Integer.valueOf(a) : types[i] == boolean.class ? Boolean.valueOf(a) : a;
				}
				method.setAccessible(true);
				method.invoke(bridge, values);
				return;
			}
		}
	}

	// ---------------------------------------------------------------- for Phone

	/** The print of a WebView: where its page came from and its text; "" for other views. */
	static String print(View v, String indent) {
		if (!(v instanceof WebView) || !(Shadow.extract(v) instanceof WebPage)) {
			return "";
		}
		WebPage p = Shadow.extract(v);
		return indent + "web page (" + p.source + "):\n" + indent + "  " + p.text.replace("\n", "\n" + indent + "  ") + "\n";
	}

	/** Taps the link with this text (or holding it) in a page shown, topmost window first. */
	static boolean tap(List<View> windows, String target) {
		for (int pass = 0; pass < 2; pass++) {
			for (int i = windows.size() - 1; i >= 0; i--) {
				for (WebView w : webViews(windows.get(i), new ArrayList<WebView>())) {
					WebPage p = Shadow.extract(w);
					for (String[] link : p.links) {
						if (pass == 0 ? link[0].equals(target) : link[0].contains(target)) {
							try {
								p.follow(link);
							} catch (Exception e) {
								throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
							}
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	private static List<WebView> webViews(View v, List<WebView> out) {
		if (v instanceof WebView && v.isShown() && Shadow.extract(v) instanceof WebPage) {
			out.add((WebView) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				webViews(((ViewGroup) v).getChildAt(i), out);
			}
		}
		return out;
	}
}
