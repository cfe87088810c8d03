package com.melverel.address;

import com.melverel.common.CommonActivity;

/**
 * 收货地址编辑页面（新建、编辑）的基类：标题栏（set_Title，左键返回）、防重复点击的 onclick、
 * onMyClick 分发和 sharedPreferences 都来自 CommonActivity。
 */
public class NewBaseActivity extends CommonActivity {

}
