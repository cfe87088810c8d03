/*
 * Holds one ordered item as twelve string fields with plain getters and setters. The fields cover
 * two naming sets, so an item filled from one source leaves the other set null.
 */
package com.melverel.order;

import com.renrelin.frame.models.BaseModel;

import java.io.Serializable;

/**
 * 订单里的一件商品。
 * The order list gives goods_id, goods_name, goods_image, price, count, score, return_state and
 * is_return_state; the order detail gives good_name, goods_img, amount and goods_num.
 */
public class GoodInfoModel extends BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String goods_id;
	/**
	 * goods_name and good_name, and goods_image and goods_img, differ only slightly in name; read
	 * the one the source fills.
	 */
	private String goods_name;
	private String goods_image;
	/**
	 * Prices and amounts are text; parse them before any arithmetic, and expect null when the
	 * source does not give them.
	 */
	private String price;
	private String count;
	/** 评分（0-5），未评价时为 null */
	private String score;
	/** 退换货状态编号 */
	private String return_state;
	/**
	 * Kept apart from return_state; both are plain text and nothing here relates them.
	 */
	private String is_return_state;
	private String good_name;
	private String goods_img;
	private String amount;
	private String goods_num;

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getGoods_image() {
		return goods_image;
	}

	public void setGoods_image(String goods_image) {
		this.goods_image = goods_image;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getReturn_state() {
		return return_state;
	}

	public void setReturn_state(String return_state) {
		this.return_state = return_state;
	}

	public String getIs_return_state() {
		return is_return_state;
	}

	public void setIs_return_state(String is_return_state) {
		this.is_return_state = is_return_state;
	}

	public String getGood_name() {
		return good_name;
	}

	public void setGood_name(String good_name) {
		this.good_name = good_name;
	}

	public String getGoods_img() {
		return goods_img;
	}

	public void setGoods_img(String goods_img) {
		this.goods_img = goods_img;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getGoods_num() {
		return goods_num;
	}

	public void setGoods_num(String goods_num) {
		this.goods_num = goods_num;
	}
}
