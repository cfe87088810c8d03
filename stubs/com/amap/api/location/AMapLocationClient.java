// Stand-in for the AMap location SDK (not served): no location device here; startLocation reports the fixed position
// of com.amap.standin.FixedPosition (system properties amap.lat / amap.lng / amap.city) to the listeners on the main
// thread once, unless stopLocation comes first.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.standin.FixedPosition;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<AMapLocationListener> listeners = new ArrayList<AMapLocationListener>();

	private final Runnable fix = new Runnable() {
		@Override
		public void run() {
			AMapLocation location = new AMapLocation("lbs");
			location.setLatitude(FixedPosition.latitude());
			location.setLongitude(FixedPosition.longitude());
			location.setCity(FixedPosition.city());
			location.setTime(System.currentTimeMillis());
			for (AMapLocationListener listener : new ArrayList<AMapLocationListener>(listeners)) {
				listener.onLocationChanged(location);
			}
		}
	};

	public AMapLocationClient(Context context) {
	}

	public void setLocationListener(AMapLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(AMapLocationListener listener) {
		listeners.remove(listener);
	}

	public void startLocation() {
		handler.removeCallbacks(fix);
		handler.post(fix);
	}

	public void stopLocation() {
		handler.removeCallbacks(fix);
	}
}
