// Stand-in for the AMap map SDK (not served): a marker icon, here the drawable resource that MapView draws.
package com.amap.api.maps.model;

public class BitmapDescriptor {

	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	public int getResourceId() {
		return resourceId;
	}
}
