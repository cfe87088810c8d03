package com.melverel.ui.entity;

/**
 * 本机登录过的用户，由 DbUtils 保存在本地数据库（表 com_melverel_ui_entity_User 之类由 DbUtils 决定）。
 * id is the table key, given by the database on save; userId is the server's user id that the
 * screens look rows up by. chkbox "1" means the password is remembered in passWord.
 */
public class User {
	private int id;
	private String userId;
	private String username;
	private String passWord;
	private String picUrl;
	private String chkbox;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getChkbox() {
		return chkbox;
	}

	public void setChkbox(String chkbox) {
		this.chkbox = chkbox;
	}
}
