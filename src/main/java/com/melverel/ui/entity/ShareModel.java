/*
 * Holds what a share shows: title, text, the link to open and a list of image addresses. The image
 * list is parsed from JSON array text or comma-separated text. Unlike the lists in SellerModel, it
 * is never null.
 */
package com.melverel.ui.entity;

import com.renrelin.frame.models.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 分享的内容：标题、文字、链接和图片地址。
 */
public class ShareModel extends BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String title;
	private String text;
	/** 点开分享后打开的链接 */
	private String titleurl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTitleurl() {
		return titleurl;
	}

	public void setTitleurl(String titleurl) {
		this.titleurl = titleurl;
	}

	/**
	 * Starting with an empty list, and parseStrings always returning a new list, is what keeps
	 * getImageslist from returning null.
	 */
	private ArrayList<String> imageslist = new ArrayList<String>();

	/**
	 * 图片地址，第一张用作分享的图片；没有时为空列表（不为 null）
	 */
	public ArrayList<String> getImageslist() {
		return imageslist;
	}

	/**
	 * 由 JSON 数组文字生成；逗号分隔的文字也可以。
	 */
	public void setImageslist(String imageslist) {
		// Replaces the list instead of appending to it. For example, "x.jpg, y.jpg" gives [x.jpg,
		// y.jpg], and null gives an empty list.
		this.imageslist = parseStrings(imageslist);
	}

	/**
	 * JSON 数组文字（例如 ["a","b"]）变成文字列表；不是 JSON 数组时按逗号拆分，所以 "a,b" 也得 [a, b]。
	 * Null or empty text gives an empty list.
	 */
	private static ArrayList<String> parseStrings(String text) {
		ArrayList<String> list = new ArrayList<String>();
		if (text == null || text.trim().equals("")) {
			return list;
		}
		try {
			JSONArray array = new JSONArray(text);
			for (int i = 0; i < array.length(); i++) {
				list.add(array.getString(i));
			}
		} catch (JSONException e) {
			// Only the comma fallback trims items and drops blanks, so " a , ,b" gives [a, b].
			// Items from a JSON array keep any spaces they have.
			for (String item : text.split(",")) {
				if (!item.trim().equals("")) {
					list.add(item.trim());
				}
			}
		}
		return list;
	}
}
