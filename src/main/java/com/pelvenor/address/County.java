package com.pelvenor.address;

import org.json.JSONObject;

/**
 * 区县：地区选择的第三级。
 * 数据来自 assets/address.txt 中城市的 "counties" 数组，每项形如 {"areaName":"西城区"}。
 */
public class County {

	private String areaName = "";

	public County() {
	}

	/**
	 * 从 JSON 对象读出名称
	 */
	public void setDatas(JSONObject object) {
		areaName = object.optString("areaName", "");
	}

	public String getAreaName() {
		return areaName;
	}
}
