package com.melverel.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

import server.CommunityServer;

/**
 * The README's start: the community server from stubs/ on 127.0.0.1, then the app under
 * Robolectric from its launcher activity, driven by steps on standard input (see StartSession).
 */
public class Start {

	public static void main(String[] args) throws Exception {
		CommunityServer server = CommunityServer.start(Integer.getInteger("server.port", 0));
		if (System.getProperty("api.url") == null) {
			System.setProperty("api.url", "http://127.0.0.1:" + server.getPort());
		}
		System.out.println("server on http://127.0.0.1:" + server.getPort() + ", the app on " + System.getProperty("api.url"));
		Result result = new JUnitCore().run(StartSession.class);
		for (org.junit.runner.notification.Failure f : result.getFailures()) {
			System.out.println(f.getTrace());
		}
		server.stop();
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
