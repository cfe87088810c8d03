// Stand-in for the AMap map SDK (not served): what AMap.addMarker puts on the map (position, title, icon, flags).
package com.amap.api.maps.model;

public class MarkerOptions {

	private LatLng position;
	private String title;
	private boolean visible = true;
	private boolean draggable;
	private BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions visible(boolean visible) {
		this.visible = visible;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public boolean isVisible() {
		return visible;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}
}
