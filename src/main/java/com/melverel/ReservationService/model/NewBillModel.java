/*
 * Holds one bill group: a payment type name, a running total and a detail list created on first
 * use. It also holds a checked flag that starts true. Callers fill a group with addDetail and
 * addPrice. mynotify recomputes the group's checked flag from its details.
 */
package com.melverel.ReservationService.model;

import com.renrelin.frame.utils.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewBillModel implements Serializable{

    /**
     * 账单根对象
     */
    
    private boolean checked = true;
    
    /**
     * 账单类型名称
     */
    private String payment_name;
    
    /**
     * 账单类型总价
     */
    private double payment_allprice;
    
    /**
     * 账单列表详情
     */
    private List<NewDetailBillingModel> detail;
    
    public NewBillModel() {
        
    }

    public NewBillModel(String payment_name) {
        this.payment_name = payment_name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getPayment_name() {
        return payment_name;
    }


    public void setPayment_name(String payment_name) {
        this.payment_name = payment_name;
    }


    public double getPayment_allprice() {
        return payment_allprice;
    }


    public void setPayment_allprice(double payment_allprice) {
        this.payment_allprice = payment_allprice;
    }


    public List<NewDetailBillingModel> getDetail() {
        return detail;
    }
    
    /**
     * Creates the list on first use, so getDetail returns null until a detail is added or
     * setDetail is called.
     */
    public void addDetail(NewDetailBillingModel detailmodel){
    	if(this.detail == null)
    		this.detail = new ArrayList<NewDetailBillingModel>();
    	this.detail.add(detailmodel);
    }

    public void setDetail(List<NewDetailBillingModel> detail) {
        this.detail = detail;
    }

    /**
     * The amount is added to the running total through StringUtil.add.
     */
    public void addPrice(double price){
    	this.payment_allprice = StringUtil.add(this.payment_allprice, price);
    }
    
    /**
     * With no detail list nothing changes. Passing false unchecks the group. Passing true keeps it
     * checked only if every detail is checked, e.g. details checked and unchecked give false.
     */
    public void mynotify(boolean childrenischecked){
    	if(detail != null){
    		if(childrenischecked){
				for(int i=0;i<detail.size();i++){
					if(!detail.get(i).isChecked()){
						childrenischecked = false;
						break;
					}
				}
			}
    		
    		this.checked = childrenischecked;
    	}
    }
    
	@Override
	public NewBillModel clone() {
		NewBillModel itemNewBillModel = new NewBillModel();
		itemNewBillModel.setPayment_name(this.payment_name);
		return itemNewBillModel;
	}
	
    
}
