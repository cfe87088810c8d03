// Stand-in for the AMap map SDK (not served): a marker on the stand-in map; showInfoWindow opens its info window
// (one at a time per map), which MapView shows as a view above the marker.
package com.amap.api.maps.model;

public class Marker {

	/** The map side of a marker: AMap implements it. */
	public interface Owner {
		void showInfoWindow(Marker marker);
	}

	private final Owner owner;
	private final MarkerOptions options;

	public Marker(Owner owner, MarkerOptions options) {
		this.owner = owner;
		this.options = options;
	}

	public String getTitle() {
		return options.getTitle();
	}

	public LatLng getPosition() {
		return options.getPosition();
	}

	public boolean isVisible() {
		return options.isVisible();
	}

	public BitmapDescriptor getIcon() {
		return options.getIcon();
	}

	public void showInfoWindow() {
		owner.showInfoWindow(this);
	}
}
