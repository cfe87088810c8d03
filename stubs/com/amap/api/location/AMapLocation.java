// Stand-in for the AMap location SDK (not served): one location fix (an android.location.Location with its city and
// an error code, 0 for success) as AMapLocationClient reports it.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	private String city = "";
	private int errorCode = 0;

	public AMapLocation(String provider) {
		super(provider);
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
