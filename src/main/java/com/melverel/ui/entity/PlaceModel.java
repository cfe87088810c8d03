/*
 * Keeps one place's details and turns the JSON array string given to setPrice into PlaceTimeModel
 * entries, held in order in list and keyed by interval in maps. Both collections stay null until
 * setPrice first parses an array, and each later call empties and refills the same two objects.
 * listTrim drops leading and trailing entries whose is_order is "2" and whose price parses to
 * zero. The other members are plain stored values.
 */
package com.melverel.ui.entity;

import com.renrelin.frame.models.BaseModel;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 用于保存位置对象,包含该位置下的子项等信息
 */
public class PlaceModel extends BaseModel {
    private String id;
    private String sub_name;
    private String shut_time;
    private List<PlaceTimeModel> list;
    private Map<String, PlaceTimeModel> maps;//方便通过时间段获取信息
    private String message;
    private String project_id;
    private String project_type;
    private String child_id;
    private boolean isxieye=false;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isIsxieye() {
        return isxieye;
    }

    public void setIsxieye(boolean isxieye) {
        this.isxieye = isxieye;
    }

    public String getProject_id() {
        return project_id;
    }

    public void setProject_id(String project_id) {
        this.project_id = project_id;
    }

    public String getProject_type() {
        return project_type;
    }

    public void setProject_type(String project_type) {
        this.project_type = project_type;
    }

    public String getChild_id() {
        return child_id;
    }

    public void setChild_id(String child_id) {
        this.child_id = child_id;
    }

    public List<PlaceTimeModel> getList() {
        return list;
    }

    public Map<String, PlaceTimeModel> getMaps() {
        return maps;
    }

    /**
     * The collections are cleared only after the string parses, so malformed JSON prints a stack
     * trace and leaves list and maps as they were. If an element is not a JSON object,
     * getJSONObject throws partway through, which leaves list partly refilled and maps empty.
     */
    public void setPrice(String price) {
        try {
            JSONArray obj = new JSONArray(price);
            LogUtil.e("obj", obj.length() + "");
            if (obj != null) {
                // Clearing rather than replacing means references returned earlier by getList and
                // getMaps see the new contents.
                if (list == null) {
                    list = new ArrayList<>();
                } else {
                    list.clear();
                }
                if (maps == null) {
                    maps = new HashMap<>();
                } else {
                    maps.clear();
                }
                for (int i = 0; i < obj.length(); i++) {
                    PlaceTimeModel model = new PlaceTimeModel();
                    model.setDatas(obj.getJSONObject(i));
                    list.add(model);
                }
                // maps is filled after list, from each entry's interval, so two entries with the
                // same interval leave only the later one in maps while list keeps both.
                for (PlaceTimeModel placemodel : list) {
                    maps.put(placemodel.getInterval(), placemodel);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 去掉头部和尾部不可被预定的部分
     */
    private List<PlaceTimeModel> listTrim(List<PlaceTimeModel> list) {
        // Example with is_order/price pairs ("2",0), ("1",5), ("2",0): start stops at 1, end stops
        // at 1, and subList(1, 2) is returned. When every entry can be trimmed, start reaches the
        // size and an empty view results. An empty list comes back unchanged. A trimmed result is
        // a view backed by the argument.
        int start = 0;
        int end = list.size() - 1;
        int oldend = end;
        while (start <= end && list.get(start).getIs_order().equals("2") &&
                StringUtil.toDouble(list.get(start).getPrice()) == 0) {
            start++;
        }
        while (end >= start && list.get(end).getIs_order().equals("2") &&
                (StringUtil.toDouble(list.get(end).getPrice()) == 0)) {
            end--;
        }
        if (start != 0 || end != oldend) {
            return list.subList(start, end + 1);
        }
        return list;
    }

    public String getSub_name() {
        return sub_name;
    }

    public void setSub_name(String sub_name) {
        this.sub_name = sub_name;
    }

    public String getShut_time() {
        return shut_time;
    }

    public void setShut_time(String shut_time) {
        this.shut_time = shut_time;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
