/*
 * Holds one water-delivery phone number, kept as text so leading zeros and separators are
 * preserved.
 */
package com.melverel.ui.entity;

import com.renrelin.frame.models.BaseModel;

import java.io.Serializable;

/**
 * 送水电话。
 */
public class WaterModel extends BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String number;

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}
}
