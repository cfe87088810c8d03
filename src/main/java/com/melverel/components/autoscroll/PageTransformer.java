package com.melverel.components.autoscroll;

import android.view.View;

/**
 * 翻页效果：AutoScrollViewPager 滚动时对每一页调用一次。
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
