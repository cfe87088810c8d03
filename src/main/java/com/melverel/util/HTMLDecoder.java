package com.melverel.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 还原服务器转义过的 HTML 文本：把 &lt; &gt; &amp; &quot; &#39; &nbsp; 等字符实体以及
 * &#NNN; / &#xHH; 数字实体换回原字符，例如 "&lt;p&gt;你好&lt;/p&gt;" 得 "<p>你好</p>"。
 * Unknown or unterminated entities are kept as written. Each entity is decoded once, so
 * "&amp;lt;" gives "&lt;".
 */
public class HTMLDecoder {

	private static final Map<String, String> ENTITIES = new HashMap<String, String>();

	static {
		ENTITIES.put("lt", "<");
		ENTITIES.put("gt", ">");
		ENTITIES.put("amp", "&");
		ENTITIES.put("quot", "\"");
		ENTITIES.put("apos", "'");
		ENTITIES.put("nbsp", "\u00a0");
		ENTITIES.put("copy", "\u00a9");
		ENTITIES.put("reg", "\u00ae");
		ENTITIES.put("yen", "\u00a5");
		ENTITIES.put("middot", "\u00b7");
		ENTITIES.put("ldquo", "\u201c");
		ENTITIES.put("rdquo", "\u201d");
		ENTITIES.put("lsquo", "\u2018");
		ENTITIES.put("rsquo", "\u2019");
		ENTITIES.put("mdash", "\u2014");
		ENTITIES.put("ndash", "\u2013");
		ENTITIES.put("hellip", "\u2026");
		ENTITIES.put("times", "\u00d7");
	}

	/** 实体名最长长度（不含 & 和 ;） */
	private static final int MAX_ENTITY_LENGTH = 10;

	/**
	 * Null gives "".
	 */
	public static String decode(String str) {
		if (str == null) {
			return "";
		}
		if (str.indexOf('&') < 0) {
			return str;
		}
		StringBuilder sb = new StringBuilder(str.length());
		int i = 0;
		int len = str.length();
		while (i < len) {
			char c = str.charAt(i);
			if (c == '&') {
				int semi = str.indexOf(';', i + 1);
				if (semi > i + 1 && semi - i - 1 <= MAX_ENTITY_LENGTH) {
					String entity = str.substring(i + 1, semi);
					String value = decodeEntity(entity);
					if (value != null) {
						sb.append(value);
						i = semi + 1;
						continue;
					}
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}

	/**
	 * 单个实体（不含 & 和 ;）的值，认不出时返回 null
	 */
	private static String decodeEntity(String entity) {
		if (entity.charAt(0) == '#') {
			try {
				int code;
				if (entity.length() > 1 && (entity.charAt(1) == 'x' || entity.charAt(1) == 'X')) {
					code = Integer.parseInt(entity.substring(2), 16);
				} else {
					code = Integer.parseInt(entity.substring(1));
				}
				if (code < 0 || code > Character.MAX_CODE_POINT) {
					return null;
				}
				return new String(Character.toChars(code));
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return ENTITIES.get(entity);
	}
}
