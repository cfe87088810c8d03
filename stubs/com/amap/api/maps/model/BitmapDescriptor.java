// Stand-in for the AMap map SDK (not served): a marker icon, here the drawable resource it was made from.
package com.amap.api.maps.model;

public class BitmapDescriptor {

	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
