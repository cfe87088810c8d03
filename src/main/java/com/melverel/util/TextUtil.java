package com.melverel.util;

import android.content.Context;

/**
 * 文字相关的小工具
 */
public class TextUtil {

	/**
	 * 按名字取应用的图片资源 id，例如 "face3" 得 R.drawable.face3。
	 * Returns 0 when the app has no drawable of that name.
	 */
	public static int getImageForName(Context context, String name) {
		if (context == null || name == null || name.equals("")) {
			return 0;
		}
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
