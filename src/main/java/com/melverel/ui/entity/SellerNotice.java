/*
 * Plain holder for one shop notice's id, title and content. SellerModel.setNotice creates one per
 * JSON object and fills it through the inherited setDatas.
 */
package com.melverel.ui.entity;

import com.renrelin.frame.models.BaseModel;

import java.io.Serializable;

/**
 * 商家公告。
 */
public class SellerNotice extends BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String content;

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
