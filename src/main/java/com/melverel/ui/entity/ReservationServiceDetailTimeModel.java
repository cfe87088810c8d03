/*
 * One booked slot in a reservation, holding place, date, hour code with its wording, and price,
 * all as text.
 */
package com.melverel.ui.entity;

import com.renrelin.frame.models.BaseModel;

import java.io.Serializable;

/**
 * 预约单里的一个时段：哪个小区、哪个场馆哪个场地、哪天、哪个钟点、多少钱。
 * attr is "hour" plus an hour number for hourly slots, for example "hour9"; attr_mean is its text.
 */
public class ReservationServiceDetailTimeModel extends BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Community name the slot belongs to.
	 */
	private String community;
	/**
	 * Venue name; sub_name picks the place within it.
	 */
	private String project_name;
	private String sub_name;
	/** 预约日期，yyyy-MM-dd */
	private String date;
	/**
	 * For an hourly slot the text after "hour" is the hour number, so "hour14" means 14.
	 */
	private String attr;
	/**
	 * Readable wording for attr.
	 */
	private String attr_mean;
	/** 这个时段的价格（元），数字文字 */
	private String price;

	public String getCommunity() {
		return community;
	}

	public void setCommunity(String community) {
		this.community = community;
	}

	public String getProject_name() {
		return project_name;
	}

	public void setProject_name(String project_name) {
		this.project_name = project_name;
	}

	public String getSub_name() {
		return sub_name;
	}

	public void setSub_name(String sub_name) {
		this.sub_name = sub_name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getAttr() {
		return attr;
	}

	public void setAttr(String attr) {
		this.attr = attr;
	}

	public String getAttr_mean() {
		return attr_mean;
	}

	public void setAttr_mean(String attr_mean) {
		this.attr_mean = attr_mean;
	}

	/**
	 * Returns text; parse it before adding slot prices into a total.
	 */
	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
