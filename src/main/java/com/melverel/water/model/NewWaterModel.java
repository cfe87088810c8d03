/*
 * Carries the string fields of one water item, each with a getter and setter; only the inventory
 * setter alters its input before storing it.
 */
package com.melverel.water.model;

import com.renrelin.frame.models.BaseModel;

public class NewWaterModel extends BaseModel {
	private String id;
	private String water_price;
	private String is_ticket;
	private String appointment_time;
	private String remark;
	private String inventory;
	private String html;
	private String water_name;
	private String spec;

	public String getWater_price() {
		return water_price;
	}

	public void setWater_price(String water_price) {
		this.water_price = water_price;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIs_ticket() {
		return is_ticket;
	}

	public void setIs_ticket(String is_ticket) {
		this.is_ticket = is_ticket;
	}

	public String getAppointment_time() {
		return appointment_time;
	}

	public void setAppointment_time(String appointment_time) {
		this.appointment_time = appointment_time;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getInventory() {
		return inventory;
	}

	/**
	 * Negative stock is clamped to "0": "-3" is stored as "0" while "5" is kept as given. The text
	 * must parse as an int, because Integer.parseInt throws NumberFormatException on null or
	 * non-numeric input before anything is stored.
	 */
	public void setInventory(String inventory) {
		if (Integer.parseInt(inventory) < 0) {
			inventory = "0";
		}
		this.inventory = inventory;
	}

	public String getHtml() {
		return html;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	public String getWater_name() {
		return water_name;
	}

	public void setWater_name(String water_name) {
		this.water_name = water_name;
	}

	public String getSpec() {
		return spec;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}

}
