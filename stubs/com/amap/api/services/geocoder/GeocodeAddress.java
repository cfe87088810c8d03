// Stand-in for the AMap search SDK (not served): one place that the geocoder found for an address.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class GeocodeAddress {

	private final LatLonPoint latLonPoint;

	public GeocodeAddress(LatLonPoint latLonPoint) {
		this.latLonPoint = latLonPoint;
	}

	public LatLonPoint getLatLonPoint() {
		return latLonPoint;
	}
}
