/*
 * Holds one delivery address as server text fields with plain accessors. The address is split into
 * province, city, county and detail, so whoever needs a full address must join the parts.
 * is_default is text, so testing for the default address is an equals against "1", not a boolean.
 * It is Serializable with a fixed id, so an address can be stored or passed whole.
 */
package com.melverel.address.model;

import com.renrelin.frame.models.BaseModel;

import java.io.Serializable;

/**
 * 收货地址。is_default "1" 为默认地址，其它为非默认。
 */
public class AddressModel extends BaseModel implements Serializable {
	/**
	 * Fixed so that a serialized address reads back after compatible changes to the fields.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String receiver;
	/**
	 * Phone number as text; its format is not checked here.
	 */
	private String receiver_mobile;
	/** 邮政编码 */
	private String receiver_code;
	private String address_province;
	private String address_city;
	private String address_county;
	/**
	 * Street-level detail only; the region parts are held separately.
	 */
	private String address_detail;
	private String is_default;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getReceiver_mobile() {
		return receiver_mobile;
	}

	public void setReceiver_mobile(String receiver_mobile) {
		this.receiver_mobile = receiver_mobile;
	}

	public String getReceiver_code() {
		return receiver_code;
	}

	public void setReceiver_code(String receiver_code) {
		this.receiver_code = receiver_code;
	}

	public String getAddress_province() {
		return address_province;
	}

	public void setAddress_province(String address_province) {
		this.address_province = address_province;
	}

	public String getAddress_city() {
		return address_city;
	}

	public void setAddress_city(String address_city) {
		this.address_city = address_city;
	}

	public String getAddress_county() {
		return address_county;
	}

	public void setAddress_county(String address_county) {
		this.address_county = address_county;
	}

	public String getAddress_detail() {
		return address_detail;
	}

	public void setAddress_detail(String address_detail) {
		this.address_detail = address_detail;
	}

	public String getIs_default() {
		return is_default;
	}

	public void setIs_default(String is_default) {
		this.is_default = is_default;
	}
}
