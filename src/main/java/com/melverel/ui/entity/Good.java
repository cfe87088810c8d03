/*
 * Holds one goods item with its shop details, several prices, sale and group-buy time windows, a
 * collection flag and a list of delivery options. Every scalar is a string with a plain getter and
 * setter. setDeliveryInfo is the only method with logic, turning JSON array text into
 * DistributionMode objects. customer_price starts as "46" rather than null, and deliveryInfo stays
 * null until its setter runs.
 */
package com.melverel.ui.entity;

import com.renrelin.frame.models.BaseModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class Good extends BaseModel {
	public String getShop_goods_category_descs() {
		return shop_goods_category_descs;
	}

	public void setShop_goods_category_descs(String shop_goods_category_descs) {
		this.shop_goods_category_descs = shop_goods_category_descs;
	}

	/**
	 * Category text is stored as given, with no link checked against category_id.
	 */
	private String shop_goods_category_descs;
	private String id;
	private String shopName;
	private String name;
	private String shop_id;

	public String getShopAddr() {
		return shopAddr;
	}

	public void setShopAddr(String shopAddr) {
		this.shopAddr = shopAddr;
	}

	private String shopAddr;
	/**
	 * getCustomer_price returns this default until setCustomer_price is called. Setting null
	 * replaces it with null.
	 */
	private String customer_price = "46";

	public String getShop_id() {
		return shop_id;
	}

	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	/**
	 * The shop, market and cheap prices sit beside customer_price as separate texts. Nothing here
	 * relates them, so a caller choosing which one to show must compare or parse them itself.
	 */
	private String shop_price;

	private String market_price;
	private String cheap_price;
	private String goodImgUrl;
	private String total;
	private String score;
	private String category_id;
	private String brief;
	private String description_html;
	private String description;
	/**
	 * is_cheap and the cheap start and end times are independent fields. Nothing here checks
	 * whether the current time falls inside that window.
	 */
	private String is_cheap;
	private String sales;
	/**
	 * The shop contact, logo and state are copied per item, so two goods from one shop can hold
	 * different values.
	 */
	private String shopTel;
	private String shop_logo;
	private String start_cheap_time;

	public String getStart_cheap_time() {
		return start_cheap_time;
	}

	public void setStart_cheap_time(String start_cheap_time) {
		this.start_cheap_time = start_cheap_time;
	}

	public String getEnd_cheap_time() {
		return end_cheap_time;
	}

	public void setEnd_cheap_time(String end_cheap_time) {
		this.end_cheap_time = end_cheap_time;
	}

	private String end_cheap_time;
	/**
	 * This is a text flag; the class leaves its meaning to callers.
	 */
	private String is_collect_good;

	public String getIs_collect_good() {
		return is_collect_good;
	}

	public void setIs_collect_good(String is_collect_good) {
		this.is_collect_good = is_collect_good;
	}

	/**
	 * The group-buy price, times and description are set individually, with no check that begin
	 * comes before end.
	 */
	private String group_buying_price;
	private String group_buying_begin_time;
	private String group_buying_end_time;
	private String group_buying_desc;
	private String shopState;
	/**
	 * Null until setDeliveryInfo runs, so callers must handle null before iterating.
	 */
	private ArrayList<DistributionMode> deliveryInfo;

	public String getGroup_buying_price() {
		return group_buying_price;
	}

	public void setGroup_buying_price(String group_buying_price) {
		this.group_buying_price = group_buying_price;
	}

	public String getGroup_buying_begin_time() {
		return group_buying_begin_time;
	}

	public void setGroup_buying_begin_time(String group_buying_begin_time) {
		this.group_buying_begin_time = group_buying_begin_time;
	}

	public String getGroup_buying_end_time() {
		return group_buying_end_time;
	}

	public void setGroup_buying_end_time(String group_buying_end_time) {
		this.group_buying_end_time = group_buying_end_time;
	}

	public String getGroup_buying_desc() {
		return group_buying_desc;
	}

	public void setGroup_buying_desc(String group_buying_desc) {
		this.group_buying_desc = group_buying_desc;
	}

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

	public String getShop_price() {
		return shop_price;
	}

	public void setShop_price(String shop_price) {
		this.shop_price = shop_price;
	}

	public String getMarket_price() {
		return market_price;
	}

	public void setMarket_price(String market_price) {
		this.market_price = market_price;
	}

	public String getCheap_price() {
		return cheap_price;
	}

	public void setCheap_price(String cheap_price) {
		this.cheap_price = cheap_price;
	}

	public String getGoodImgUrl() {
		return goodImgUrl;
	}

	public void setGoodImgUrl(String goodImgUrl) {
		this.goodImgUrl = goodImgUrl;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public String getCustomer_price() {
		return customer_price;
	}

	public void setCustomer_price(String customer_price) {
		this.customer_price = customer_price;
	}

	public ArrayList<DistributionMode> getDeliveryInfo() {
		return deliveryInfo;
	}

	/**
	 * Always replaces the list with a new one before parsing, so a second call discards earlier
	 * options. A null argument throws NullPointerException at equals, after the list has been
	 * reset.
	 */
	public void setDeliveryInfo(String deliverys) {
		this.deliveryInfo = new ArrayList<DistributionMode>();
		// The literal "[]" skips parsing and gives the same empty list that parsing it would.
		if (!deliverys.equals("[]")) {
			try {
				JSONArray array = new JSONArray(deliverys);
				for (int i = 0; i < array.length(); i++) {
					DistributionMode model = new DistributionMode();
					// getJSONObject throws on a non-object entry, and the catch below logs it
					// and stops, so only the options before it are kept. For example,
					// [{"id":"1"},5] yields one option.
					model.setDatas(array.getJSONObject(i));
					this.deliveryInfo.add(model);
				}
			} catch (JSONException e) {
				// On a parse failure the stack trace is printed and the method returns normally.
				// Invalid text such as "x" leaves an empty list.
				e.printStackTrace();
			}
		}
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getCategory_id() {
		return category_id;
	}

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getDescription_html() {
		return description_html;
	}

	public void setDescription_html(String description_html) {
		this.description_html = description_html;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIs_cheap() {
		return is_cheap;
	}

	public void setIs_cheap(String is_cheap) {
		this.is_cheap = is_cheap;
	}

	public String getSales() {
		return sales;
	}

	public void setSales(String sales) {
		this.sales = sales;
	}

	public String getShopTel() {
		return shopTel;
	}

	public void setShopTel(String shopTel) {
		this.shopTel = shopTel;
	}

	public String getShop_logo() {
		return shop_logo;
	}

	public void setShop_logo(String shop_logo) {
		this.shop_logo = shop_logo;
	}

	public String getShopState() {
		return shopState;
	}

	public void setShopState(String shopState) {
		this.shopState = shopState;
	}

}
