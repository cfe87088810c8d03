package com.melverel.util;

/**
 * 还原服务器转义过的 HTML 文本：把 &lt; &gt; &amp; &quot; 换回原字符，例如 "&lt;p&gt;你好&lt;/p&gt;" 得 "<p>你好</p>"。
 * Each entity is decoded once, so "&amp;lt;" gives "&lt;"; other text is kept as written.
 */
public class HTMLDecoder {

	private static final String[][] ENTITIES = { { "&lt;", "<" }, { "&gt;", ">" }, { "&amp;", "&" }, { "&quot;", "\"" } };

	/**
	 * Null gives "".
	 */
	public static String decode(String str) {
		if (str == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(str.length());
		int i = 0;
		while (i < str.length()) {
			String[] entity = str.charAt(i) == '&' ? entityAt(str, i) : null;
			if (entity != null) {
				sb.append(entity[1]);
				i += entity[0].length();
			} else {
				sb.append(str.charAt(i));
				i++;
			}
		}
		return sb.toString();
	}

	private static String[] entityAt(String str, int i) {
		for (String[] entity : ENTITIES) {
			if (str.startsWith(entity[0], i)) {
				return entity;
			}
		}
		return null;
	}
}
