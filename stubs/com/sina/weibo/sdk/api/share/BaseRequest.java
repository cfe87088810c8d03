// Stand-in for the Sina Weibo share SDK (not served): a request to the Weibo client, told apart by its transaction.
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {

	public String transaction;
}
