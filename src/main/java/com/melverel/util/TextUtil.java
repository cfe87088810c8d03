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
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
