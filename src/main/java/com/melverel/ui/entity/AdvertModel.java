package com.melverel.ui.entity;

import com.renrelin.frame.models.BaseModel;

import java.io.Serializable;

/**
 * 广告：首页轮播和中部广告位。
 * ad_link that starts with http:// or https:// opens as a web page titled adv_title.
 */
public class AdvertModel extends BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String adv_title;
	/** 图片地址 */
	private String ad_img;
	/** 点击后打开的链接 */
	private String ad_link;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAdv_title() {
		return adv_title;
	}

	public void setAdv_title(String adv_title) {
		this.adv_title = adv_title;
	}

	public String getAd_img() {
		return ad_img;
	}

	public void setAd_img(String ad_img) {
		this.ad_img = ad_img;
	}

	public String getAd_link() {
		return ad_link;
	}

	public void setAd_link(String ad_link) {
		this.ad_link = ad_link;
	}
}
