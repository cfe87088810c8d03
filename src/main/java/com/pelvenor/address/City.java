/*
 * Turns one city's JSON object into a name and a list of County objects. setDatas fills both
 * fields, and the getters return them, the list being the live one.
 */
package com.pelvenor.address;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市：地区选择的第二级，带有下属的区县（可以没有）。
 * 数据来自 assets/address.txt 中省份的 "cities" 数组，每项形如
 * {"areaName":"北京市","counties":[...]}。
 */
public class City {

	private String areaName = "";
	private List<County> counties = new ArrayList<County>();

	public City() {
	}

	/**
	 * 从 JSON 对象读出名称和区县列表
	 */
	public void setDatas(JSONObject object) {
		areaName = object.optString("areaName", "");
		// A fresh list is made on each call, so a second setDatas replaces the counties instead of
		// appending. A missing "counties" array or a non-object entry just leaves fewer entries.
		counties = new ArrayList<County>();
		JSONArray array = object.optJSONArray("counties");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				if (item != null) {
					County county = new County();
					county.setDatas(item);
					counties.add(county);
				}
			}
		}
	}

	public String getAreaName() {
		return areaName;
	}

	public List<County> getCounties() {
		return counties;
	}
}
