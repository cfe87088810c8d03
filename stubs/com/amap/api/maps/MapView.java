// Stand-in for the AMap map SDK (not served): no map tiles here; a plain view that fills itself with one flat colour,
// draws each marker (its icon, or a dot) with its title at its place for the camera's centre and zoom (Web Mercator),
// and shows the open info window (from the InfoWindowAdapter, else the title) as a child view above its marker.
// A tap on a marker goes to the OnMarkerClickListener; unless that consumes it, the marker's info window opens.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

public class MapView extends FrameLayout {

	private static final int LAND = Color.rgb(0xF2, 0xEF, 0xE9);
	private AMap map;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Marker shownMarker;
	private View infoWindow;

	public MapView(Context context) {
		super(context);
		init();
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setWillNotDraw(false);
		setClickable(true);
		map = new AMap(this);
	}

	public AMap getMap() {
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	/** Called by AMap after each change: rebuilds the info window view and redraws. */
	void refresh() {
		if (map == null) {
			return;
		}
		if (shownMarker != map.infoWindowMarker) {
			if (infoWindow != null) {
				removeView(infoWindow);
				infoWindow = null;
			}
			shownMarker = map.infoWindowMarker;
			if (shownMarker != null) {
				infoWindow = makeInfoWindow(shownMarker);
				addView(infoWindow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			}
		}
		requestLayout();
		invalidate();
	}

	private View makeInfoWindow(Marker marker) {
		View v = null;
		if (map.infoWindowAdapter != null) {
			v = map.infoWindowAdapter.getInfoWindow(marker);
			if (v == null) {
				v = map.infoWindowAdapter.getInfoContents(marker);
			}
		}
		if (v == null) {
			TextView tv = new TextView(getContext());
			tv.setText(marker.getTitle());
			v = tv;
		}
		if (v.getBackground() == null) {
			v.setBackgroundColor(Color.WHITE);
		}
		return v;
	}

	/** Where a place is on this view for the map's camera. */
	private PointF toScreen(LatLng p) {
		float density = getResources().getDisplayMetrics().density;
		double scale = 256 * Math.pow(2, map.zoom);
		double dx = (worldX(p) - worldX(map.target)) * scale * density;
		double dy = (worldY(p) - worldY(map.target)) * scale * density;
		return new PointF((float) (getWidth() / 2.0 + dx), (float) (getHeight() / 2.0 + dy));
	}

	private static double worldX(LatLng p) {
		return (p.longitude + 180) / 360;
	}

	private static double worldY(LatLng p) {
		double s = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, p.latitude))));
		return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (infoWindow != null && shownMarker != null && shownMarker.getPosition() != null) {
			PointF pt = toScreen(shownMarker.getPosition());
			int w = infoWindow.getMeasuredWidth();
			int h = infoWindow.getMeasuredHeight();
			int x = (int) pt.x - w / 2;
			int y = (int) pt.y - h - markerRadius() * 2;
			infoWindow.layout(x, y, x + w, y + h);
		}
	}

	private int markerRadius() {
		return (int) (8 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(LAND);
		float density = getResources().getDisplayMetrics().density;
		int r = markerRadius();
		paint.setTextSize(12 * density);
		paint.setTextAlign(Paint.Align.CENTER);
		for (Marker m : map.markers) {
			if (!m.isVisible() || m.getPosition() == null) {
				continue;
			}
			PointF pt = toScreen(m.getPosition());
			Drawable icon = null;
			if (m.getIcon() != null) {
				try {
					icon = getResources().getDrawable(m.getIcon().getResourceId(), null);
				} catch (RuntimeException e) {
					icon = null;
				}
			}
			if (icon != null) {
				int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : 2 * r;
				int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : 2 * r;
				icon.setBounds((int) pt.x - w / 2, (int) pt.y - h, (int) pt.x + w / 2, (int) pt.y);
				icon.draw(canvas);
			} else {
				paint.setColor(Color.rgb(0xE5, 0x39, 0x35));
				canvas.drawCircle(pt.x, pt.y - r, r, paint);
			}
			if (m.getTitle() != null && m != shownMarker) {
				paint.setColor(Color.DKGRAY);
				canvas.drawText(m.getTitle(), pt.x, pt.y + paint.getTextSize() + 2, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			float slop = markerRadius() * 3;
			for (int i = map.markers.size() - 1; i >= 0; i--) {
				Marker m = map.markers.get(i);
				if (!m.isVisible() || m.getPosition() == null) {
					continue;
				}
				PointF pt = toScreen(m.getPosition());
				if (Math.abs(event.getX() - pt.x) < slop && Math.abs(event.getY() - (pt.y - markerRadius())) < slop) {
					boolean consumed = map.onMarkerClickListener != null && map.onMarkerClickListener.onMarkerClick(m);
					if (!consumed) {
						m.showInfoWindow();
					}
					return true;
				}
			}
		}
		return super.onTouchEvent(event);
	}
}
