// Stand-in for the AMap map SDK (not served): a camera change (a new centre, a new zoom level, or both) that AMap keeps.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class CameraUpdate {

	final LatLng target;
	final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
