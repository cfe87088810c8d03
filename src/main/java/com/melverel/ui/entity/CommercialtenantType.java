/*
 * Merchant type id and name; the two-argument constructor makes client-side entries such as the
 * leading all-types item.
 */
package com.melverel.ui.entity;

import com.renrelin.frame.models.BaseModel;

import java.io.Serializable;

/**
 * 周边商家类型。id "0" 与名字 "全部" 是列表自己加在最前面的"不限类型"项。
 */
public class CommercialtenantType extends BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;

	/**
	 * Empty constructor for filling by setters.
	 */
	public CommercialtenantType() {

	}

	/**
	 * 列表里自己加的项用，例如 ("0", "全部")
	 */
	public CommercialtenantType(String id, String name) {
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
