/*
 * One charge in the user's payment history, carrying both a month and a start-end range so the
 * list can show either by charge_name, plus area, price, late fee, total, pay time and remark as
 * text.
 */
package com.melverel.ui.entity;

import com.renrelin.frame.models.BaseModel;

import java.io.Serializable;

/**
 * 我的缴费记录里的一条费用。charge_name "管理费" 按 months 显示，其它按 start_time 至 end_time 显示。
 * pay_time is "" while unpaid; delaying_fee "0" means no late fee. Amounts are number text.
 */
public class MyBillingModel extends BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String charge_name;
	/** 月份，例如 "2016-05" */
	private String months;
	/**
	 * Start of the range shown for charges other than 管理费; end_time closes it.
	 */
	private String start_time;
	private String end_time;
	/** 面积（m²） */
	private String line_c;
	/**
	 * Price per m² of line_c, as text.
	 */
	private String unit_price;
	private String delaying_fee;
	/**
	 * Total as text; nothing here relates it to area and price.
	 */
	private String total_fee;
	/**
	 * Empty text marks an unpaid charge, so a null check alone does not find it.
	 */
	private String pay_time;
	private String remark;

	public String getCharge_name() {
		return charge_name;
	}

	public void setCharge_name(String charge_name) {
		this.charge_name = charge_name;
	}

	public String getMonths() {
		return months;
	}

	public void setMonths(String months) {
		this.months = months;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getLine_c() {
		return line_c;
	}

	public void setLine_c(String line_c) {
		this.line_c = line_c;
	}

	public String getUnit_price() {
		return unit_price;
	}

	public void setUnit_price(String unit_price) {
		this.unit_price = unit_price;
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

	public String getPay_time() {
		return pay_time;
	}

	public void setPay_time(String pay_time) {
		this.pay_time = pay_time;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
