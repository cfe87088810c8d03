/*
 * One topic category as an id and a display name, both text.
 */
package com.melverel.ui.entity;

import com.renrelin.frame.models.BaseModel;

import java.io.Serializable;

/**
 * 邻里话题分类。
 */
public class CommunityTopicType extends BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Id as text, as the server sends it.
	 */
	private String id;
	private String name;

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
}
