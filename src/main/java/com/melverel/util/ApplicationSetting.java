/*
 * Gives central access to app settings: static flags and constants, typed get and put wrappers,
 * and helpers for the room list kept under "roomInfo". setRoomInfo stores that list as a JSON
 * object that wraps an array. isquanxian, getCommunityId and updateCommunityId parse it back and
 * compare its community ids with the selected community or a fresh server list. The static methods
 * show alert dialogs, and CheckLogin returns false at once while offering a route to
 * LoginActivity.
 */
package com.melverel.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.melverel.common.LoginActivity;
import com.melverel.components.CustomAlertView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps two preference files. "melverel" holds login, user and room data, and the
 * plain get/put methods use it. "melverelOne" holds the selected community, and the
 * "One" methods use it. CheckLogin clears only the first file on a forced logout, so the selected
 * community survives.
 */
public class ApplicationSetting {
	public static final String Default_Community_id="11";
	public static final String Default_Community_name="银禧花园";
	public static final String KEYJIAOFEI="管理费";
	/**
	 * The base address can be replaced by starting the process with the system property "api.url";
	 * otherwise the built-in default is used.
	 */
	public static String API_URL =System.getProperty("api.url", "http://api.community.example");
	public static boolean isCeshi=true;
	public static boolean isP=true;
	public static boolean isPayCanUse=true;
	public static String isPayCanUseAttention="缴费功能暂时不可用";
	public static int PICK_FROM_CAMERA = 123;
	public static int PICK_FROM_FILE = 312;
	private SharedPreferences sharedPreferences = null;
	private SharedPreferences sharedPreferencesOne = null;

	public ApplicationSetting(Context mcontext) {
		sharedPreferences = mcontext.getSharedPreferences(
				"melverel", Context.MODE_PRIVATE);
		sharedPreferencesOne = mcontext.getSharedPreferences(
				"melverelOne", Context.MODE_PRIVATE);
	}

	public String getString(String key, String defaultvalue) {
		return sharedPreferences.getString(key, defaultvalue);
	}
	public String getOneString(String key, String defaultvalue) {
		return sharedPreferencesOne.getString(key, defaultvalue);
	}

	public int getInt(String key, int defaultvalue) {
		return sharedPreferences.getInt(key, defaultvalue);
	}
	public int getOneInt(String key, int defaultvalue){
		return sharedPreferencesOne.getInt(key, defaultvalue);
	}

	public boolean getBoolean(String key, boolean defaultvalue) {
		return sharedPreferences.getBoolean(key, defaultvalue);
	}
	public boolean getOneBoolean(String key, boolean defaultvalue){
		return sharedPreferencesOne.getBoolean(key, defaultvalue);
	}

	public void putString(String key, String value) {
		// commit writes synchronously, so a value put here can be read back immediately by a new
		// ApplicationSetting on the same file.
		sharedPreferences.edit().putString(key, value).commit();
	}
	public void putOneString(String key, String value) {
		sharedPreferencesOne.edit().putString(key, value).commit();
	}

	public void putInt(String key, int value) {
		sharedPreferences.edit().putInt(key, value).commit();
	}
	public void putOneInt(String key, int value){
		sharedPreferencesOne.edit().putInt(key, value).commit();
	}

