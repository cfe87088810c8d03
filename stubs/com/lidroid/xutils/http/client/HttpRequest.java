/*
 * Replacement for xUtils 2 (com.lidroid.xutils, not served by any registry), written from the app's calls:
 * the app only names HttpRequest.HttpMethod, the verb handed to HttpUtils.send.
 */
package com.lidroid.xutils.http.client;

public final class HttpRequest {

	private HttpRequest() {
	}

	public enum HttpMethod {
		GET, POST, PUT, DELETE;

		/** Whether RequestParams' body parameters and files are sent with this verb. */
		public boolean hasBody() {
			return this == POST || this == PUT;
		}
	}
}
