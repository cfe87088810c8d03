/*
 * Backs a ViewPager with a list of resource strings, one page per entry; subclasses build each
 * page view, while this class removes pages and matches views to keys by identity. Primary-item
 * calls are filtered so the listener hears only real position changes.
 */
package ru.truba.touchgallery.gallerywidget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter over a list of image sources; tells an OnItemChangeListener whenever another page
 * becomes the current one.
 */
public abstract class BasePagerAdapter extends PagerAdapter {

	public interface OnItemChangeListener {
		void onItemChange(int currentPosition);
	}

	protected final List<String> mResources;
	protected final Context mContext;
	/**
	 * Starts at -1 so the first primary page, position 0 included, counts as a change and reaches
	 * the listener.
	 */
	protected int mCurrentPosition = -1;
	protected OnItemChangeListener mOnItemChangeListener;

	public BasePagerAdapter(Context context, List<String> resources) {
		mContext = context;
		// A null list becomes an empty one, so getCount returns 0 instead of failing.
		mResources = resources != null ? resources : new ArrayList<String>();
	}

	public void setOnItemChangeListener(OnItemChangeListener listener) {
		mOnItemChangeListener = listener;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// Repeated calls with the same position notify nobody.
		if (mCurrentPosition != position) {
			mCurrentPosition = position;
			if (mOnItemChangeListener != null) {
				mOnItemChangeListener.onItemChange(position);
			}
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return mResources.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
