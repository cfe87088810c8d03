/*
 * Represents one cart line: item ids, name, quantity, stock, prices, delivery options and a
 * checked flag, mostly kept as strings. setDatas hands a JSON object to initData, which for each
 * key calls the public one-String setter named "set" plus the key with its first letter
 * uppercased. changeChecked flips the flag and notifies observers with no data. update takes a
 * Boolean pushed by an observed object, so a parent Seller and its lines can keep their flags in
 * step when registered with each other. clone returns a field-by-field copy.
 */
package com.melverel.ui.entity;

import com.renrelin.frame.utils.LogUtil;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * 购物车商品实体类
 */
public class ShopCart extends Observable implements Serializable,Observer,java.lang.Cloneable {

	private static final long serialVersionUID = 1L;
	// 列表中商品id
	private String id;
	// 商品id
	private String good_id;
	// 商品名
	private String good_name;
	// 商品数量
	private String number;
	// 商品可购买数量
	private String stock;
	// 商品小区id
	private String community_id;
	// 商品小卖部id
	private String shop_id;
	// 用户id
	private String customer_id;
	// 创建时间
	private String create_time;
	// 商品价格
	private String good_price;
	// 商品图片
	private String goodImgUrl;
	// 是否选中
	private boolean isChecked;
	// 积分
    private String integral;
    // 积分价格
    private String integral_price;
    /**
     * 团购产品id
     */
    private String group_buy_goods_id;
    /**
     * 团购价
     */
    private String group_buy_price;
    //一条购物车信息的总钱
 	private double itemSumMoney;
 	/**
 	 * 配送方式
 	 */
 	private ArrayList<DistributionMode> deliveryInfo;
 	/**
	 * 总配送费用
	 */
	private double totalDisFreight;
	/**
	 * 配送方式
	 */
	private String distributionMode;
 	private ArrayList<DistributionMode> sellerdeliveryInfo;
 	
 	public ArrayList<DistributionMode> getDeliveryInfo() {
		return deliveryInfo;
	}

	/**
	 * Works like Seller's delivery setters: a non-empty list copies its first entry's fee, parsed
	 * with Double.parseDouble, and its id into totalDisFreight and distributionMode.
	 * setSellerdeliveryInfo writes the same two fields.
	 */
	public void setDeliveryInfo(ArrayList<DistributionMode> deliveryInfo) {
		this.deliveryInfo = deliveryInfo;
		if(deliveryInfo!=null&&deliveryInfo.size()>0){
			this.totalDisFreight = Double.parseDouble(deliveryInfo.get(0).getDelivery_fee());
			this.distributionMode = deliveryInfo.get(0).getId();
		}
	}

    public String getGoodImgUrl() {
		return goodImgUrl;
	}

	public void setGoodImgUrl(String goodImgUrl) {
		this.goodImgUrl = goodImgUrl;
	}
	
	public String getGood_name() {
		return good_name;
	}

	public void setGood_name(String good_name) {
		this.good_name = good_name;
	}
	
	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getGood_id() {
		return good_id;
	}

