/*
 * Holds one shop's detail fields as text, plus two lists that are built from JSON text when their
 * setters run. setDetailImgList turns a JSON array or comma-separated text into image addresses
 * through parseStrings. setNotice turns a JSON array of objects into SellerNotice entries, each
 * filled by its inherited setDatas. Both list fields stay null until their setter is called, and
 * each setter replaces the whole list rather than adding to it.
 */
package com.melverel.ui.entity;

import com.renrelin.frame.models.BaseModel;
import com.renrelin.frame.utils.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家详情。state 是营业状态；is_collect_shop "1" 表示我已收藏；lat/lng 是商家位置。
 */
public class SellerModel extends BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String shopName;
	private String logoImgUrl;
	private String detailImgUrl;
	private String address;
	private String mobile;
	private String tel;
	private String desc;
	private String category_name;
	private String score;
	private String state;
	private String is_collect_shop;
	/** 可领优惠券的数量 */
	private String couponCount;
	private String lat;
	private String lng;

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getLogoImgUrl() {
		return logoImgUrl;
	}

	public void setLogoImgUrl(String logoImgUrl) {
		this.logoImgUrl = logoImgUrl;
	}

	public String getDetailImgUrl() {
		return detailImgUrl;
	}

	public void setDetailImgUrl(String detailImgUrl) {
		this.detailImgUrl = detailImgUrl;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getCategory_name() {
		return category_name;
	}

	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getIs_collect_shop() {
		return is_collect_shop;
	}

	public void setIs_collect_shop(String is_collect_shop) {
		this.is_collect_shop = is_collect_shop;
	}

	public String getCouponCount() {
		return couponCount;
	}

	public void setCouponCount(String couponCount) {
		this.couponCount = couponCount;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	/** 商家图片地址 */
	private ArrayList<String> detailImgList;
	private ArrayList<SellerNotice> notice;

	/**
	 * 商家图片地址；没有设置过时为 null
	 */
	public ArrayList<String> getDetailImgList() {
		return detailImgList;
	}

	/**
	 * 由 JSON 数组文字生成；逗号分隔的文字也可以。
	 */
	public void setDetailImgList(String detailImgList) {
		// Example: ["a.jpg","b.jpg"] as JSON text and "a.jpg, b.jpg" both give [a.jpg, b.jpg].
		// After this call the field is a list, never null, even for blank input.
		this.detailImgList = parseStrings(detailImgList);
	}

	/**
	 * 商家公告；没有设置过时为 null。
	 */
	public ArrayList<SellerNotice> getNotice() {
		return notice;
	}

	/**
	 * 由 JSON 数组文字生成列表，每一项用 SellerNotice.setDatas 填充。
	 * Text that is not a JSON array gives an empty list; an entry that is not an object is skipped.
	 */
	public void setNotice(String notice) {
		// The list is created before parsing. A parse failure therefore leaves an empty list and
		// drops any notices set earlier.
		this.notice = new ArrayList<SellerNotice>();
		try {
			JSONArray array = new JSONArray(notice);
			for (int i = 0; i < array.length(); i++) {
				// optJSONObject gives null for an entry that is not an object, such as a string or
				// number. Such entries are skipped without ending the loop.
				JSONObject obj = array.optJSONObject(i);
				if (obj != null) {
					SellerNotice model = new SellerNotice();
					model.setDatas(obj);
					this.notice.add(model);
				}
			}
		} catch (JSONException e) {
			// The error is only logged, so the caller gets an empty list instead of an exception.
			LogUtil.e("SellerModel", e.getMessage());
		}
	}

	/**
	 * JSON 数组文字（例如 ["a","b"]）变成文字列表；不是 JSON 数组时按逗号拆分，所以 "a,b" 也得 [a, b]。
	 * Null or empty text gives an empty list.
	 */
	private static ArrayList<String> parseStrings(String text) {
		ArrayList<String> list = new ArrayList<String>();
		// Blank text such as "  " also returns early, so the comma fallback never sees it.
		if (text == null || text.trim().equals("")) {
			return list;
		}
		try {
			JSONArray array = new JSONArray(text);
			for (int i = 0; i < array.length(); i++) {
				// Elements read from a JSON array are kept as written, without trimming, unlike
				// the comma fallback below.
				list.add(array.getString(i));
			}
		} catch (JSONException e) {
			// Reached for text that does not parse as a JSON array. Items are trimmed and blank
			// ones dropped, so "a,,b " gives [a, b].
			for (String item : text.split(",")) {
				if (!item.trim().equals("")) {
					list.add(item.trim());
				}
			}
		}
		return list;
	}
}
