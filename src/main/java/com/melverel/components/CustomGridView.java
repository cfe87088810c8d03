/*
 * GridView subclass whose only change is in measuring: it keeps the given width but replaces the
 * height constraint with a near-unbounded AT_MOST one, so every row counts toward the measured
 * height.
 */
package com.melverel.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在 ScrollView / ListView 里的网格：高度按全部内容撑开，不自己滚动。
 */
public class CustomGridView extends GridView {

	public CustomGridView(Context context) {
		super(context);
	}

	public CustomGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 用最大的 AT_MOST 高度测量，网格会给出全部行的高度
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		// The size is shifted right by two because MeasureSpec packs the mode into the top two
		// bits of the int, so Integer.MAX_VALUE itself would not fit as a size.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
