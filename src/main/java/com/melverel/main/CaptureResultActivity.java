/*
 * Shows a scanned code passed in the "result" intent extra under a fixed title. The back button
 * finishes the activity.
 */
package com.melverel.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melverel.R;

/**
 * @Title: CaptureResultActivity
 * @Package com.melverel.main
 * @Description: 显示扫描结果
 */

public class CaptureResultActivity extends Activity implements View.OnClickListener {

	private TextView tvToptitle;
	private ImageButton ibtnLeft;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, which is why this call comes
		// first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_captureresult);
		initView();
		initEvent();
	}

	private void initView() {
		TextView tvCaptureresut = (TextView)findViewById(R.id.tvCaptureResult);
		ibtnLeft = (ImageButton) findViewById(R.id.ibtn_left);
		tvToptitle = (TextView) findViewById(R.id.tv_top_title);
		tvToptitle.setText("扫描结果");
		// If the extra is missing, result is null, and string concatenation displays the literal
		// "null" after the prefix.
		String result =getIntent().getStringExtra("result");
		tvCaptureresut.setText("扫描二维码结果==="+result);
	}

	private void initEvent()
	{
		ibtnLeft.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v== ibtnLeft)
		{
			finish();
		}

	}
}
