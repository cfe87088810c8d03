package com.melverel.ComplaintsAndRepair;

/**
 * 收到的投诉/维修处理推送，由 DbUtils 存在本地数据库里，用来给未看过的单子加红点。
 * id is the table key, given by the database on save (newer rows have larger ids);
 * complain_id is the server's complaint or repair id; type "1" 投诉 (form), "2" 维修 (voice).
 * A row is deleted once its detail page has been opened.
 */
public class Complain {
	private int id;
	private String complain_id;
	private String community_id;
	private String room_id;
	private String user_id;
	private String type;
	private String model;// 推送的模块，"complain"

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getComplain_id() {
		return complain_id;
	}

	public void setComplain_id(String complain_id) {
		this.complain_id = complain_id;
	}

	public String getCommunity_id() {
		return community_id;
	}

	public void setCommunity_id(String community_id) {
		this.community_id = community_id;
	}

	public String getRoom_id() {
		return room_id;
	}

	public void setRoom_id(String room_id) {
		this.room_id = room_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}
}
