package com.renrelin.frame.activity;

import android.app.Activity;

/**
 * 页面基类，保存列表分页的状态。子类（如CommonActivity）在onCreate中设定起始页和每页条数。
 */
public class BaseActivity extends Activity {

	/**
	 * 当前页码，从1开始
	 */
	protected int pageIndex = 1;

	/**
	 * 每页条数
	 */
	protected int PAGE_SIZE = 10;

}
