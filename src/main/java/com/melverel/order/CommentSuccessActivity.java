/*
 * Thank-you screen shown after a review is posted; it only offers ways to close itself.
 */
package com.melverel.order;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.melverel.R;
import com.melverel.common.CommonActivity;

/**
 * 提交评论成功activity
 */
public class CommentSuccessActivity extends CommonActivity {
	private static final String TAG = "CommentSuccessActivity";
	private Button btnRight = null;
	private Button btnSubmit = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_success);
		set_Title("感谢评论");
		initViews();
		initEvents();
	}
	
	/**
	 * 初始化事件
	 */
	private void initEvents() {
		btnRight.setOnClickListener(onclick);
		btnSubmit.setOnClickListener(onclick);
	}

	/**
	 * 按钮事件
	 */
	@Override
	protected void onMyClick(View v) {
		super.onMyClick(v);
		// Both the title-bar "完成" button and the submit button simply finish this screen.
		if (v == btnRight || v == btnSubmit) {
			finish();
		}
	}

	/**
	 * 初始化view
	 */
	private void initViews() {
		this.btnRight = (Button) findViewById(com.melverel.R.id.btn_right);
		this.btnSubmit = (Button) findViewById(com.melverel.R.id.btn_submit);
		// The right-hand title button is made visible and relabelled so it can act as a finish
		// button.
		this.btnRight.setVisibility(View.VISIBLE);
		this.btnRight.setText("完成");
	}
}
