/*
 * One invitation this user sent, with the invitee's name and mobile, the type, a status code with
 * its wording and a remark, all as text.
 */
package com.melverel.ui.entity;

import com.renrelin.frame.models.BaseModel;

import java.io.Serializable;

/**
 * 我发出的邀请（家人、租客）。type 同 InivteAndAuthModel；status_num 是状态编号，status 是其文字。
 */
public class InviteModel extends BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Invitation id as text.
	 */
	private String id;
	private String name;
	private String mobile;
	private String type;
	private String status;
	/**
	 * Status code as text; status holds the matching wording.
	 */
	private String status_num;
	/**
	 * Remark text as sent by the server.
	 */
	private String remark;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
