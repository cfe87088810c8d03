package com.melverel.ReservationService.model;

import com.renrelin.frame.models.BaseModel;

import java.io.Serializable;

/**
 * 缴物业费（ParkActivity）时可用的一张物业优惠券。is_lock "1" 表示可以使用，其他值表示已被别的待支付订单锁定；
 * id 为 null 的是列表自己加的"不使用优惠券"项。
 * discount is the amount taken off (yuan, number text); rule is the total it needs (满 rule 减 discount).
 */
public class ParkModel extends BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String discount;
	private String rule;
	private String is_lock;

	public ParkModel() {

	}

	/**
	 * 只有名字的项，例如 "不使用优惠券"（id 为 null，优惠 0 元，可以选）
	 */
	public ParkModel(String name) {
		this.name = name;
		this.discount = "0";
		this.is_lock = "1";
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

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getRule() {
		return rule;
	}

	public void setRule(String rule) {
		this.rule = rule;
	}

	public String getIs_lock() {
		return is_lock;
	}

	public void setIs_lock(String is_lock) {
		this.is_lock = is_lock;
	}
}
