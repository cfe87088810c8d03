/*
 * Holds one coupon's fields as strings, with getters and setters used by the coupon list adapters.
 * setDatas passes the JSON object to the BaseModel population step, then stores the object's full
 * text through setOrigin_datas. That setter removes the remark text from the stored JSON. The JSON
 * is therefore handed to the detail screen without the remark, which travels separately. Overdeu
 * and state drive the personal-list background, and is_receives and remain_num drive the shop-list
 * background.
 */
package com.melverel.Seller.model;

import com.renrelin.frame.models.BaseModel;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * @Description: 我的优惠券model
 */
public class CouponModel extends BaseModel implements Serializable {
    private String id;
    private String coupon_money;
    private String coupon_rule;
    private String remark;
    private String delect;
    private String start_time;
    private String end_time;
    private String state;
    private String create_time;
    private String origin_datas;
    /**
     * Not read by any method shown here.
     */
    private String TAG = "CouponModel";

    private String overdeu;
    /**
     * Kept as an int, unlike the other fields, and not used by the adapters shown.
     */
    private int ischeck;
    private String amount;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
    private String remain_num;

    public String getRemain_num() {
        return remain_num;
    }

    public void setRemain_num(String remain_num) {
        this.remain_num = remain_num;
    }
    public String getOrigin_datas() {
        return origin_datas;
    }

    public void setOrigin_datas(String origin_datas) {
        // Every literal occurrence of the current remark is removed, so the result depends on
        // remark having been set before this call. For example, JSON text
        // {"remark":"abc","id":"1"} with remark "abc" is stored as {"remark":"","id":"1"}. With
        // remark null the text is stored unchanged.
        this.origin_datas = remark == null ? origin_datas : origin_datas.replace(remark, "");
    }


    /*优惠券是否过期*/
    public String getOverdeu() {
        return overdeu;
    }

    public void setOverdeu(String overdeu) {
        this.overdeu = overdeu;
    }

    public int getIscheck() {
        return ischeck;
    }

    public void setIscheck(int ischeck) {
        this.ischeck = ischeck;
    }


    public String getDelect() {
        return delect;
    }

    public void setDelect(String delect) {
        this.delect = delect;
    }

    private String shop_id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCoupon_money() {
        return coupon_money;
    }

    public void setCoupon_money(String coupon_money) {
        this.coupon_money = coupon_money;
    }

    public String getCoupon_rule() {
        return coupon_rule;
    }

    public void setCoupon_rule(String coupon_rule) {
        this.coupon_rule = coupon_rule;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;

    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

  private String coupon_name;
    private String shop_name;

    public String getCoupon_name() {
        return coupon_name;
    }

    public void setCoupon_name(String coupon_name) {
        this.coupon_name = coupon_name;
    }

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    @Override
    public void setDatas(JSONObject jsonObj) {
        // The base population runs first, so any remark it sets is already in place when the raw
        // JSON text is stripped of it.
        super.setDatas(jsonObj);
        setOrigin_datas(jsonObj.toString());
    }

    /**
     * The value "1" selects the named-coupon layout in both adapters, and any other value selects
     * the amount layout.
     */
    private String model;

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }
    /**
     * Parsed as an integer by the shop list adapter, where 1 marks the coupon as already received.
     */
    private String is_receives;
    public String getIs_receives() {
        return is_receives;
    }

    public void setIs_receives(String is_receives) {
        this.is_receives = is_receives;
    }


    public String getShop_id() {
        return shop_id;
    }

    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }
}
