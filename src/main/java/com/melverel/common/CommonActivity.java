/*
 * Base activity that opens two private preference files, resets inherited paging fields and routes
 * view clicks through a debounced listener into the overridable onMyClick. Subclasses call
 * set_Title after setContentView to bind the shared back button and title. Running requests stored
 * in httphandler1 and httphandler2 are cancelled by finish if still in flight. Getters read the
 * bound payment community, room and building ids from the first preference file.
 */
package com.melverel.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renrelin.frame.activity.BaseActivity;
import com.melverel.R;
import com.melverel.utils.NoDoubleOnClickListener;
import com.lidroid.xutils.http.HttpHandler;
import com.umeng.analytics.MobclickAgent;

/**
 * 作用：该类抽出了Activity共有的部分；
 */
public class CommonActivity extends BaseActivity {
	
	protected SharedPreferences sharedPreferences = null;
	protected SharedPreferences sharedPreferencesone = null;
	protected HttpHandler<String> httphandler1;//请求所使用
	protected HttpHandler<String> httphandler2;//请求所使用
	protected ImageButton parentbtn_left;//通用列表中的左按钮
	protected TextView parentbtn_title;//通用列表中的title
	protected NoDoubleOnClickListener onclick;//禁止重复点击
	protected Activity mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Turns off Umeng's automatic activity duration tracking, so pages are reported by hand,
		// as LoginActivity does with onPageStart and onPageEnd.
		MobclickAgent.openActivityDurationTrack(false);
		sharedPreferences = getSharedPreferences("melverel", Context.MODE_PRIVATE);
    	sharedPreferencesone = getSharedPreferences("melverelOne", Context.MODE_PRIVATE);
		pageIndex = 1;
		PAGE_SIZE = 10;
		mContext = this;
		// Subclasses pass this one listener to their views and override onMyClick rather than
		// writing their own listener.
		onclick=new NoDoubleOnClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				CommonActivity.this.onMyClick(v);
			}
		};

	}
	
	protected void onMyClick(View v){
		if(v==parentbtn_left){
			finish();
		}
	}
	
	//设定title的方法
	protected void set_Title(String title_name) {
		// Looked up by id, so this only works after setContentView; layouts without these views
		// are skipped by the null checks.
		parentbtn_left = (ImageButton) findViewById(R.id.ibtn_left);
		if(parentbtn_left!=null){
			parentbtn_left.setOnClickListener(onclick);
		}
		
		parentbtn_title=(TextView) findViewById(R.id.tv_top_title);
		if(parentbtn_title!=null){
			parentbtn_title.setText(title_name);
		}
	}

	@Override
	public void finish() {
		super.finish();
		//取消尚未结束的请求
		if(httphandler1!=null){
			// Only requests not yet failed, succeeded or cancelled are cancelled; finished
			// handlers are left alone.
			if(httphandler1.getState()!=HttpHandler.State.FAILURE&&httphandler1.getState()!=HttpHandler.State.SUCCESS&&httphandler1.getState()!=HttpHandler.State.CANCELLED)
				httphandler1.cancel();
		}
		if(httphandler2!=null){
			if(httphandler2.getState()!=HttpHandler.State.FAILURE&&httphandler2.getState()!=HttpHandler.State.SUCCESS&&httphandler2.getState()!=HttpHandler.State.CANCELLED)
				httphandler2.cancel();
		}
	}
	
	/**
	 * 加载能缴费小区id
	 */
	public String loadCommunity_id() {
		return sharedPreferences.getString("jiaofei_community_id", "");
	}
	
	/**
	 * 加载绑定小区房间号
	 */
	public String loadroom_id() {
		return sharedPreferences.getString("jiaofei_room_id", "");
	}
	
	/**
	 * 加载绑定小区楼栋号
	 */
	public String loadbuild_id() {
		return sharedPreferences.getString("jiaofei_build_id", "");
	}
	
	/**
	 * 说明：获取值，空则返回空，不是空则返回该值；
	 * @param text
	 * @return
	 */
	public String getText(String text){
		// Both null and the four-letter text "null" become an empty string; anything else is
		// returned unchanged.
		if (text==null||text.equals("null")){
			 text="";
	      }
		return text;
	}
	
}
