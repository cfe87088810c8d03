/*
 * Serializable name and price pair for a charge type, both held as strings. The one-argument
 * constructor leaves the price null and the no-argument one leaves both fields null.
 */
package com.melverel.ui.entity;

import java.io.Serializable;

public class ChargeType implements Serializable {

	/**
	 * A fixed serialVersionUID keeps stored instances readable across changes that leave the
	 * fields compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String chargetypename;
	private String chargetypeprice;

	public ChargeType(String name, String price) {
		chargetypename = name;
		chargetypeprice = price;
	}
	
	public ChargeType(String name) {
		chargetypename = name;
	}
	
	public ChargeType(){}

	public String getChargetypename() {
		return chargetypename;
	}

	public void setChargetypename(String chargetypename) {
		this.chargetypename = chargetypename;
	}

	public String getChargetypeprice() {
		return chargetypeprice;
	}

	public void setChargetypeprice(String chargetypeprice) {
		this.chargetypeprice = chargetypeprice;
	}

}
