/*
 * One favourited product, holding the favourite record's id apart from the product's own id, plus
 * display fields and an invalid flag with its message.
 */
package com.melverel.ui.entity;

import com.renrelin.frame.models.BaseModel;

import java.io.Serializable;

/**
 * 收藏的商品。invalid "1" 表示商品已失效或下架，invalid_message 是要提示的原因。
 */
public class CollectGood extends BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	/** 收藏记录的 id（删除收藏用） */
	private String id;
	/** 商品 id（打开详情用） */
	private String goods_id;
	/**
	 * Product name for display.
	 */
	private String goods_name;
	/**
	 * Image address of the product.
	 */
	private String goodImgUrl;
	/**
	 * Price as text, kept as sent.
	 */
	private String customer_price;
	/**
	 * Kept as text, so compare it with "1" as a string.
	 */
	private String invalid;
	private String invalid_message;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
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

	public String getInvalid() {
		return invalid;
	}

	public void setInvalid(String invalid) {
		this.invalid = invalid;
	}

	public String getInvalid_message() {
		return invalid_message;
	}

	public void setInvalid_message(String invalid_message) {
		this.invalid_message = invalid_message;
	}
}
