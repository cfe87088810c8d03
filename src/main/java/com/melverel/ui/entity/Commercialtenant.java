/*
 * One merchant row with id, name, logo, per-person price and phone; has_coupon alone is parsed
 * from text into an int when set.
 */
package com.melverel.ui.entity;

import com.renrelin.frame.models.BaseModel;

import java.io.Serializable;

/**
 * 商家：周边商家列表、首页推荐商家、家政列表和搜索结果的一行。
 */
public class Commercialtenant extends BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String logoImgUrl;
	/** 人均消费 */
	private String perCapitaPrice;
	private String mobile;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogoImgUrl() {
		return logoImgUrl;
	}

	public void setLogoImgUrl(String logoImgUrl) {
		this.logoImgUrl = logoImgUrl;
	}

	public String getPerCapitaPrice() {
		return perCapitaPrice;
	}

	public void setPerCapitaPrice(String perCapitaPrice) {
		this.perCapitaPrice = perCapitaPrice;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/** 是否有优惠券：1 有，0 没有 */
	private int has_coupon;

	public int getHas_coupon() {
		return has_coupon;
	}

	/**
	 * 服务器给的是文字，例如 "1"；不是整数的文字当作 0。
	 */
	public void setHas_coupon(String has_coupon) {
		try {
			// trim accepts padding such as " 1 "; any other integer, such as "2", is stored as is.
			this.has_coupon = Integer.parseInt(has_coupon.trim());
		} catch (NumberFormatException e) {
			// Text that is not an integer, such as "yes" or "1.0", stores 0.
			this.has_coupon = 0;
		} catch (NullPointerException e) {
			// Null input also stores 0, through the NullPointerException from trim.
			this.has_coupon = 0;
		}
	}
}
