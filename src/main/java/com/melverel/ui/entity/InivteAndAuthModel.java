/*
 * One invitation or authorisation received for a room, holding who invited whom, the room, the
 * type, validity times and status, all as text.
 */
package com.melverel.ui.entity;

import com.renrelin.frame.models.BaseModel;

import java.io.Serializable;

/**
 * 别人发给我的房屋邀请或授权。
 * type: 1/3 家人, 2/4 租客 (2 and 4 have a validity period from begin_time to end_time).
 * status_num: "0" 待处理, "1" 已接受, "2" 已拒绝; status is its text.
 */
public class InivteAndAuthModel extends BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Record id, as text.
	 */
	private String id;
	/** 邀请人 */
	private String inviter;
	/** 被邀请人 */
	private String beinviter;
	private String type;
	/** 房屋名称 */
	private String room_info;
	/**
	 * Both times are text; nothing here checks that the end follows the begin.
	 */
	private String begin_time;
	private String end_time;
	/**
	 * Time the invitation was made, as text.
	 */
	private String create_time;
	/**
	 * Text form of status_num, kept alongside it.
	 */
	private String status;
	/**
	 * Compared as a string, so "0" rather than the number 0.
	 */
	private String status_num;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getInviter() {
		return inviter;
	}

	public void setInviter(String inviter) {
		this.inviter = inviter;
	}

	public String getBeinviter() {
		return beinviter;
	}

	public void setBeinviter(String beinviter) {
		this.beinviter = beinviter;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getRoom_info() {
		return room_info;
	}

	public void setRoom_info(String room_info) {
		this.room_info = room_info;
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

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatus_num() {
		return status_num;
	}

	public void setStatus_num(String status_num) {
		this.status_num = status_num;
	}
}
