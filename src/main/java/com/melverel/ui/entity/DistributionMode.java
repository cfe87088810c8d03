/*
 * Serializable record for one delivery option: id, name, fee, option, default flag and two
 * description fields, all strings with plain accessors. Good.setDeliveryInfo builds one instance
 * per JSON array element by calling setDatas on it.
 */
package com.melverel.ui.entity;

import com.renrelin.frame.models.BaseModel;

import java.io.Serializable;

public class DistributionMode extends BaseModel implements Serializable {
	private String id;

	public String getShow_descs() {
		return show_descs;
	}

	public void setShow_descs(String show_descs) {
		this.show_descs = show_descs;
	}

	private String delivery_name;
	/**
	 * The fee is text, so adding it to a price requires parsing it first.
	 */
	private String delivery_fee;
	private String delivery_option;
	/**
	 * is_default is text, and this class does not decide which value means default; callers
	 * compare the string.
	 */
	private String is_default;
	private String descs;
	/**
	 * show_descs is a separate field from descs, and neither is derived from the other.
	 */
	private String show_descs;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDelivery_name() {
		return delivery_name;
	}

	public void setDelivery_name(String delivery_name) {
		this.delivery_name = delivery_name;
	}

	public String getDelivery_fee() {
		return delivery_fee;
	}

	public void setDelivery_fee(String delivery_fee) {
		this.delivery_fee = delivery_fee;
	}

	public String getDelivery_option() {
		return delivery_option;
	}

	public void setDelivery_option(String delivery_option) {
		this.delivery_option = delivery_option;
	}

	public String getIs_default() {
		return is_default;
	}

	public void setIs_default(String is_default) {
		this.is_default = is_default;
	}

	public String getDescs() {
		return descs;
	}

	public void setDescs(String descs) {
		this.descs = descs;
	}

}
