/*
 * Holds one complaint or repair record as plain string fields with matching getters and setters,
 * plus a read flag and a list of image strings. Values go in and out only through these accessors.
 * The only accessor that does real work is setImages, which turns JSON array text into the list
 * that getImages returns.
 */
package com.melverel.ComplaintsAndRepair;

import com.renrelin.frame.models.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ComplaintsModel extends BaseModel implements Serializable {

	/**
	 * Fixed at 1L so serialized copies stay readable while the class keeps this value; changing it
	 * makes Java reject earlier serialized copies with an InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private String content_address; // 地址
	private String category; // 类型
	private String repair_type; // 维修的类型
	private String appointment_time; // 预约时间
	private String content; // 内容
	private String times; // 维修次数
	private String levels; // 紧急程度
	private String theme_type;
	private String evaluate_note;
	private String evaluate_state;
	/**
	 * Set only by setImages and null until a parse there succeeds.
	 */
	private List<String> images; // 图片



	public String getEvaluate_state() {
		return evaluate_state;
	}

	public void setEvaluate_state(String evaluate_state) {
		this.evaluate_state = evaluate_state;
	}

	public String getEvaluate_note() {
		return evaluate_note;
	}

	public void setEvaluate_note(String evaluate_note) {
		this.evaluate_note = evaluate_note;
	}

	private String state;
	private String result;
	private String state_text;
	private String id;
	private String user_address;
	private String user_name;
	private String user_tel;
	private String content_time;
	private String user_id;


	/**
	 * Starts at 0 for every new instance; the setter stores any int without checks.
	 */
	private int isRead = 0;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getState_text() {
		return state_text;
	}

	public void setState_text(String state_text) {
		this.state_text = state_text;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUser_address() {
		return user_address;
	}

	public void setUser_address(String user_address) {
		this.user_address = user_address;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getUser_tel() {
		return user_tel;
	}

	public void setUser_tel(String user_tel) {
		this.user_tel = user_tel;
	}

	public String getContent_time() {
		return content_time;
	}

	public void setContent_time(String content_time) {
		this.content_time = content_time;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getRepair_type() {
		return repair_type;
	}

	public void setRepair_type(String repair_type) {
		this.repair_type = repair_type;
	}

	public String getAppointment_time() {
		return appointment_time;
	}

	public void setAppointment_time(String appointment_time) {
		this.appointment_time = appointment_time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTimes() {
		return times;
	}

	public void setTimes(String times) {
		this.times = times;
	}

	public String getLevels() {
		return levels;
	}

	public void setLevels(String levels) {
		this.levels = levels;
	}

	public String getContent_address() {
		return content_address;
	}

	public void setContent_address(String content_address) {
		this.content_address = content_address;
	}

	public String getTheme_type() {
		return theme_type;
	}

	public void setTheme_type(String theme_type) {
		this.theme_type = theme_type;
	}

	/**
	 * Returns the stored list itself, not a copy, so a caller's changes to it show up in this
	 * model; it is null if setImages has never parsed a value.
	 */
	public List<String> getImages() {
		return images;
	}

	/**
	 * Parses JSON array text and replaces the list with its entries in order, e.g.
	 * ["a.jpg","b.jpg"] gives a two-element list. Malformed text makes the JSONArray constructor
	 * throw JSONException, which is printed and swallowed, so the previous list is left in place.
	 */
	public void setImages(String images) {
		try {
			JSONArray array = new JSONArray(images);
			if (array != null) {
				// The new list is assigned before the loop, so if reading an element throws, the
				// field keeps the entries read up to that point.
				this.images = new ArrayList<String>();
				for (int i = 0; i < array.length(); i++) {
					this.images.add(array.getString(i));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}


}
