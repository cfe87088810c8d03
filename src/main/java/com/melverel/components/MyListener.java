/*
 * Refresh handler that does no loading and reports the refresh finished with result 0 after five
 * seconds, through a Handler bound to the calling thread's Looper.
 */
package com.melverel.components;

import android.os.Handler;
import android.os.Message;

public class MyListener implements PullToRefreshLayout.OnRefreshListener{
	     @Override
	     public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
	         // 下拉刷新操作
	         new Handler() {
	             @Override
	             public void handleMessage(Message msg) {
	                 // 千万别忘了告诉控件刷新完毕了哦！
	                 pullToRefreshLayout.refreshFinish(0);
	             }
	         }.sendEmptyMessageDelayed(0, 5000);
	     }
}
