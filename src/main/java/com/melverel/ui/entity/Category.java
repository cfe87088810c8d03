/*
 * A category id and name; the two-argument constructor builds entries made on the client, such as
 * the leading all-categories item.
 */
package com.melverel.ui.entity;

import com.renrelin.frame.models.BaseModel;

import java.io.Serializable;

/**
 * 商品/商家分类。id "0" 与名字 "全部" 是列表自己加在最前面的"不限分类"项。
 */
public class Category extends BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;

	/**
	 * Empty constructor for filling by setters.
	 */
	public Category() {

	}

	/**
	 * 列表里自己加的项用，例如 ("0", "全部")
	 */
	public Category(String id, String name) {
		this.id = id;
		this.name = name;
	}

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
