/*
 * Turns one province's JSON object into a name and a list of City objects. Each City is filled by
 * City.setDatas, which in turn builds its counties, and the getters return the live fields.
 */
package com.pelvenor.address;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 省份：地区选择的第一级，带有下属的城市。
 * assets/address.txt 是一个 JSON 数组，每个元素是一个省份，形如
 * {"areaName":"北京市","cities":[{"areaName":"北京市",
 * "counties":[{"areaName":"西城区"}]}]}。
 */
public class Province {

	private String areaName = "";
	private List<City> cities = new ArrayList<City>();

	public Province() {
	}

	/**
	 * 从 JSON 对象读出名称和城市列表
	 */
	public void setDatas(JSONObject object) {
		// A missing areaName gives "" rather than null.
		areaName = object.optString("areaName", "");
		cities = new ArrayList<City>();
		// Without a "cities" array the list stays empty.
		JSONArray array = object.optJSONArray("cities");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				if (item != null) {
					City city = new City();
					city.setDatas(item);
					cities.add(city);
				}
			}
		}
	}

	public String getAreaName() {
		return areaName;
	}

	public List<City> getCities() {
		return cities;
	}
}
