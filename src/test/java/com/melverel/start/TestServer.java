package com.melverel.start;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.CommunityServer;

import static org.junit.Assert.assertNotNull;

/** Starts the community server from stubs/ once for all tests and points the app at it. */
public final class TestServer {

	private TestServer() {
	}

	public static synchronized void start() {
		console();
		if (System.getProperty("api.url") == null) {
			CommunityServer server = CommunityServer.start(0);
			System.setProperty("api.url", "http://127.0.0.1:" + server.getPort());
		}
	}

	/** The last code that the server's SMS stand-in printed for this mobile. */
	public static String smsCode(String mobile) {
		Matcher m = Pattern.compile("SMS to " + mobile + ": (\\w+)").matcher(console());
		String code = null;
		while (m.find()) {
			code = m.group(1);
		}
		assertNotNull("no SMS for " + mobile, code);
		return code;
	}

	/** What the JVM prints (the server's console) from the first start on; kept once per JVM. */
	public static StringBuffer console() {
		synchronized (System.class) {
			Object kept = System.getProperties().get("test.console");
			if (kept == null) {
				final StringBuffer buffer = new StringBuffer();
				final PrintStream out = System.out;
				System.setOut(new PrintStream(new OutputStream() {
					@Override
					public void write(int b) {
						out.write(b);
						buffer.append((char) b);
					}

					@Override
					public void write(byte[] b, int off, int len) {
						out.write(b, off, len);
						buffer.append(new String(b, off, len, StandardCharsets.UTF_8));
					}
				}, true, StandardCharsets.UTF_8));
				System.getProperties().put("test.console", buffer);
				kept = buffer;
			}
			return (StringBuffer) kept;
		}
	}
}
