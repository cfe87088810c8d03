/*
 * Holds one seller's shop details, its cart lines in childlistview, delivery options, best goods
 * and a checked flag linked to the lines through Observer. changeChecked flips the flag and
 * notifies observers with the new Boolean. update, called when an observed object notifies, sets
 * the flag to true only if every cart line is checked. Both delivery setters store their list and
 * copy the first entry's fee and id into totalDisFreight and distributionMode. setBestGoods parses
 * a JSON array string into BestGoodsModel entries.
 */
package com.melverel.ui.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 商家
 */
public class Seller extends Observable implements Serializable,Observer {
	private static long serialVersionUID = 1L;
	private String shop_id;
	private String shopName;
	private String contact;
	private String mobile;
	private String address;
	private String desc;
	private String brief;
	private String logoImgUrl;
	private String sign_type;
	private String total;
	private String tel;
	private String name;
	private String score;
	private String is_collect_shop;
	private String lat;//纬度
	private String lng;//经度
	private String paymentType;
	private String distributionMode;
	/**商品购买总数**/
	private double shoppurchasenumber;
	/**商品总金额**/
	private double shoppurchasemoney;
	/**商家状态**/
	private String shopState;
	
	public double getShoppurchasemoney() {
		return shoppurchasemoney;
	}

	public void setShoppurchasemoney(double shoppurchasemoney) {
		this.shoppurchasemoney = shoppurchasemoney;
	}

	public double getShoppurchasenumber() {
		return shoppurchasenumber;
	}

	public void setShoppurchasenumber(double shoppurchasenumber) {
		this.shoppurchasenumber = shoppurchasenumber;
	}

	public String getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}

	public String getDistributionMode() {
		return distributionMode;
	}

	public void setDistributionMode(String distributionMode) {
		this.distributionMode = distributionMode;
	}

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

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getBrief() {
		return brief;
	}

	public void setBrief(String brief) {
		this.brief = brief;
	}

	public String getLogoImgUrl() {
		return logoImgUrl;
	}

	public void setLogoImgUrl(String logoImgUrl) {
		this.logoImgUrl = logoImgUrl;
	}

	public String getSign_type() {
		return sign_type;
	}

	public void setSign_type(String sign_type) {
		this.sign_type = sign_type;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public ArrayList<ShopCart> getChildlistview() {
		return childlistview;
	}

	public void setChildlistview(ArrayList<ShopCart> childlistview) {
		this.childlistview = childlistview;
	}

	/**
	 * Starts as an empty list, so update on a seller with no cart lines leaves isChecked true.
	 */
	private ArrayList<ShopCart> childlistview = new ArrayList<ShopCart>();
	private boolean isChecked;
	
	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	
	/**
	 * setChanged is needed because Observable.notifyObservers does nothing unless the changed flag
	 * is set. The new value goes out as a Boolean, which ShopCart.update copies into any cart
	 * registered as an observer.
	 */
	public void changeChecked() {
		this.isChecked = ! this.isChecked;
		this.setChanged();
		this.notifyObservers(this.isChecked);
	}

	private String detailImgUrl;
	private String desc_html;

	private ArrayList<DistributionMode> deliveryInfo;

	/**
	 * 配送方式
	 */
	private ArrayList<DistributionMode> sellerdeliveryInfo;
	
	public ArrayList<DistributionMode> getSellerdeliveryInfo() {
		return sellerdeliveryInfo;
	}

	/**
	 * Example: a first entry with fee "5.00" and id "2" gives totalDisFreight 5.0 and
	 * distributionMode "2". A null or empty list leaves both fields as they were. A null or
	 * non-numeric fee makes Double.parseDouble throw out of this setter after the list has been
	 * stored. setDeliveryInfo writes the same two fields, so whichever setter is called later
	 * wins.
	 */
	public void setSellerdeliveryInfo(ArrayList<DistributionMode> deliveryInfo) {
		this.sellerdeliveryInfo = deliveryInfo;
		if(sellerdeliveryInfo!=null&&sellerdeliveryInfo.size()>0){
			this.totalDisFreight = Double.parseDouble(sellerdeliveryInfo.get(0).getDelivery_fee());
			this.distributionMode = sellerdeliveryInfo.get(0).getId();
		}
	}
	
	
	
	public String getShopState() {
		return shopState;
	}

	public void setShopState(String shopState) {
		this.shopState = shopState;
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public static void setSerialversionuid(long serialversionuid) {
		serialVersionUID = serialversionuid;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getDesc_html() {
		return desc_html;
	}

	public void setDesc_html(String desc_html) {
		this.desc_html = desc_html;
	}

	public String getDetailImgUrl() {
		return detailImgUrl;
	}

	public void setDetailImgUrl(String detailImgUrl) {
		this.detailImgUrl = detailImgUrl;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getIs_collect_shop() {
		return is_collect_shop;
	}

	public void setIs_collect_shop(String is_collect_shop) {
		this.is_collect_shop = is_collect_shop;
	}

	public ArrayList<DistributionMode> getDeliveryInfo() {
		return deliveryInfo;
	}
	private double totalDisFreight;
	public double getTotalDisFreight() {
		return totalDisFreight;
	}

	public void setTotalDisFreight(double totalDisFreight) {
		this.totalDisFreight = totalDisFreight;
	}

	/**
	 * Follows the same rule as setSellerdeliveryInfo but keeps the list in deliveryInfo. Each
	 * setter overwrites totalDisFreight and distributionMode from its own first entry.
	 */
	public void setDeliveryInfo(ArrayList<DistributionMode> deliveryInfo) {
		this.deliveryInfo = deliveryInfo;
		if(deliveryInfo!=null&&deliveryInfo.size()>0){
			this.totalDisFreight = Double.parseDouble(deliveryInfo.get(0).getDelivery_fee());
			this.distributionMode = deliveryInfo.get(0).getId();
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// Ignores both arguments and rescans every cart, so with three carts and one of them
		// unchecked the result is false. It assigns the field directly instead of calling
		// changeChecked, so no notification goes back to the carts.
		boolean isAll = true;
		for(ShopCart cart:childlistview) {
			if(!cart.isChecked()) {
				isAll = false;
			}
		}
		this.isChecked = isAll;
	}

    private ArrayList<BestGoodsModel> bestGoods;

    public ArrayList<BestGoodsModel> getBestGoods() {
        return bestGoods;
    }

    /**
     * Always starts a new list, so earlier items are dropped, and the literal "[]" skips parsing.
     * A JSONException is swallowed, which keeps the entries read before the bad element. A null
     * argument throws at equals.
     */
    public void setBestGoods(String goods){
        bestGoods = new ArrayList<>();
        if(!goods.equals("[]")){
            try {
                JSONArray array = new JSONArray(goods);
                for (int i=0;i<array.length();i++){
                    BestGoodsModel model = new BestGoodsModel();
                    model.setDatas(array.getJSONObject(i));
                    bestGoods.add(model);
                }
            } catch (JSONException e) {
            }
        }
    }
}
