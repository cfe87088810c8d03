/*
 * Keeps a process-wide map from keys to softly referenced strings, which the garbage collector may
 * clear under memory pressure; the two methods empty the whole map or drop one key.
 */
package com.melverel.util;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class CacheUtils {
	/**
	 * A key can stay in the map after its value is collected, so readers must treat a null from
	 * get() on the reference as a cache miss.
	 */
	public static Map<String, SoftReference<String>> reservationcache=new HashMap<String, SoftReference<String>>();
	/**
	* @purpose 清理缓存
	* @return void
	*/
	public static void clearReservationcache(){
		if (reservationcache!=null) reservationcache.clear();
	}
	/**
	* @purpose 清理某一条缓存
	* @param key
	* @return void
	*/
	public static void clearReservationcache(String key){
		if (reservationcache!=null) reservationcache.remove(key);
	}
}
