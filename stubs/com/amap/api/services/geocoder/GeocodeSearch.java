// Stand-in for the AMap search SDK (not served): no geocoding service here; an address in the fixed city of
// com.amap.standin.FixedPosition (system property amap.city) is found at the fixed position (amap.lat / amap.lng),
// a blank address or another city finds nothing. The answer (code 0) reaches the listener on the main thread.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.standin.FixedPosition;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {

	public interface OnGeocodeSearchListener {
		void onGeocodeSearched(GeocodeResult result, int rCode);

		void onRegeocodeSearched(RegeocodeResult result, int rCode);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationNameAsyn(GeocodeQuery query) {
		final List<GeocodeAddress> found = new ArrayList<GeocodeAddress>();
		String name = query == null ? null : query.getLocationName();
		if (name != null && name.trim().length() > 0 && inFixedCity(query.getCity())) {
			found.add(new GeocodeAddress(new LatLonPoint(FixedPosition.latitude(), FixedPosition.longitude())));
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGeocodeSearched(new GeocodeResult(found), 0);
				}
			}
		});
	}

	/** A blank city means anywhere; "广州" and "广州市" are the same city. */
	private static boolean inFixedCity(String city) {
		if (city == null || city.trim().length() == 0) {
			return true;
		}
		return bare(city).equals(bare(FixedPosition.city()));
	}

	private static String bare(String city) {
		city = city.trim();
		return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
	}
}
