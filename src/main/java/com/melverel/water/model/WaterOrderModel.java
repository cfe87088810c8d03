/*
 * Holds one water-delivery order as plain String fields, with a getter and a setter for each.
 * Nothing is parsed, checked or computed, so counts and prices stay text and callers must parse
 * them. Setters store whatever they receive, null included, and every field starts out null.
 * Because the class implements Serializable, an instance can be put whole into a Bundle or an
 * Intent extra.
 */
package com.melverel.water.model;

import com.renrelin.frame.models.BaseModel;

import java.io.Serializable;

/**
 * 一张送水订单。state 是订单状态编号（order_state 是其文字）；num 是桶数，ticket/ticket_num/ticket_spec 是水票。
 * Counts, prices and state numbers are number text.
 */
public class WaterOrderModel extends BaseModel implements Serializable {
	/**
	 * Fixed at 1 so that serialized data written by one build still reads back after fields are
	 * added or removed. Changing a field's type does not stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String out_trade_no;
	private String state;
	private String order_state;
	private String community;
	private String user_name;
	private String mobile;
	private String user_address;
	private String water;
	private String water_type;
	/** 送水时间 */
	private String water_date;
	/**
	 * Bucket count as text. No range is enforced, so "0", "" or null pass through unchanged.
	 */
	private String num;
	private String ticket;
	/**
	 * Kept separate from num. The model never combines tickets with buckets, so any total has to
	 * be worked out by the caller.
	 */
	private String ticket_num;
	/** 每张水票可换的桶数 */
	private String ticket_spec;
	private String pay_type;
	/**
	 * Kept as text, so no rounding or currency handling happens here. A caller doing arithmetic
	 * has to parse it and decide how to treat an empty or null value.
	 */
	private String total_price;
	/** 送水工 */
	private String delivery_man;
	private String delivery_mobile;
	private String order_remark;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOut_trade_no() {
		return out_trade_no;
	}

	public void setOut_trade_no(String out_trade_no) {
		this.out_trade_no = out_trade_no;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getOrder_state() {
		return order_state;
	}

	public void setOrder_state(String order_state) {
		this.order_state = order_state;
	}

	public String getCommunity() {
		return community;
	}

	public void setCommunity(String community) {
		this.community = community;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getUser_address() {
		return user_address;
	}

	public void setUser_address(String user_address) {
		this.user_address = user_address;
	}

	public String getWater() {
		return water;
	}

	public void setWater(String water) {
		this.water = water;
	}

	public String getWater_type() {
		return water_type;
	}

	public void setWater_type(String water_type) {
		this.water_type = water_type;
	}

	public String getWater_date() {
		return water_date;
	}

	public void setWater_date(String water_date) {
		this.water_date = water_date;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}

	public String getTicket_num() {
		return ticket_num;
	}

	public void setTicket_num(String ticket_num) {
		this.ticket_num = ticket_num;
	}

	public String getTicket_spec() {
		return ticket_spec;
	}

	public void setTicket_spec(String ticket_spec) {
		this.ticket_spec = ticket_spec;
	}

	public String getPay_type() {
		return pay_type;
	}

	public void setPay_type(String pay_type) {
		this.pay_type = pay_type;
	}

	public String getTotal_price() {
		return total_price;
	}

	public void setTotal_price(String total_price) {
		this.total_price = total_price;
	}

	public String getDelivery_man() {
		return delivery_man;
	}

	public void setDelivery_man(String delivery_man) {
		this.delivery_man = delivery_man;
	}

	public String getDelivery_mobile() {
		return delivery_mobile;
	}

	public void setDelivery_mobile(String delivery_mobile) {
		this.delivery_mobile = delivery_mobile;
	}

	public String getOrder_remark() {
		return order_remark;
	}

	public void setOrder_remark(String order_remark) {
		this.order_remark = order_remark;
	}
}
