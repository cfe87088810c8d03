package com.melverel.ui.entity;

import com.renrelin.frame.models.BaseModel;

import java.io.Serializable;

/**
 * 社区（小区）：社区选择和搜索列表的一行。
 * communityinitials is the first letter of the name's pinyin; the city list groups rows and its
 * letter bar jumps by it, so the server sends the list sorted by it.
 */
public class CommunityProject extends BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String communityname;
	private String communityinitials;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCommunityname() {
		return communityname;
	}

	public void setCommunityname(String communityname) {
		this.communityname = communityname;
	}

	public String getCommunityinitials() {
		return communityinitials;
	}

	public void setCommunityinitials(String communityinitials) {
		this.communityinitials = communityinitials;
	}
}
