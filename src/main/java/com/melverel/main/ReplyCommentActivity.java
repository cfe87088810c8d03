/*
 * Posts a reply to a comment under a topic. The topic id and the replied comment's id come from
 * the starting intent. Tapping the send button checks that the trimmed text is non-empty and that
 * the network is up, then POSTs topic_id, comment_pid and content to /1.0/topic/comment. On
 * success it shows a toast, sets result code 1 and finishes; on failure it shows an error toast
 * for the HTTP exception code.
 */
package com.melverel.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.StringUtil;
import com.melverel.R;
import com.melverel.common.CommonActivity;
import com.melverel.util.ToastUtils;
import com.melverel.util.Tool;
import com.melverel.util.URLWebApi;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

public class ReplyCommentActivity extends CommonActivity {
	private Dialog dialog;
	private String topicpid="";
	private String commentid="";
	private EditText etReplyCommentContent;
	private String content;
	private Button btnRight;
	private URLWebApi webApi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reply_comment);
		
		// 读取话题id和被回复评论的id
		Intent intent = getIntent();
		if(intent != null) {
			// getStringExtra returns null for an absent extra, so these "" defaults are replaced
			// by null when the caller omits the ids.
			topicpid = intent.getStringExtra("topicpid");
			commentid = intent.getStringExtra("comment_pid");
			
		}

		set_Title("回复评论");
		initViews();
		initEvents();
	}

	private void initViews()
	{
		dialog=Tool.createLoadingDialog(ReplyCommentActivity.this);
		btnRight = (Button)findViewById(R.id.btn_right);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setText("发送");
		
		etReplyCommentContent = (EditText)findViewById(R.id.etReplyCommentContent);
		webApi = new URLWebApi(this);
	}
	
	private void initEvents() {
		btnRight.setOnClickListener(onclick);
	}
	
	@Override
	public void onMyClick(View v) {
		super.onMyClick(v);
		if (v == btnRight) {
			// The trimmed text is kept in the content field so sendReplyComment sends the same
			// value that passed the empty check.
			content = etReplyCommentContent.getText().toString().trim();
			if (StringUtil.isEmpty(content)) {
				Toast.makeText(getApplicationContext(), "请输入内容", Toast.LENGTH_SHORT).show();
			} else {
				if (DeviceUtil.isNetworkAvailable(this)) {
					// 调用网络上传请求
					sendReplyComment();
				} else {
					ToastUtils.showShort(this, "请检查网络");
				}
			}
		}
	}
	
	private void sendReplyComment() 
	{
		
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("topic_id", topicpid);
		params.addBodyParameter("comment_pid", commentid);
		params.addBodyParameter("content", content);
		String url = webApi.postParam("/1.0/topic/comment");
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) 
			{
				// The response body is not read; any response reaching onSuccess counts as a
				// posted reply, and result code 1 tells the caller.
				MobclickAgent.onEvent(ReplyCommentActivity.this,
						"newComment");
				
				Toast.makeText(ReplyCommentActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
				
				setResult(1);
				dialog.dismiss();
				finish();
			}

			@Override
			public void onStart() {
				// The loading dialog is shown only once the request starts and is closed in both
				// the success and failure callbacks.
				dialog.show();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.dismiss();
				ToastUtils.HttpToast(error.getExceptionCode(), ReplyCommentActivity.this, 0);
			}
		});
	}

    @Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ForumReply"); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ForumReply"); 
		MobclickAgent.onPause(this);
	}
}
