// Stand-in for the Sina Weibo share SDK (not served): a message for Weibo clients that take several objects; the app sets only the media object.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

	public BaseMediaObject mediaObject;
}
