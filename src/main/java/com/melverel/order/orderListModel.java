/*
 * Holds one order from the order list as string fields with plain getters and setters, plus a list
 * of goods built from JSON text. setGoods_info takes the raw JSON array text and turns each object
 * entry into a GoodInfoModel through its setDatas method. getGoods_info then returns that list.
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
 * 我的订单列表里的一个订单。status 是订单状态编号，statusName 是其文字；goods_info 是订单里的商品。
 */
public class orderListModel extends BaseModel implements Serializable {
	/**
	 * A fixed serialVersionUID keeps instances that were serialized earlier readable after
	 * compatible field changes, since Java would otherwise derive the id from the class shape.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String shop_id;
	private String shop_name;
	/**
	 * All values are kept as the text received, including the count and the amounts, so no number
	 * format is checked here.
	 */
	private String status;
	private String statusName;
	private String create_time;
	/** 商品总件数 */
	private String goods_all_count;
	/** 实付金额 */
	private String bank_pay;
	/** 运费 */
	private String delivery_fee;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getShop_id() {
		return shop_id;
	}

	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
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

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public String getGoods_all_count() {
		return goods_all_count;
	}

	public void setGoods_all_count(String goods_all_count) {
		this.goods_all_count = goods_all_count;
	}

	public String getBank_pay() {
		return bank_pay;
	}

	public void setBank_pay(String bank_pay) {
		this.bank_pay = bank_pay;
	}

	public String getDelivery_fee() {
		return delivery_fee;
	}

	public void setDelivery_fee(String delivery_fee) {
		this.delivery_fee = delivery_fee;
	}

	/**
	 * Set only by setGoods_info, which takes JSON text while this getter returns parsed models, so
	 * the two are not a symmetric property pair.
	 */
	private ArrayList<GoodInfoModel> goods_info;

	/**
	 * 订单里的商品；没有设置过时为 null。
	 */
	public ArrayList<GoodInfoModel> getGoods_info() {
		return goods_info;
	}

	/**
	 * 由 JSON 数组文字生成列表，每一项用 GoodInfoModel.setDatas 填充。
	 * Text that is not a JSON array gives an empty list; an entry that is not an object is skipped.
	 */
	public void setGoods_info(String goods_info) {
		// The old list is replaced before parsing. If the text fails to parse, the getter returns
		// a new empty list rather than the earlier goods.
		this.goods_info = new ArrayList<GoodInfoModel>();
		try {
			JSONArray array = new JSONArray(goods_info);
			for (int i = 0; i < array.length(); i++) {
				// optJSONObject returns null for non-object entries. For example, [{"a":1}, 5,
				// {"b":2}] yields two models, in their original order.
				JSONObject obj = array.optJSONObject(i);
				if (obj != null) {
					GoodInfoModel model = new GoodInfoModel();
					model.setDatas(obj);
					this.goods_info.add(model);
				}
			}
		} catch (JSONException e) {
			LogUtil.e("orderListModel", e.getMessage());
		}
	}
}