	public void putBoolean(String key, boolean value) {
		sharedPreferences.edit().putBoolean(key, value).commit();
	}
	public void putOneBoolean(String key, boolean value){
		sharedPreferencesOne.edit().putBoolean(key, value).commit();
	}
	public String loadCommunityId(){
		return getOneString("settingcommunity_id","");
	}
	/**
	* @purpose 获取小区名称
	* @return String
	*/
	public String loadCommunityName(){
		return getOneString("settingcommunity_name","");
	}
	public String loadroom_id(){
		return getString("jiaofei_room_id","");
	}
	public String loadUser_id() {
		return getString("id","");
	}
	public String loadUser_type(){
		return getString("type","");
	}
	
	
	public boolean isLogin() {
		// The login flag is stored as the string "1"; a missing key reads as "-1" and so counts as
		// logged out.
		return getString("isLogin","-1").equals("1");
	}
	public boolean isYeZhu() {
		return getString("type","-1").equals("2");
	}
	/**
	 * Returns true when any stored room belongs to the community currently selected in the "One"
	 * file. A missing or empty roomInfo makes the JSONObject constructor throw, so the result is
	 * false.
	 */
	public boolean isquanxian(){
		String roomInfo=getString("roomInfo", "");
		try {
			JSONArray array=new JSONObject(roomInfo).optJSONArray("roomInfo");
			if (array!=null) {
				for (int i = 0; i < array.length(); i++) {
					String community_id=array.getJSONObject(i).getString("community_id");
					if (community_id.equals(loadCommunityId())) {
						return true;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}
	public void setRoomInfo(String roomInfo){
		// Wraps the array text in an object so that it parses with JSONObject.
		// CommunityUtil.getString turns null, "" or "null" into "[]", so setRoomInfo(null) stores
		// {"roomInfo":[]}.
		putString("roomInfo", "{\"roomInfo\":"+CommunityUtil.getString(roomInfo)+"}");
	}
	public String getRoomInfo(String roomInfo){
		// Only wraps the argument the same way setRoomInfo does; it never reads the stored value.
		return "{\"roomInfo\":"+CommunityUtil.getString(roomInfo)+"}";
	}
	/**
	 * Builds a comma-separated list of distinct community ids in first-seen order. For example,
	 * rooms with ids 11, 12 and 11 give "11,12". If parsing fails part way, the ids gathered so
	 * far are returned.
	 */
	public String getCommunityId(){
		String community_id="";
		if (getString("roomInfo", "")==null) {
			return "";
		} else {
			String roomInfo=getString("roomInfo", "");
			community_id="";
			ArrayList<String> ids=new ArrayList<String>();
			try {
				JSONArray array=new JSONObject(roomInfo).optJSONArray("roomInfo");
				if (array!=null) {
					for (int i = 0; i < array.length(); i++) {
						String str_community_id=array.getJSONObject(i).getString("community_id");
						boolean isHave=false;
						for (int j = 0; j < ids.size(); j++) {
							if (ids.get(j).equals(str_community_id)) {
								isHave=true;
								break;
							}
						}
						if (!isHave) {
							ids.add(str_community_id);
							if (community_id.equals("")) {
								community_id=str_community_id;
							} else {
								community_id=community_id+","+str_community_id;
							}
						}
					}
				}	
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return community_id;
	}
	/**
	 * Returns true when the two arrays differ in length. For equal lengths, it returns true only
	 * if both give the same number of distinct ids and every new id is also stored. Examples:
	 * stored [11,12] and new [12,11] gives true; stored [11,12] and new [11,13] gives false;
	 * stored [11] and new [11,12] gives true. Any JSONException, including one from an empty
	 * stored value, falls through to true.
	 */
	public boolean updateCommunityId(JSONArray arrayNew){
		String roomInfo=getString("roomInfo", "");
		ArrayList<String> ids=new ArrayList<String>();
		ArrayList<String> idsNew=new ArrayList<String>();
		try {
			JSONArray array=new JSONObject(roomInfo).optJSONArray("roomInfo");
			if (array!=null&&arrayNew!=null) {
				if (arrayNew.length()!=array.length()) {
					return true;
				} else {
					for (int i = 0; i < array.length(); i++) {
						String community_id=array.getJSONObject(i).getString("community_id");
						String community_idNew=arrayNew.getJSONObject(i).getString("community_id");
						boolean isHave=false;
						for (int j = 0; j < ids.size(); j++) {
							if (ids.get(j).equals(community_id)) {
								isHave=true;
								break;
							}
						}
						if (!isHave) {
							ids.add(community_id);
						}
						boolean isHaveNew=false;
						for (int j = 0; j < idsNew.size(); j++) {
							if (idsNew.get(j).equals(community_idNew)) {
								isHaveNew=true;
								break;
							}
						}
						if (!isHaveNew) {
							idsNew.add(community_idNew);
						}
					}
					if (ids.size()==idsNew.size()) {
						for (int i = 0; i < idsNew.size(); i++) {
							 boolean isHave=false;
							 for (int j = 0; j < ids.size(); j++) {
								if (idsNew.get(i).equals(ids.get(j))) {
									isHave=true;
									break;
								}
							}
							 if (!isHave) {
								 return false;
							 }
						}
						return true;
					}
					 return false;
				}
			} else {
				// When either array is null, the result is true only if the other is also null or
				// empty.
				if ((array==null&&(arrayNew==null||arrayNew.length()==0))||(arrayNew==null&&(array==null||array.length()==0))) {
					return true;
				}
				return false;
			}
		}catch (JSONException e) {
			
		}
		return true;
	}
	public boolean isoldquanxian(){
		String type=getString("type", "-1");
		// These three type codes are the ones getTypeName can name.
		if (type.equals("2")||type.equals("3")||type.equals("4")) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns before the user answers; the caller only learns that the user is not logged in.
	 * Confirming opens LoginActivity, and the single extra button is labelled as cancel.
	 */
	public static boolean CheckLogin(final Context mcContext){
		if (!new ApplicationSetting(mcContext).isLogin()) {
			CustomAlertView.showAlertView(mcContext, "提示", "还未登录,请先登录", "确定", new CustomAlertView.OnAlertViewClickListener() {

				@Override
				public void OnAlertViewClick() {
					mcContext.startActivity(new Intent(mcContext,
							LoginActivity.class));
				}
			}, new String[] { "取消" }, null, true);
			return false;
		}
		return true;
	}
	/**
	 * Same as the one-argument form, but the caller supplies the alert message.
	 */
	public static boolean CheckLogin(final Context mcContext,String str){
		if (!new ApplicationSetting(mcContext).isLogin()) {
			CustomAlertView.showAlertView(mcContext, "提示", str, "确定", new CustomAlertView.OnAlertViewClickListener() {

				@Override
				public void OnAlertViewClick() {
					mcContext.startActivity(new Intent(mcContext,
							LoginActivity.class));
				}
			}, new String[] { "取消" }, null, true);
			return false;
		}
		return true;
	}
	/**
	 * Shows the login prompt without checking login state and returns the dialog, so the caller
	 * can dismiss it.
	 */
	public static Dialog KaiFa(final Context mcContext,String str){
		return CustomAlertView.showAlertView(mcContext, "提示", str, "确定", new CustomAlertView.OnAlertViewClickListener() {
		
					@Override
					public void OnAlertViewClick() {
						mcContext.startActivity(new Intent(mcContext,
								LoginActivity.class));
					}
				}, new String[] { "取消" }, null, true);
	}
	public static void showMessage(final Context mcContext,String str){
		// Passes no listener and no extra buttons, so the alert only informs the user.
		CustomAlertView.showAlertView(mcContext, "提示", str, "确定", null, null, null, true);
	}
	/**
	 * Unknown codes give an empty name; a null type throws NullPointerException from equals.
	 */
	public static  String getTypeName(String type){
		String typename="";
		if (type.equals("2")) typename="业主";
		else if(type.equals("3")) typename="家人";
		else if(type.equals("4")) typename="租客";
		return typename;
	}
}
