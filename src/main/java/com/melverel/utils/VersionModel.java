/*
 * Holds one app version record: the creation time, size, version, download URL and optional flag
 * as plain strings, plus the feature and bug lists, which setFunc and setBug build by parsing a
 * JSON array string.
 */
package com.melverel.utils;

import com.renrelin.frame.models.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class VersionModel extends BaseModel implements Serializable{
	private ArrayList<String> func;
	private ArrayList<String> bug;
	private String optional;
	private String create_time;
	private String size;
	private String version;
	private String app_url;
	public String getOptional() {
		return optional;
	}
	public void setOptional(String optional) {
		this.optional = optional;
	}
	public ArrayList<String> getFunc() {
		return func;
	}
	/**
	 * Always replaces the list before parsing, so input that is not a JSON array leaves an empty
	 * list rather than the previous one. Each element goes through optString, so "[\"a\",2]"
	 * yields the entries "a" and "2". Until this is called, getFunc returns null.
	 */
	public void setFunc(String func) {
		this.func=new ArrayList<String>();
		try {
			JSONArray array=new JSONArray(func);
			for (int i = 0; i <array.length(); i++) {
				this.func.add(array.optString(i));
			}
		} catch (JSONException e) {
		}
	}
	public ArrayList<String> getBug() {
		return bug;
	}
	/**
	 * Parses the same way as setFunc: the list is recreated first, bad JSON leaves it empty, and
	 * each element is stored as its string form.
	 */
	public void setBug(String bug) {
		this.bug=new ArrayList<String>();
		try {
			JSONArray array=new JSONArray(bug);
			for (int i = 0; i <array.length(); i++) {
				this.bug.add(array.optString(i));
			}
		} catch (JSONException e) {
		}
		
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public String getSize() {
		return size;
	}
	public void setSize(String size) {
		this.size = size;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getApp_url() {
		return app_url;
	}
	public void setApp_url(String app_url) {
		this.app_url = app_url;
	}
	private String TAG="VersionModel";
}
