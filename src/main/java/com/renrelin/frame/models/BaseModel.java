/*
 * Base for models filled from JSON: both setDatas overloads reach initData, which turns each JSON
 * key into a setter name and calls that public one-String setter on the runtime subclass by
 * reflection. It also keeps a key value and a JSON text slot, each changed only through its own
 * setter.
 */
package com.renrelin.frame.models;

import com.renrelin.frame.utils.LogUtil;

import java.lang.reflect.Method;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模型基类
 *
 */
public abstract class BaseModel {

    private String key;
    private String jsonContent;

    public BaseModel() {

    }

    /**
     * 由JSON字符串赋值
     *
     */
    public void setDatas(String jsonstr) {
        JSONObject json = null;
        try {
            // A parse failure is only logged, so no setter runs and the model keeps its previous
            // values.
            json = new JSONObject(jsonstr);
            initData(json);
        } catch (JSONException e) {
            LogUtil.e(this.getClass().getName(), e.getMessage());
        }
    }

    /**
     * 由JSONObject对象赋值
     *
     */
    public void setDatas(JSONObject json) {
        initData(json);
    }

    private void initData(JSONObject json) {
        Class c = this.getClass();
        Iterator<String> iterators = json.keys();
        while (iterators.hasNext()) {
            String key = iterators.next();
            // Blank keys and JSON null values are skipped, so a null in the JSON never clears a
            // field.
            if (key == null || key.trim().equals("") || json.isNull(key)) {
                LogUtil.d(c.getName(), "不合法对象:" + key);
                continue;
            }

            // Only the first letter is upper-cased: key "userName" gives "setUserName".
            String methodstr = "set" + key.substring(0, 1).toUpperCase() + key.substring(1);
            try {
                Method m = c.getMethod(methodstr, String.class);
                // Every value arrives as text: {"age":12} calls setAge("12"), and a setter taking
                // int is not found, so it is logged and skipped.
                m.invoke(this, String.valueOf(json.get(key)));
            } catch (Exception e) {
                String classstr = this.getClass().getName();
                if (e instanceof NoSuchMethodException) {
                    LogUtil.d(classstr, "没发现对象:" + key);
                } else {
                    LogUtil.d(classstr, e.getMessage());
                }
            }

        }
    }

    /**
     * 返回模型的唯一值
     *
     */
    public String getKey() {
        return key;
    }

    /**
     * 设置模型的唯一值
     *
     */
    public void setKey(String key) {
        this.key = key;
    }

    public void setJsonContent(String jsonContent) {
        this.jsonContent = jsonContent;
    }

    public String getJsonContent() {
        return jsonContent;
    }

}
