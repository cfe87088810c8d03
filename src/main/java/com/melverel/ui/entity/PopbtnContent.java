/*
 * Pairs an int icon value with a title string. Implementing Serializable with a fixed
 * serialVersionUID lets instances be passed in serialized form.
 */
package com.melverel.ui.entity;

import java.io.Serializable;

public class PopbtnContent implements Serializable {
	private static final long serialVersionUID = 1L;
	private int popresourceicon;
	private String popbtntitle;

	public PopbtnContent(int popresourceicon, String popbtntitle) {
		this.popresourceicon = popresourceicon;
		this.popbtntitle = popbtntitle;
	}

	public int getPopresourceicon() {
		return popresourceicon;
	}

	public void setPopresourceicon(int popresourceicon) {
		this.popresourceicon = popresourceicon;
	}

	public String getPopbtntitle() {
		return popbtntitle;
	}

	public void setPopbtntitle(String popbtntitle) {
		this.popbtntitle = popbtntitle;
	}
}
