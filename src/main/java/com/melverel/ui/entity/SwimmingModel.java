/*
 * Holds one ticket price entry: an id with adult and child unit prices kept as text. Any
 * formatting is left to the caller, such as MatcherUtil.getTwoFroDouble turning "5" into "5.00".
 */
package com.melverel.ui.entity;

import com.renrelin.frame.models.BaseModel;

import java.io.Serializable;

/**
 * 游泳馆的票价：成人票和儿童票单价（元），数字文字。
 */
public class SwimmingModel extends BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String adult_price;
	private String child_price;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAdult_price() {
		return adult_price;
	}

	public void setAdult_price(String adult_price) {
		this.adult_price = adult_price;
	}

	public String getChild_price() {
		return child_price;
	}

	public void setChild_price(String child_price) {
		this.child_price = child_price;
	}
}
