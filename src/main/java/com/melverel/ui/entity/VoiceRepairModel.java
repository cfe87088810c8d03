/*
 * Holds one repair request, made of plain string fields plus an image list and a voice list that
 * are built from JSON array text. setImages and setVoice each take a raw JSON array string, parse
 * it and replace the current list. If parsing fails before the new list is made, the old list
 * stays. If an element fails part way, the list holds only the elements before it. isRead starts
 * at 0 for every new instance.
 */
package com.melverel.ui.entity;

import com.renrelin.frame.models.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Serializable lets the whole record, with both lists, be passed or stored as one object;
 * VoiceModel entries must themselves be serializable for that to succeed.
 */
public class VoiceRepairModel extends BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String user_id;
	private String user_name;
	private String mobile;
	private String create_time;
	private String content;
	private String content_address;
	private String state;
	private String state_text;
	private String evaluate_state;
	private String evaluate_note;
	private String result;
	private String appointment_time;
	private String theme_type;
	private String theme_type_mean;
	private List<VoiceModel> voice;
	private List<String> images;
	private int isRead;// 维保详情是否读取了
	public VoiceRepairModel() {
		super();
		isRead = 0;
	}


	public String getContent_address() {
		return content_address;
	}


	public void setContent_address(String content_address) {
		this.content_address = content_address;
	}


	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getTheme_type_mean() {
		return theme_type_mean;
	}

	public void setTheme_type_mean(String theme_type_mean) {
		this.theme_type_mean = theme_type_mean;
	}

	public String getTheme_type() {
		return theme_type;
	}

	public void setTheme_type(String theme_type) {
		this.theme_type = theme_type;
	}

	public String getAppointment_time() {
		return appointment_time;
	}

	public void setAppointment_time(String appointment_time) {
		this.appointment_time = appointment_time;
	}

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

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List<String> getImages() {
		return images;
	}

	/**
	 * Takes JSON text rather than a list, so a caller can pass the raw server field. For example,
	 * "[\"a.jpg\",\"b.jpg\"]" yields a two-item list ["a.jpg", "b.jpg"].
	 */
	public void setImages(String images) {
		try {
			JSONArray array = new JSONArray(images);
			if (array != null) {
				// A fresh list is made on each successful parse, so a second call replaces the
				// previous images rather than appending to them.
				this.images = new ArrayList<String>();
				for (int i = 0; i < array.length(); i++) {
					this.images.add(array.getString(i));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public List<VoiceModel> getVoice() {
		return voice;
	}

	/**
	 * Each array element must be a JSON object; a non-object element raises JSONException and
	 * stops the loop, leaving this.voice with only the entries parsed so far.
	 */
	public void setVoice(String voice) {
		try {
			JSONArray array = new JSONArray(voice);
			if (array != null) {
				this.voice = new ArrayList<VoiceModel>();
				for (int i = 0; i < array.length(); i++) {
					VoiceModel model = new VoiceModel();
					// Each element's object is handed to that model's own setDatas, so the field
					// mapping for a voice entry lives in VoiceModel, not here.
					model.setDatas(array.getJSONObject(i));
					this.voice.add(model);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Static accessor for the serialization version constant; it does not depend on any instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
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
