/*
 * One community notice, holding only its id and its title.
 */
package com.melverel.ui.entity;

import com.renrelin.frame.models.BaseModel;

import java.io.Serializable;

/**
 * 社区公告（邻里页头部滚动显示的一条）。
 */
public class CommunityFreshNews extends BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Notice id, kept as text.
	 */
	private String id;
	private String title;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
