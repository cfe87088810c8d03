/*
 * Holds one room of the user as thirteen string fields with getters and setters that store and
 * return values unchanged. Any field is null until set, and codes such as type and is_default are
 * compared as text. The class is Serializable with serialVersionUID 1.
 */
package com.melverel.me.model;

import com.renrelin.frame.models.BaseModel;

import java.io.Serializable;

/**
 * 我的房屋（登录结果和房屋列表里的一项）。
 * type 是身份：2 业主, 3 家属, 4 租客（有 start_time 至 end_time 的有效期）。
 * is_default "1" 为默认房屋。room_kind 是房屋类别编号，room_kind_name 是其名称。
 */
public class RoomModel extends BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Ids and display names are kept in separate fields, so setting one does not update the other.
	 */
	private String community_id;
	private String community_name;
	private String build_id;
	private String build_name;
	private String room_id;
	private String room_no;
	/** 住户姓名 */
	private String residents_name;
	/**
	 * Only the code; room_kind_name must be set separately for a name to show.
	 */
	private String room_kind;
	private String room_kind_name;
	/**
	 * Compare on the code with equals, e.g. "4".equals(getType()), so a null value never throws.
	 */
	private String type;
	private String is_default;
	/**
	 * Kept as text and not compared with anything here; callers must parse it and end_time to
	 * check the period.
	 */
	private String start_time;
	private String end_time;

	public String getCommunity_id() {
		return community_id;
	}

	public void setCommunity_id(String community_id) {
		this.community_id = community_id;
	}

	public String getCommunity_name() {
		return community_name;
	}

	public void setCommunity_name(String community_name) {
		this.community_name = community_name;
	}

	public String getBuild_id() {
		return build_id;
	}

	public void setBuild_id(String build_id) {
		this.build_id = build_id;
	}

	public String getBuild_name() {
		return build_name;
	}

	public void setBuild_name(String build_name) {
		this.build_name = build_name;
	}

	public String getRoom_id() {
		return room_id;
	}

	public void setRoom_id(String room_id) {
		this.room_id = room_id;
	}

	public String getRoom_no() {
		return room_no;
	}

	public void setRoom_no(String room_no) {
		this.room_no = room_no;
	}

	public String getResidents_name() {
		return residents_name;
	}

	public void setResidents_name(String residents_name) {
		this.residents_name = residents_name;
	}

	public String getRoom_kind() {
		return room_kind;
	}

	public void setRoom_kind(String room_kind) {
		this.room_kind = room_kind;
	}

	public String getRoom_kind_name() {
		return room_kind_name;
	}

	public void setRoom_kind_name(String room_kind_name) {
		this.room_kind_name = room_kind_name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIs_default() {
		return is_default;
	}

	public void setIs_default(String is_default) {
		this.is_default = is_default;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}
}
