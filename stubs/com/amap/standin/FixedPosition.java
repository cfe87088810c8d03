// Stand-in for the AMap location and search services (not served): the one fixed position that the location client
// and the geocoder use, read from the system properties "amap.lat", "amap.lng" and "amap.city"
// (default: Guangzhou, the city the app names when it looks up a shop's address).
package com.amap.standin;

public class FixedPosition {

	public static double latitude() {
		return number("amap.lat", 23.1291);
	}

	public static double longitude() {
		return number("amap.lng", 113.2644);
	}

	public static String city() {
		String city = System.getProperty("amap.city");
		return city == null || city.trim().length() == 0 ? "广州市" : city.trim();
	}

	private static double number(String key, double fallback) {
		String value = System.getProperty(key);
		if (value == null) {
			return fallback;
		}
		try {
			return Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}
}
