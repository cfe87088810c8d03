// Stand-in for the AMap map SDK (not served): a marker on the plain map; it keeps its options and shows no window.
package com.amap.api.maps.model;

public class Marker {

	private final MarkerOptions options;

	public Marker(MarkerOptions options) {
		this.options = options;
	}

	public String getTitle() {
		return options.title;
	}

	public void showInfoWindow() {
	}
}
