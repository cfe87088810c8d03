/*
 * Holds one invite as nine string fields, each read and written unchanged through its getter and
 * setter. Nothing is parsed or checked, so any field is null until set. Being Serializable with
 * serialVersionUID fixed at 1, an instance can be serialized whole.
 */
package com.melverel.me.model;

import com.renrelin.frame.models.BaseModel;

import java.io.Serializable;

/**
 * 一条邀请的详情：被邀请人、房屋、有效期和状态。
 * begin_time and end_time may be "" or the text "null" when the invite has no period; status "0" is
 * 待处理 (the invite can still be changed).
 */
public class InviteInfoModel extends BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String mobile;
	private String community;
	private String build;
	private String room_no;
	/**
	 * Check for both "" and the text "null" before treating this or end_time as a date.
	 */
	private String begin_time;
	private String end_time;
	private String remark;
	/**
	 * Stored as text, so test it with "0".equals(getStatus()), which also copes with null.
	 */
	private String status;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getCommunity() {
		return community;
	}

	public void setCommunity(String community) {
		this.community = community;
	}

	public String getBuild() {
		return build;
	}

	public void setBuild(String build) {
		this.build = build;
	}

	public String getRoom_no() {
		return room_no;
	}

	public void setRoom_no(String room_no) {
		this.room_no = room_no;
	}

	public String getBegin_time() {
		return begin_time;
	}

	public void setBegin_time(String begin_time) {
		this.begin_time = begin_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
