/*
 * Represents one calendar cell by year, month and day, with six tag flags, a month flag, a week
 * flag and a state code with its name. setallnotice fills the tags and state from a JSON object
 * keyed by the day number as a string, but only when the month it is given matches this cell's
 * month. hasNotice then reports whether any tag is set. toString shows only the date.
 */
package com.melverel.ui.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarModel implements Serializable {

	private int year;
	private int month;
	private int day;

	// 公告标签
	private boolean guangao;
	// 阵副标签
	private boolean zhenfu;
	// 预约标签
	private boolean yuyue;
	// 节日标签
	private boolean jieri;
	// 缴费标签
	private boolean jiaofei;
	// 其它标签
	private boolean qita;
	private boolean ismonth;

	public boolean isIsweeked() {
		return isweeked;
	}

	public void setIsweeked(boolean isweeked) {
		this.isweeked = isweeked;
	}

	private boolean isweeked;

	public boolean isIsmonth() {
		return ismonth;
	}

	public void setIsmonth(boolean ismonth) {
		this.ismonth = ismonth;
	}

	public CalendarModel(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	public CalendarModel(int year, int month, int day, boolean ismonth) {
		this.year = year;
		this.month = month;
		this.day = day;
		this.ismonth = ismonth;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public boolean isGuangao() {
		return guangao;
	}

	public void setGuangao(boolean guangao) {
		this.guangao = guangao;
	}

	public boolean isZhenfu() {
		return zhenfu;
	}

	public void setZhenfu(boolean zhenfu) {
		this.zhenfu = zhenfu;
	}

	public boolean isYuyue() {
		return yuyue;
	}

	public void setYuyue(boolean yuyue) {
		this.yuyue = yuyue;
	}

	public boolean isJieri() {
		return jieri;
	}

	public void setJieri(boolean jieri) {
		this.jieri = jieri;
	}

	public boolean isJiaofei() {
		return jiaofei;
	}

	public void setJiaofei(boolean jiaofei) {
		this.jiaofei = jiaofei;
	}

	public boolean isQita() {
		return qita;
	}

	public void setQita(boolean qita) {
		this.qita = qita;
	}

	// 是否有标签
	public boolean hasNotice() {
		// True if any of the six tags is set. state and statename are not counted.
		return this.guangao || this.zhenfu || this.yuyue || this.jieri
				|| this.jiaofei || this.qita;
	}

	/**
	 * -1 and an empty name mean no state has been read; only setallnotice changes them, from key
	 * "2".
	 */
	private int state = -1;
	private String statename = "";

	public String getStateName() {
		return statename;
	}

	public int getState() {
		return state;
	}

	@Override
	public String toString() {
		return "CalendarModel [year=" + year + ", month=" + month + ", day="
				+ day + "]";
	}

	/**
	 * On a month mismatch nothing changes. Keys "1", "3", "5", "4" and "6" set their tag when the
	 * int value is positive; a missing or non-numeric key gives 0 and clears the tag. For example,
	 * with day 12, {"12":{"1":2,"2":{"state":1,"day":"x"}}} sets guangao true, sets state to 1 and
	 * statename to "x", and clears the other tags.
	 */
	public void setallnotice(JSONObject obj, int month) {
		if (this.month == month)
			try {
				// A missing or non-object day key throws JSONException here, which is caught
				// below, so every field keeps its earlier value.
				JSONObject mobj = obj.getJSONObject(day + "");
				if (mobj != null) {
					this.guangao = mobj.optInt("1") > 0;
					this.zhenfu = mobj.optInt("3") > 0;
					this.yuyue = mobj.optInt("5") > 0;
					JSONObject sobj = mobj.optJSONObject("2");
					if (sobj != null) {
						// state and statename update only when key "2" holds an object; otherwise
						// their previous values stay.
						this.state = sobj.optInt("state");
						this.statename = sobj.optString("day");
					}
					this.jiaofei = mobj.optInt("4") > 0;
					this.qita = mobj.optInt("6") > 0;

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

	}
}
