// Stand-in for the AMap map SDK (not served): the map controller of the stand-in MapView: keeps the markers, the
// camera (centre and zoom), the one open info window and the listeners, and has the view redraw.
package com.amap.api.maps;

import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.standin.FixedPosition;

import java.util.ArrayList;
import java.util.List;

public class AMap implements Marker.Owner {

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView view;
	final List<Marker> markers = new ArrayList<Marker>();
	LatLng target = new LatLng(FixedPosition.latitude(), FixedPosition.longitude());
	float zoom = 10;
	Marker infoWindowMarker;
	InfoWindowAdapter infoWindowAdapter;
	OnMarkerClickListener onMarkerClickListener;
	private int myLocationType = 1;

	AMap(MapView view) {
		this.view = view;
	}

	public void setMyLocationType(int type) {
		myLocationType = type;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
		view.refresh();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		view.refresh();
		return marker;
	}

	/** Takes every marker and info window off the map. */
	public void clear() {
		markers.clear();
		infoWindowMarker = null;
		view.refresh();
	}

	public void moveCamera(CameraUpdate update) {
		if (update.target != null) {
			target = update.target;
		}
		if (!Float.isNaN(update.zoom)) {
			zoom = Math.max(3, Math.min(20, update.zoom));
		}
		view.refresh();
	}

	/** No animation on this map: the camera is set at once. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	@Override
	public void showInfoWindow(Marker marker) {
		if (markers.contains(marker)) {
			infoWindowMarker = marker;
			view.refresh();
		}
	}
}
