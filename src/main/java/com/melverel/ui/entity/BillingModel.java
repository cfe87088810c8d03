/*
 * One month's property bill row as sent by the server; every value, amounts included, is kept as
 * text, so any sum or comparison needs parsing first.
 */
package com.melverel.ui.entity;

import com.renrelin.frame.models.BaseModel;

import java.io.Serializable;

/**
 * 一个月的物业账单明细：面积、单价、物业费、垃圾费、滞纳金和合计。金额都是数字文字。
 */
public class BillingModel extends BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String months;
	private String area;
	/**
	 * Price per unit of area, as text.
	 */
	private String unit_price;
	/**
	 * Fee for the area, kept apart from the garbage fee and any late fee.
	 */
	private String area_fee;
	private String garbage_fee;
	/** 滞纳金，"0" 表示没有 */
	private String delaying_fee;
	/**
	 * Total as sent by the server; nothing here checks it against the parts.
	 */
	private String total_fee;

	public String getMonths() {
		return months;
	}

	public void setMonths(String months) {
		this.months = months;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getUnit_price() {
		return unit_price;
	}

	public void setUnit_price(String unit_price) {
		this.unit_price = unit_price;
	}

	public String getArea_fee() {
		return area_fee;
	}

	public void setArea_fee(String area_fee) {
		this.area_fee = area_fee;
	}

	public String getGarbage_fee() {
		return garbage_fee;
	}

	public void setGarbage_fee(String garbage_fee) {
		this.garbage_fee = garbage_fee;
	}

	public String getDelaying_fee() {
		return delaying_fee;
	}

	public void setDelaying_fee(String delaying_fee) {
		this.delaying_fee = delaying_fee;
	}

	public String getTotal_fee() {
		return total_fee;
	}

	public void setTotal_fee(String total_fee) {
		this.total_fee = total_fee;
	}
}
