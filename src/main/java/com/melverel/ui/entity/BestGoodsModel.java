/*
 * Serializable holder for a goods item's id, image URL, name and customer price, all kept as
 * strings behind plain getters and setters with no checks. Each field is null until its setter
 * runs.
 */
package com.melverel.ui.entity;

import com.renrelin.frame.models.BaseModel;

import java.io.Serializable;

public class BestGoodsModel extends BaseModel implements Serializable {
	private String id;
	private String goodImgUrl;
	private String name;
	/**
	 * The price is held as text, so any arithmetic on it needs parsing first.
	 */
	private String customer_price;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGoodImgUrl() {
		return goodImgUrl;
	}

	public void setGoodImgUrl(String goodImgUrl) {
		this.goodImgUrl = goodImgUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCustomer_price() {
		return customer_price;
	}

	public void setCustomer_price(String customer_price) {
		this.customer_price = customer_price;
	}

}
