package com.melverel.address.model;

import com.renrelin.frame.models.BaseModel;

import java.io.Serializable;

/**
 * 城市：社区选择界面的城市下拉框和热门城市表格用。
 * id "0" with the name "不限" is the entry the city list adds for no city.
 */
public class CityModel extends BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String cityname;

	public CityModel() {

	}

	public CityModel(String id, String cityname) {
		this.id = id;
		this.cityname = cityname;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCityname() {
		return cityname;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}
}
