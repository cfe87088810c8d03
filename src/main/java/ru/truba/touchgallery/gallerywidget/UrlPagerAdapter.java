/*
 * Builds one full-size zoomable image page per URL on a black background and hands the URL to the
 * shared ImageLoader, which fills the view in the background.
 */
package ru.truba.touchgallery.gallerywidget;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

import com.melverel.photoview.PhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Pages of zoomable images loaded from URLs with the app's ImageLoader.
 */
public class UrlPagerAdapter extends BasePagerAdapter {

	public UrlPagerAdapter(Context context, List<String> resources) {
		super(context, resources);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		PhotoView imageView = new PhotoView(mContext);
		imageView.setBackgroundColor(Color.BLACK);
		container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		ImageLoader.getInstance().displayImage(mResources.get(position), imageView);
		// The view itself is the page key, which the base class's isViewFromObject and destroyItem
		// rely on.
		return imageView;
	}
}
