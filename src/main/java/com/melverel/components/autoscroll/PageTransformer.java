package com.melverel.components.autoscroll;

import android.view.View;

/**
 * 翻页效果：AutoScrollView.setPageTransformer 的参数（没有调用者设置，AutoScrollViewPager 不做处理）。
 */
public interface PageTransformer {
	/**
	 * @param page
	 *            页面
	 * @param position
	 *            页面相对当前位置：0 为正中，-1 为整页在左边，1 为整页在右边
	 */
	void transformPage(View page, float position);
}
