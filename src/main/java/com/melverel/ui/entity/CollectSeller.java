/*
 * Serializable record of a saved shop entry. It holds ids for the entry, the customer and the
 * shop, plus the shop name, logo URL, score, category name, assessor count, and an invalid flag
 * with its message, all as strings. It adds only getters and setters to BaseModel, so each value
 * holds whatever text it was given, with no parsing or checks.
 */
package com.melverel.ui.entity;

import com.renrelin.frame.models.BaseModel;

import java.io.Serializable;

public class CollectSeller extends BaseModel implements Serializable {
	/**
	 * A fixed UID keeps serialized copies readable after changes that keep the fields compatible.
	 */
	private static final long serialVersionUID = 1L;
	
	private String id;
	private String customer_id;
	private String shop_id;
	private String shop_name;
	private String logoImgUrl;
	/**
	 * score and assess_count_person are text, so sorting or summing them needs parsing first.
	 */
	private String score;
	private String shop_category_name;
	private String assess_count_person;
	/**
	 * invalid is a string, not a boolean, so callers compare its text. invalid_message is set
	 * separately, and nothing here keeps the two consistent.
	 */
	private String invalid;
	private String invalid_message;
	
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCustomer_id() {
		return customer_id;
	}
	public void setCustomer_id(String customer_id) {
		this.customer_id = customer_id;
	}
	public String getShop_id() {
		return shop_id;
	}
	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}
	public String getShop_name() {
		return shop_name;
	}
	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
	}
	public String getLogoImgUrl() {
		return logoImgUrl;
	}
	public void setLogoImgUrl(String logoImgUrl) {
		this.logoImgUrl = logoImgUrl;
	}
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public String getShop_category_name() {
		return shop_category_name;
	}
	public void setShop_category_name(String shop_category_name) {
		this.shop_category_name = shop_category_name;
	}
	public String getAssess_count_person() {
		return assess_count_person;
	}
	public void setAssess_count_person(String assess_count_person) {
		this.assess_count_person = assess_count_person;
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
