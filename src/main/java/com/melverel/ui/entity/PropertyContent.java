/*
 * A single property fee item holding a title and its payment time, both text.
 */
package com.melverel.ui.entity;

import com.renrelin.frame.models.BaseModel;

import java.io.Serializable;

/**
 * 一项物业费用：名称和缴费时间。
 */
public class PropertyContent extends BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String title;
	/**
	 * Payment time as text; not parsed here.
	 */
	private String propertytime;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPropertytime() {
		return propertytime;
	}

	public void setPropertytime(String propertytime) {
		this.propertytime = propertytime;
	}
}
