/*
 * Holds one of the user's property coupons as text fields with plain accessors. No value is parsed
 * or checked here, so whoever reads the dates, amounts or counts must convert them. It is
 * Serializable with a fixed version id, so a coupon can be stored or passed whole.
 */
package com.melverel.ReservationService.model;

import com.renrelin.frame.models.BaseModel;

import java.io.Serializable;

/**
 * 我的物业优惠券。use_state: null 未使用, "1" 已使用；rest 是剩余张数。
 * discount is the amount (yuan); start_date and end_date are "yyyy-MM-dd HH:mm:ss" text.
 */
public class PropertyCouponModel extends BaseModel implements Serializable {
	/**
	 * Fixed so that a serialized coupon reads back after compatible changes to the fields.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String discount;
	private String rule;
	private String remark;
	/**
	 * Both dates stay as text; compare them only after parsing them with the format given above.
	 */
	private String start_date;
	private String end_date;
	/**
	 * Count as text; parse it before comparing it with a number.
	 */
	private String rest;
	/**
	 * Null means unused, so a check on this field needs a null test before equals("1").
	 */
	private String use_state;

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

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getRule() {
		return rule;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getStart_date() {
		return start_date;
	}

	public void setStart_date(String start_date) {
		this.start_date = start_date;
	}

	public String getEnd_date() {
		return end_date;
	}

	public void setEnd_date(String end_date) {
		this.end_date = end_date;
	}

	public String getRest() {
		return rest;
	}

	public void setRest(String rest) {
		this.rest = rest;
	}

	public String getUse_state() {
		return use_state;
	}

	public void setUse_state(String use_state) {
		this.use_state = use_state;
	}
}
