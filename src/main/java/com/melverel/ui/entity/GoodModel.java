/*
 * One product on a merchant page, with prices, sales and score all kept as text; comparing
 * customer_price with shop_price or any other numeric use needs parsing first.
 */
package com.melverel.ui.entity;

import com.renrelin.frame.models.BaseModel;

import java.io.Serializable;

/**
 * 商家页里的一件商品。score 是 0-5 的评分文字。
 */
public class GoodModel extends BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Product id as text.
	 */
	private String id;
	private String name;
	/**
	 * Product image address.
	 */
	private String goodImgUrl;
	/** 售价 */
	private String customer_price;
	/** 原价 */
	private String shop_price;
	/** 销量 */
	private String sales;
	/**
	 * Kept as text and not range-checked here.
	 */
	private String score;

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

	public String getGoodImgUrl() {
		return goodImgUrl;
	}

	public void setGoodImgUrl(String goodImgUrl) {
		this.goodImgUrl = goodImgUrl;
	}

	public String getCustomer_price() {
		return customer_price;
	}

	public void setCustomer_price(String customer_price) {
		this.customer_price = customer_price;
	}

	public String getShop_price() {
		return shop_price;
	}

	public void setShop_price(String shop_price) {
		this.shop_price = shop_price;
	}

	public String getSales() {
		return sales;
	}

	public void setSales(String sales) {
		this.sales = sales;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}
}
