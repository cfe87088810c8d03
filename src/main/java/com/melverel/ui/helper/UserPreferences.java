/*
 * Keeps a login key and secret in a private preferences file named "melverel.userinfo", and reads
 * a version string from it. Both save methods use commit, so the write has finished when they
 * return. Absent values read as "0" for the key and secret and as "1.0.0" for the version.
 */
package com.melverel.ui.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class UserPreferences  {

	private static String PREF_NAME = "melverel.userinfo";
	private static String PREF_KEY = "colourlife.key";
	private static String PREF_SECRET = "colourlife.secret";
	private static String FINAL_VERSION = "colour.version";

	private SharedPreferences sharedPreferences;

	public UserPreferences(Context context) {
		sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	// 当前版本信息
	public String loadVersion(){
		return sharedPreferences.getString(FINAL_VERSION, "1.0.0");
	}


	public void saveKey(String key) {
		sharedPreferences.edit().putString(PREF_KEY, key).commit();
	}

	public String loadKey() {
		// When no key was saved, "0" is returned, and CheckLogin posts that value to the server as
		// is.
		return sharedPreferences.getString(PREF_KEY, "0");
	}

	public void saveSecret(String secret) {
		sharedPreferences.edit().putString(PREF_SECRET, secret).commit();
	}

	public String loadSecret() {
		return sharedPreferences.getString(PREF_SECRET, "0");
	}

}
