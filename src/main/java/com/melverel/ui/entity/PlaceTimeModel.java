/*
 * Holds one time interval of a place with its price and is_order as strings, plus a selection
 * flag. The three-argument constructor sets the strings, and the empty one leaves them null.
 */
package com.melverel.ui.entity;

import com.renrelin.frame.models.BaseModel;

/**
 * 某个位置,某个时段的详细信息
 */

public class PlaceTimeModel extends BaseModel {

    private String interval;
    private String price;
    private String is_order;
    private boolean isnowselect;

    public boolean isIsnowselect() {
        return isnowselect;
    }

    /**
     * Takes no argument and flips the flag, so two calls restore the original value and a caller
     * cannot set a chosen state directly.
     */
    public void setIsnowselect() {
        if (isnowselect){
            isnowselect = false;
        }else {
            isnowselect = true;
        }
    }

    public String getInterval() {
        return interval;
    }

    public void setInterval(String interval) {
        this.interval = interval;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getIs_order() {
        return is_order;
    }

    public void setIs_order(String is_order) {
        this.is_order = is_order;
    }

    public PlaceTimeModel(String interval, String price, String is_order) {
        this.interval = interval;
        this.price = price;
        this.is_order = is_order;
    }

    public PlaceTimeModel() {
    }
}