	public void setGood_id(String good_id) {
		this.good_id = good_id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGood_price() {
		return good_price;
	}

	public void setGood_price(String good_price) {
		this.good_price = good_price;
	}

	public String getCommunity_id() {
		return community_id;
	}

	public void setCommunity_id(String community_id) {
		this.community_id = community_id;
	}

	public String getShop_id() {
		return shop_id;
	}

	public void setShop_id(String shop_id) {
		this.shop_id = shop_id;
	}

	public String getCustomer_id() {
		return customer_id;
	}

	public void setCustomer_id(String customer_id) {
		this.customer_id = customer_id;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

    public String getIntegral() {
        return integral;
    }

    public void setIntegral(String integral) {
        this.integral = integral;
    }

    public String getIntegral_price() {
        return integral_price;
    }

    public void setIntegral_price(String integral_price) {
        this.integral_price = integral_price;
    }

    public double getItemSumMoney() {
		return itemSumMoney;
	}

	public void setItemSumMoney(double itemSumMoney) {
		this.itemSumMoney = itemSumMoney;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	
	/**
	 * notifyObservers() sends null data. An observing Seller then recomputes from all its lines,
	 * while ShopCart observers ignore the null in update.
	 */
	public void changeChecked() {
		this.isChecked = ! this.isChecked;
		this.setChanged();
		this.notifyObservers();
	}

	public String getGroup_buy_goods_id() {
		return group_buy_goods_id;
	}

	public void setGroup_buy_goods_id(String group_buy_goods_id) {
		this.group_buy_goods_id = group_buy_goods_id;
	}

	@Override
	public void update(Observable observable, Object data) {
		// Only Boolean data changes the flag, as sent by Seller.changeChecked. The null sent by
		// ShopCart.changeChecked is ignored.
		if (data instanceof Boolean){
			this.isChecked = (Boolean)data;
		}
	}

    /**
     * 同步数据
     */
    public void setDatas(JSONObject jsonObj) {
            initData(jsonObj);
    }

	public String getGroup_buy_price() {
		return group_buy_price;
	}

	public void setGroup_buy_price(String group_buy_price) {
		this.group_buy_price = group_buy_price;
	}

	/**
	 * Example: {"good_name":"Tea","number":3} calls setGood_name("Tea") and setNumber("3"),
	 * because every value goes through String.valueOf, and a JSON null arrives as the text "null".
	 * Only public setters taking a single String are found, so a key such as deliveryInfo, whose
	 * setter takes a list, is logged as missing and skipped.
	 */
	private void initData(JSONObject jsonObj) {
        Class<?> model = this.getClass();
        Iterator<String> keyIterator = jsonObj.keys();
        while (keyIterator.hasNext()) {
            String key = keyIterator.next();
            // An empty key would make substring(0, 1) throw, so blank keys are logged and skipped.
            if (key == null || key.trim().equals("")) {
                LogUtil.d(model.getName(), "不合法对象:" + key);
                continue;
            }
            String setMethodName = "set"+key.substring(0, 1).toUpperCase()
                    +key.substring(1);
            try {
                // Failures are caught per key, so one bad field is logged and the remaining keys
                // are still applied.
                Method setMethod = model.getMethod(setMethodName, String.class);
                setMethod.invoke(this, String.valueOf(jsonObj.get(key)));
            } catch (Exception e) {
                String TAG = this.getClass().getName();
                if (e instanceof NoSuchMethodException) {
                    LogUtil.d(TAG, "没发现对象:" + key);
                } else
                    LogUtil.d(TAG, e.getMessage());
            }
        }
    }

    /**
     * Object.clone copies fields one by one, so the copy shares list objects such as deliveryInfo
     * and sellerdeliveryInfo with the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

	public String getStock() {
		return stock;
	}

	public void setStock(String stock) {
		this.stock = stock;
	}

	public ArrayList<DistributionMode> getSellerdeliveryInfo() {
		return sellerdeliveryInfo;
	}

	public void setSellerdeliveryInfo(ArrayList<DistributionMode> deliveryInfo) {
		this.sellerdeliveryInfo = deliveryInfo;
		if(sellerdeliveryInfo!=null&&sellerdeliveryInfo.size()>0){
			this.totalDisFreight = Double.parseDouble(sellerdeliveryInfo.get(0).getDelivery_fee());
			this.distributionMode = sellerdeliveryInfo.get(0).getId();
		}
	}

	public double getTotalDisFreight() {
		return totalDisFreight;
	}

	public void setTotalDisFreight(double totalDisFreight) {
		this.totalDisFreight = totalDisFreight;
	}

	public String getDistributionMode() {
		return distributionMode;
	}

	public void setDistributionMode(String distributionMode) {
		this.distributionMode = distributionMode;
	}
}
