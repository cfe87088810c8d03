/*
 * Holds one order's details as strings plus a goods_list built from JSON text. setGoods_list
 * creates a fresh list on every call and fills it with one GoodInfoModel per object in the array.
 * Any JSONException's message is logged through LogUtil. The getter returns that same list, not a
 * copy, so changes by callers show in the order.
 */
package com.melverel.order;

import com.renrelin.frame.models.BaseModel;
import com.renrelin.frame.utils.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情。status 是从 1 开始的订单状态编号，goods_list 是订单里的商品。
 */
public class OrderModel extends BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String order_sn;
	private String order_time;
	private String shop_name;
	/**
	 * Kept as text; compare it with equals against the numbered states.
	 */
	private String status;
	private String receiver;
	private String receiver_address;
	/** 运费 */
	private String delivery_fee;
	/** 实付金额 */
	private String bank_pay;

	public String getOrder_sn() {
		return order_sn;
	}

	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}

	public String getOrder_time() {
		return order_time;
	}

	public void setOrder_time(String order_time) {
		this.order_time = order_time;
	}

	public String getShop_name() {
		return shop_name;
	}

	public void setShop_name(String shop_name) {
		this.shop_name = shop_name;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getReceiver() {
		return receiver;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public String getReceiver_address() {
		return receiver_address;
	}

	public void setReceiver_address(String receiver_address) {
		this.receiver_address = receiver_address;
	}

	public String getDelivery_fee() {
		return delivery_fee;
	}

	public void setDelivery_fee(String delivery_fee) {
		this.delivery_fee = delivery_fee;
	}

	public String getBank_pay() {
		return bank_pay;
	}

	public void setBank_pay(String bank_pay) {
		this.bank_pay = bank_pay;
	}

	/**
	 * Null until setGoods_list runs, and never null after that.
	 */
	private ArrayList<GoodInfoModel> goods_list;

	/**
	 * 订单里的商品；没有设置过时为 null。
	 */
	public ArrayList<GoodInfoModel> getGoods_list() {
		return goods_list;
	}

	/**
	 * 由 JSON 数组文字生成列表，每一项用 GoodInfoModel.setDatas 填充。
	 * Text that is not a JSON array gives an empty list; an entry that is not an object is skipped.
	 */
	public void setGoods_list(String goods_list) {
		// Created before parsing, so failing text leaves an empty list rather than the previous
		// one.
		this.goods_list = new ArrayList<GoodInfoModel>();
		try {
			JSONArray array = new JSONArray(goods_list);
			for (int i = 0; i < array.length(); i++) {
				// For "[{...}, 5, {...}]" the 5 gives null here and is skipped, leaving two items.
				JSONObject obj = array.optJSONObject(i);
				if (obj != null) {
					GoodInfoModel model = new GoodInfoModel();
					model.setDatas(obj);
					this.goods_list.add(model);
				}
			}
		} catch (JSONException e) {
			LogUtil.e("OrderModel", e.getMessage());
		}
	}
}
