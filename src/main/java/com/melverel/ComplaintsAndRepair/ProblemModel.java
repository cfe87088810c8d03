/*
 * Holds one handling step of a complaint or repair as plain string fields with matching getters
 * and setters; no accessor checks or converts its value.
 */
package com.melverel.ComplaintsAndRepair;

import com.renrelin.frame.models.BaseModel;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class's structure, and any change
 * to its fields or methods makes earlier serialized copies unreadable.
 */
public class ProblemModel extends BaseModel implements Serializable {
	/**
	 * An ordinary instance field with a setter, so unlike a constant it can differ per object and
	 * is serialized along with the other fields.
	 */
	private String TAG = "ProblemModel";
	private String complain_repairs_handling_id;
	private String complain_repairs_handling_result;
	private String complain_repairs_handling_create_time;
	private String complain_repairs_handling_operator;
	private String complain_repairs_handling_state;
	private String is_consent;
	private String commnet;
	private String update_time;


    public String getTAG() {
        return TAG;
    }

    public void setTAG(String TAG) {
        this.TAG = TAG;
    }

    public String getComplain_repairs_handling_id() {
		return complain_repairs_handling_id;
	}

	public void setComplain_repairs_handling_id(
			String complain_repairs_handling_id) {
		this.complain_repairs_handling_id = complain_repairs_handling_id;
	}

	public String getComplain_repairs_handling_result() {
		return complain_repairs_handling_result;
	}

	public void setComplain_repairs_handling_result(
			String complain_repairs_handling_result) {
		this.complain_repairs_handling_result = complain_repairs_handling_result;
	}

	public String getComplain_repairs_handling_create_time() {
		return complain_repairs_handling_create_time;
	}

	public void setComplain_repairs_handling_create_time(
			String complain_repairs_handling_create_time) {
		this.complain_repairs_handling_create_time = complain_repairs_handling_create_time;
	}

	public String getComplain_repairs_handling_operator() {
		return complain_repairs_handling_operator;
	}

	public void setComplain_repairs_handling_operator(
			String complain_repairs_handling_operator) {
		this.complain_repairs_handling_operator = complain_repairs_handling_operator;
	}

	public String getComplain_repairs_handling_state() {
		return complain_repairs_handling_state;
	}

	public void setComplain_repairs_handling_state(
			String complain_repairs_handling_state) {
		this.complain_repairs_handling_state = complain_repairs_handling_state;
	}

	/**
	 * Kept as text; the class puts no limit on which values it holds.
	 */
	public String getIs_consent() {
		return is_consent;
	}

	public void setIs_consent(String is_consent) {
		this.is_consent = is_consent;
	}

	/**
	 * The accessor names follow the field's spelling commnet, so a rename has to change the field,
	 * getter and setter together.
	 */
	public String getCommnet() {
		return commnet;
	}

	public void setCommnet(String commnet) {
		this.commnet = commnet;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

}
