package com.melverel.start;

import server.CommunityServer;

/** Starts the community server from stubs/ once for all tests and points the app at it. */
public final class TestServer {

	private TestServer() {
	}

	public static synchronized void start() {
		if (System.getProperty("api.url") == null) {
			CommunityServer server = CommunityServer.start(0);
			System.setProperty("api.url", "http://127.0.0.1:" + server.getPort());
		}
	}
}
