/*
 * One bookable venue and sub-venue, whose project_type picks the booking page, with a list of
 * bookable dates that parseStrings builds from text and that is never null.
 */
package com.melverel.ui.entity;

import com.renrelin.frame.models.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 可预约的场馆（子场地）。project_type: 1 乒乓球, 2 游泳, 3 其它按乒乓球页面预约的场馆。
 */
public class PlaceSelectModel extends BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String project_name;
	/**
	 * Text, so compare with "1" rather than the number 1.
	 */
	private String project_type;
	private String sub_name;
	private String intro;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProject_name() {
		return project_name;
	}

	public void setProject_name(String project_name) {
		this.project_name = project_name;
	}

	public String getProject_type() {
		return project_type;
	}

	public void setProject_type(String project_type) {
		this.project_type = project_type;
	}

	public String getSub_name() {
		return sub_name;
	}

	public void setSub_name(String sub_name) {
		this.sub_name = sub_name;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	/** 可选的预约日期 */
	private ArrayList<String> shut_time = new ArrayList<String>();

	/**
	 * 可选的预约日期，例如 ["2016-05-01","2016-05-02"]；没有时为空列表（不为 null）
	 */
	public ArrayList<String> getShut_time() {
		// Returns the list itself, so a caller's changes show here.
		return shut_time;
	}

	/**
	 * 由 JSON 数组文字生成；逗号分隔的文字也可以。
	 */
	public void setShut_time(String shut_time) {
		this.shut_time = parseStrings(shut_time);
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
			// The constructor throws JSONException for text that is not an array, which sends
			// control to the comma split.
			JSONArray array = new JSONArray(text);
			for (int i = 0; i < array.length(); i++) {
				list.add(array.getString(i));
			}
		} catch (JSONException e) {
			// Example: " a , b ," splits into " a " and " b " because trailing empty pieces are
			// dropped; trimming gives [a, b].
			for (String item : text.split(",")) {
				if (!item.trim().equals("")) {
					list.add(item.trim());
				}
			}
		}
		return list;
	}
}
