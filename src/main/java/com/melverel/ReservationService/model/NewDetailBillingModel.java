/*
 * Holds one unpaid fee line and links it to the NewBillModel group it belongs to. The text fields
 * come from the server; checked and the group reference are client state. When the user ticks or
 * unticks the line, notifyclick stores the new state and then calls the group's mynotify. setModel
 * must have been called first, or the group is never told.
 */
package com.melverel.ReservationService.model;

import com.renrelin.frame.models.BaseModel;

import java.io.Serializable;

/**
 * 未缴账单里的一笔费用。按 charge_name 分组放进 NewBillModel；charge_name "管理费" 按 months 显示。
 * Amounts are number text. checked says whether the fee is chosen for payment; it starts chosen.
 */
public class NewDetailBillingModel extends BaseModel implements Serializable {
	/**
	 * Fixed so that a serialized fee line reads back after compatible changes to the fields.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String charge_name;
	private String months;
	private String start_time;
	private String end_time;
	/** 面积（m²） */
	private String line_c;
	private String unit_price;
	/** 滞纳金，"0" 表示没有 */
	private String delaying_fee;
	/**
	 * Total is number text as sent; nothing here sums or checks it.
	 */
	private String total_fee;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCharge_name() {
		return charge_name;
	}

	public void setCharge_name(String charge_name) {
		this.charge_name = charge_name;
	}

	public String getMonths() {
		return months;
	}

	public void setMonths(String months) {
		this.months = months;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getLine_c() {
		return line_c;
	}

	public void setLine_c(String line_c) {
		this.line_c = line_c;
	}

	public String getUnit_price() {
		return unit_price;
	}

	public void setUnit_price(String unit_price) {
		this.unit_price = unit_price;
	}

	public String getDelaying_fee() {
		return delaying_fee;
	}

	public void setDelaying_fee(String delaying_fee) {
		this.delaying_fee = delaying_fee;
	}

	public String getTotal_fee() {
		return total_fee;
	}

	public void setTotal_fee(String total_fee) {
		this.total_fee = total_fee;
	}

	/** 是否选中缴费 */
	private boolean checked = true;
	/** 所在的分组 */
	private NewBillModel model;

	public boolean isChecked() {
		return checked;
	}

	/**
	 * Changes the state without telling the group, so code in the group can set its lines without
	 * looping back into mynotify.
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * The group is held by plain reference. Serializing a line therefore also serializes its
	 * group.
	 */
	public void setModel(NewBillModel model) {
		this.model = model;
	}

	/**
	 * 点了这一笔的勾选框：记下选中状态，并让所在分组重新判断是否全选。
	 */
	public void notifyclick(boolean checked) {
		// The state is stored before the group is told, so the group sees this line's new value if
		// it checks its lines.
		this.checked = checked;
		// A line with no group only records its own state.
		if (model != null) {
			model.mynotify(checked);
		}
	}
}
