/*
 * Plain Serializable holder for one handling record of a repair: its id, result, creation time,
 * operator, state, consent flag, comment and update time. Every field is a String with a matching
 * getter and setter, and it has no logic of its own.
 */
package com.melverel.ComplaintsAndRepair;

import com.renrelin.frame.models.BaseModel;

import java.io.Serializable;

public class ReqairProblemModel extends BaseModel implements Serializable {
    /**
     * Instance field that is not transient, so it is serialized with each object. Its value can be
     * replaced through setTAG.
     */
    private String TAG="ReqairProblemModel";

    /**
     * Every field stays null until its setter is called. This class never parses or checks the
     * values.
     */
    private String repair_handling_id;
    private String repair_handling_result;
    private String repair_handling_create_time;
    private String repair_handling_operator;
    private String repair_handling_state;
    private String is_consent;
    /**
     * The field name is used as it is spelled, and getCommnet and setCommnet follow the same
     * spelling.
     */
    private String commnet;
    private String update_time;

    public String getTAG() {
        return TAG;
    }

    public void setTAG(String TAG) {
        this.TAG = TAG;
    }

    public String getRepair_handling_id() {
        return repair_handling_id;
    }

    public void setRepair_handling_id(String repair_handling_id) {
        this.repair_handling_id = repair_handling_id;
    }

    public String getRepair_handling_result() {
        return repair_handling_result;
    }

    public void setRepair_handling_result(String repair_handling_result) {
        this.repair_handling_result = repair_handling_result;
    }

    public String getRepair_handling_create_time() {
        return repair_handling_create_time;
    }

    public void setRepair_handling_create_time(String repair_handling_create_time) {
        this.repair_handling_create_time = repair_handling_create_time;
    }

    public String getRepair_handling_operator() {
        return repair_handling_operator;
    }

    public void setRepair_handling_operator(String repair_handling_operator) {
        this.repair_handling_operator = repair_handling_operator;
    }

    public String getRepair_handling_state() {
        return repair_handling_state;
    }

    public void setRepair_handling_state(String repair_handling_state) {
        this.repair_handling_state = repair_handling_state;
    }

    public String getIs_consent() {
        return is_consent;
    }

    public void setIs_consent(String is_consent) {
        this.is_consent = is_consent;
    }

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
