/*
 * Holds the logged-in user's profile as nineteen string fields with getters and setters that pass
 * values through unchanged. Flags, ids and the room list all stay text, and any field is null
 * until set. The class is Serializable with serialVersionUID 1.
 */
package com.melverel.me.model;

import com.renrelin.frame.models.BaseModel;

import java.io.Serializable;

/**
 * 登录用户的资料（登录和"我的"页取回的）。
 * room_info is the JSON array text of the user's rooms (RoomModel items); ok is kept as the
 * "ok" setting as it comes.
 */
public class UserModel extends BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Kept as text even though it is an id, so compare with equals rather than ==.
	 */
	private String id;
	/**
	 * username, name and nickname are three separate fields; setting one leaves the others as they
	 * were.
	 */
	private String username;
	private String name;
	private String nickname;
	/**
	 * Separate from receiver_mobile; changing one does not change the other.
	 */
	private String mobile;
	private String email;
	private String signature;
	private String portraitUrl;
	private String type;
	private String ok;
	/** 是否在邻里中显示 */
	private String is_show_in_neighbor;
	/** 默认收货地址 id */
	private String default_order_address_id;
	/**
	 * receiver and receiver_mobile, with the four address_ parts, are kept apart; nothing here
	 * joins them into one address line.
	 */
	private String receiver;
	private String receiver_mobile;
	private String address_province;
	private String address_city;
	private String address_county;
	private String address_detail;
	/**
	 * Kept as raw JSON text. Unlike OrderModel.setGoods_list, this setter builds no list, so
	 * callers parse it into RoomModel items themselves.
	 */
	private String room_info;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getPortraitUrl() {
		return portraitUrl;
	}

	public void setPortraitUrl(String portraitUrl) {
		this.portraitUrl = portraitUrl;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getOk() {
		return ok;
	}

	public void setOk(String ok) {
		this.ok = ok;
	}

	public String getIs_show_in_neighbor() {
		return is_show_in_neighbor;
	}

	public void setIs_show_in_neighbor(String is_show_in_neighbor) {
		this.is_show_in_neighbor = is_show_in_neighbor;
	}

	public String getDefault_order_address_id() {
		return default_order_address_id;
	}

	public void setDefault_order_address_id(String default_order_address_id) {
		this.default_order_address_id = default_order_address_id;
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

	public String getRoom_info() {
		return room_info;
	}

	public void setRoom_info(String room_info) {
		// Replaces the text only; any RoomModel list built from an earlier value is not updated
		// here.
		this.room_info = room_info;
	}
}
