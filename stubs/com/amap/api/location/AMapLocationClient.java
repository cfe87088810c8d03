// Stand-in for the AMap location SDK (not served): no location device here; startLocation reports the fixed position
// of com.amap.standin.FixedPosition (system properties amap.lat / amap.lng / amap.city) to the listeners on the main
// thread, at once and then every 2 seconds (the SDK's default interval) until stopLocation.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.standin.FixedPosition;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {

	private static final long INTERVAL = 2000;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<AMapLocationListener> listeners = new ArrayList<AMapLocationListener>();
	private boolean started;

	private final Runnable fix = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			AMapLocation location = new AMapLocation("lbs");
			location.setLatitude(FixedPosition.latitude());
			location.setLongitude(FixedPosition.longitude());
			location.setCity(FixedPosition.city());
			location.setTime(System.currentTimeMillis());
			for (AMapLocationListener listener : new ArrayList<AMapLocationListener>(listeners)) {
				listener.onLocationChanged(location);
			}
			if (started) {
				handler.postDelayed(this, INTERVAL);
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
		if (started) {
			return;
		}
		started = true;
		handler.post(fix);
	}

	public void stopLocation() {
		started = false;
		handler.removeCallbacks(fix);
	}
}
