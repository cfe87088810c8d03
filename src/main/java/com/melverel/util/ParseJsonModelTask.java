/*
 * Turns a JSON response into instances of a BaseModel subclass created by reflection.
 * parseStringValue accepts a response only when its result object has a totalSize and a resultCode
 * of 0 or 1. With returnType 1 it reads the list array into a List; any other returnType reads the
 * obj object into a single model. getTotle reads totalSize alone and returns -1 when the input is
 * blank or cannot be parsed.
 */
package com.melverel.util;

import com.renrelin.frame.models.BaseModel;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseJsonModelTask{
    private Class<? extends BaseModel> cla = null;
    private int returnType = 1;
    /**
     * Accumulates across calls: parseModel appends to it each time, so a second list parse returns
     * the first parse's models as well.
     */
    private List<BaseModel> data = null;

    public ParseJsonModelTask(Class<? extends BaseModel> cla,int returnType){
        super();
        data = new ArrayList<BaseModel>();
        this.cla = cla;
        this.returnType = returnType;
    }

    private Object parseModel(JSONObject jobj)
            throws JSONException,InstantiationException,IllegalAccessException{
        Object datas = null;
        if(returnType == 1){
            JSONArray array = jobj.getJSONArray("list");
            int len = array.length();
            for(int i = 0;i < len;i++){
                // cla is instantiated by reflection for each element. If that fails, the exception
                // reaches parseStringValue, which returns null.
                BaseModel mode = cla.newInstance();
                JSONObject tempobj = array.getJSONObject(i);
                mode.setDatas(tempobj);
                this.data.add(mode);
            }
            datas = this.data;
        } else{
            JSONObject tempobj = jobj.getJSONObject("obj");
            BaseModel mode = cla.newInstance();
            mode.setDatas(tempobj);
            this.data.add(mode);
            datas = mode;
        }
        return datas;
    }

    public Object parseStringValue(String json){
        Object datas = null;
        if(StringUtils.isNotBlank(json)){

            try{
                JSONObject jobj = new JSONObject(json);
                JSONObject resultobj = jobj.getJSONObject("result");
                // 缺少 totalSize 时抛出异常，不解析
                resultobj.getString("totalSize");
                int resultCode = resultobj.optInt("resultCode");
                // Codes other than 0 and 1, such as 2, leave datas null. A missing resultCode
                // reads as 0 through optInt, so the response is still parsed.
                if(resultCode == 0 || resultCode == 1){
                    datas = parseModel(jobj);
                }
            } catch(JSONException | InstantiationException | IllegalAccessException e){

            }
        }
        return datas;
    }

    public int getTotle(String json){
        int totalsize = -1;
        if(StringUtils.isNotBlank(json)){

            try{
                JSONObject jobj = new JSONObject(json);
                JSONObject resultobj = jobj.getJSONObject("result");
                // totalSize is read as a string and then converted, so "25" gives 25.
                totalsize = Integer.parseInt(resultobj.getString("totalSize"));
            } catch(JSONException e){

            }
        }
        return totalsize;
    }
}
