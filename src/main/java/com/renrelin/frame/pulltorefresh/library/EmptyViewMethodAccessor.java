package com.renrelin.frame.pulltorefresh.library;

import android.view.View;

/**
 * 访问被包装的AdapterView的空视图方法的接口。
 *
 */
public interface EmptyViewMethodAccessor {
/**
 * 直接在被包装的AdapterView上设置空视图。
 *
 * @param emptyView - empty view to be used
 */
    public void setEmptyViewInternal(View emptyView);

/**
 * 设置空视图。
 *
 * @param emptyView - empty view
 */
    public void setEmptyView(View emptyView);
}
