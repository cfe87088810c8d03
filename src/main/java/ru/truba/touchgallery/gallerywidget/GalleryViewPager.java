package ru.truba.touchgallery.gallerywidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager for full-screen zoomable pictures. A zoomed picture keeps horizontal drags for itself
 * until its edge is reached (it reports that through canScrollHorizontally, which the pager asks
 * before taking a drag); after that the drag turns the page.
 */
public class GalleryViewPager extends ViewPager {

	public GalleryViewPager(Context context) {
		super(context);
	}

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
