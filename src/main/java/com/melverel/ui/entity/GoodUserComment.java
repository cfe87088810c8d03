/*
 * One user review of a product; the picture list arrives as text and parseStrings turns it into a
 * list that is never null.
 */
package com.melverel.ui.entity;

import com.renrelin.frame.models.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 用户对商品的一条评价。total_score 是 0-5 的评分文字，picList 是评价图片地址。
 */
public class GoodUserComment extends BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String customer_name;
	private String customer_portrait;
	private String content;
	private String total_score;

	public String getCustomer_name() {
		return customer_name;
	}

	public void setCustomer_name(String customer_name) {
		this.customer_name = customer_name;
	}

	public String getCustomer_portrait() {
		return customer_portrait;
	}

	public void setCustomer_portrait(String customer_portrait) {
		this.customer_portrait = customer_portrait;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTotal_score() {
		return total_score;
	}

	public void setTotal_score(String total_score) {
		this.total_score = total_score;
	}

	/**
	 * Starts empty, so a review whose pictures are never set still returns a list.
	 */
	private ArrayList<String> picList = new ArrayList<String>();

	/**
	 * 评价图片地址，没有图片时为空列表（不为 null）
	 */
	public ArrayList<String> getPicList() {
		// Returns the list itself, so a caller's changes show in this object.
		return picList;
	}

	/**
	 * 由 JSON 数组文字生成，例如 ["http://.../1.jpg"]；逗号分隔的文字也可以。
	 */
	public void setPicList(String picList) {
		this.picList = parseStrings(picList);
	}

	/**
	 * JSON 数组文字（例如 ["a","b"]）变成文字列表；不是 JSON 数组时按逗号拆分，所以 "a,b" 也得 [a, b]。
	 * Null or empty text gives an empty list.
	 */
	private static ArrayList<String> parseStrings(String text) {
		ArrayList<String> list = new ArrayList<String>();
		// Blank text such as "  " also yields an empty list.
		if (text == null || text.trim().equals("")) {
			return list;
		}
		try {
			JSONArray array = new JSONArray(text);
			for (int i = 0; i < array.length(); i++) {
				list.add(array.getString(i));
			}
		} catch (JSONException e) {
			// Example: "a, ,b" splits into "a", " ", "b"; the blank piece is dropped and the
			// others trimmed, giving [a, b].
			for (String item : text.split(",")) {
				if (!item.trim().equals("")) {
					list.add(item.trim());
				}
			}
		}
		return list;
	}
}
