/*
 * Drives page-by-page loading for list screens. When scrolling stops near the end of the list, it
 * advances the record offset by one page and asks the subclass to fetch that page through
 * excuteTask.
 */
package com.renrelin.frame.activity;

import android.widget.AbsListView;

import com.renrelin.frame.utils.LogUtil;

public abstract class ScrollLoadDataActivity extends BaseActivity implements AbsListView.OnScrollListener{
    //一页显示多少条记录
    public static int pageSize=30;
    //当前共向服务器索取了多少条记录
    protected int index=0;
    /**
     * While true, onScrollStateChanged requests no further pages.
     */
    protected boolean loadover = false;

    void initScrollLoad(){

    }

    abstract public void excuteTask();

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        LogUtil.i("view1", view.getLastVisiblePosition() + " | " + view.getCount() + "; " + index + " | " + pageSize);
        // Triggers only within the last four rows: with 30 rows, positions 26 to 29 pass because
        // they exceed 25.
        if(!loadover && view.getLastVisiblePosition() > view.getCount()-5) {
            // Fewer rows than index plus a page means the last fetch came back short, so no page
            // is requested; for example, index 30 with 45 rows is below 60.
            if(view.getCount() < index + pageSize){
                LogUtil.i("view1", view.getCount() + " | " + + (index + pageSize) + " | " + index);
            } else {
                index += pageSize;
                excuteTask();
            }
        }
    }
}
