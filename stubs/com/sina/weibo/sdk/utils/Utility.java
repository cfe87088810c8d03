// Stand-in for the Sina Weibo share SDK (not served): makes the unique ids of shared objects.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {

	public static String generateGUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
