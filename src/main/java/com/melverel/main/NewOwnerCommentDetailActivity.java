/*
 * Shows one neighbourhood topic with its comments in a paged pull-to-refresh list. onCreate builds
 * the header view and adapter in initViews, wires listeners in initEvents, then starts a refresh
 * whose listener calls loadData. Each successful page replaces the topic field, and page one also
 * refills the header through initLocationData. pageno is the page being requested and currpage the
 * last page that loaded, so a failed request can roll pageno back. Header buttons go through
 * onMyClick to the report, like, share and reply actions, and leaving returns the topic id with
 * result code 3.
 */
package com.melverel.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renrelin.frame.components.CircleImageView;
import com.renrelin.frame.pulltorefresh.PullToRefreshBase;
import com.renrelin.frame.pulltorefresh.PullToRefreshListView;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.LogUtil;
import com.melverel.R;
import com.melverel.adapter.TopicDetailAdapter;
import com.melverel.common.CommonActivity;
import com.melverel.components.CustomAlertView;
import com.melverel.photoview.ViewPagerActivity;
import com.melverel.ui.entity.CommunityTopic;
import com.melverel.ui.entity.ResultModel;
import com.melverel.util.ApplicationSetting;
import com.melverel.util.ParseJsonModelTask;
import com.melverel.util.ToastUtils;
import com.melverel.util.Tool;
import com.melverel.util.URLWebApi;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新业主评论详情
 */
public class NewOwnerCommentDetailActivity extends CommonActivity {

	/**
	 * Header row placed above the comment list; it stays GONE until the first page loads, so empty
	 * fields never show.
	 */
	private View view_header;
	private TextView tvPublishDetail, tvCommunityOwnerName, linli_zan,
			pingjiashu;
	private TextView linli_creat_time, tv_delete;
	private TopicDetailAdapter adapter;

	private CommunityTopic topic;
	private URLWebApi webapi;

	private Dialog dialog;
	private ApplicationSetting setting;

	private String topicid, yonghuid;
	private PullToRefreshListView rlvCommentlist;
	private ImageButton send;
	private LinearLayout picture_gridlayout;
	private ImageView wuye_icon;
	private ImageButton linli_fenxiang;

	private EditText edit;
	private AlertDialog editdialog;
	private CircleImageView user_image;
	/**
	 * pageno is the page about to be requested, and currpage is the last page that succeeded,
	 * which is used to undo pageno after a failed load.
	 */
	private int pageno = 1, currpage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commentlist);
		set_Title("邻里详情");
		initViews();
		initEvents();
		// Starting the refresh in code runs the pull-down listener, which sets pageno to 1 and
		// calls loadData, so the first page loads without a user gesture.
		rlvCommentlist.setRefreshing();
	}

	private void initEvents() {
		tv_delete.setOnClickListener(onclick);
		linli_zan.setOnClickListener(onclick);
		linli_fenxiang.setOnClickListener(onclick);

		// Only pull-down is allowed at first; loadData enables pull-up once the server reports
		// more comments than the adapter holds.
		rlvCommentlist.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		rlvCommentlist
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						pageno = 1;
						loadData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// pageno moves ahead before the request is sent; onFailure puts it back to
						// currpage.
						pageno++;
						loadData();
					}
				});
	}

	private void loadData() {
		// A list request that is still pending (not failed, succeeded or cancelled) is cancelled
		// first, so its late reply cannot overwrite the newer page.
		if (httphandler1 != null
				&& httphandler1.getState() != HttpHandler.State.FAILURE
				&& httphandler1.getState() != HttpHandler.State.SUCCESS
				&& httphandler1.getState() != HttpHandler.State.CANCELLED) {
			httphandler1.cancel();
		}

		HttpUtils http = new HttpUtils();
		StringBuilder sb = new StringBuilder();
		// For example, topic id "42" on page 2 gives "/1.0/topic/42?page=2&pagesize=10", which
		// webapi.getParam turns into the request URL.
		sb.append("/1.0/topic/").append(topicid).append(
				"?page=" + pageno + "&pagesize=10");
		String url = webapi.getParam(sb.toString());
		httphandler1 = http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String msg) {
						rlvCommentlist.onRefreshComplete();
						// Rolls back the increment from a pull-up, so the next pull-up asks for
						// the same page again.
						pageno = currpage;
						ToastUtils.HttpToast(exception.getExceptionCode(),
								mContext, 0);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						rlvCommentlist.onRefreshComplete();
						currpage = pageno;
						String result = responseInfo.result.toString();

						ParseJsonModelTask task = new ParseJsonModelTask(
								CommunityTopic.class, 2);
						CommunityTopic parsed = (CommunityTopic) task.parseStringValue(result);
						// totle is the total comment count read from the same response; it is
						// compared below with the number of rows the adapter holds.
						int totle = task.getTotle(result);
						if (parsed != null) {
							// Every page carries the topic fields, so topic is replaced on each
							// success, but initLocationData redraws the header only when pageno is
							// 1.
							topic = parsed;
							initLocationData();
							// Page one replaces the rows (pull-down, or a reload after a reply or
							// a delete); later pages are appended.
							if (pageno == 1) {
								adapter.changeDatas(topic.getCommentLists());
							} else {
								adapter.addDatas(topic.getCommentLists());
							}
						} else {
							ToastUtils.showShort(mContext, "加载数据失败");
						}

						// For example, with 25 comments in total and 20 rows loaded, pull-up stays
						// on for page 3; once all 25 are loaded, only pull-down remains. This
						// check also runs when parsing failed.
						if (adapter.getCount() < totle) {
							rlvCommentlist.setMode(PullToRefreshBase.Mode.BOTH);
						} else {
							rlvCommentlist.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
					}
				});

	}

	private void initLocationData() {
		// The header is drawn only for page one, so paging further does not rebuild the images.
		if (topic != null && pageno == 1) {
			// The reply button gets its listener only here, so replying is possible only once the
			// topic has loaded.
			send.setOnClickListener(onclick);
			view_header.setVisibility(View.VISIBLE);
			tv_delete.setText("举报");
			// The report link is hidden on the viewer's own topic; yonghuid is the logged-in user
			// id loaded from ApplicationSetting.
			if (topic.getUserId().equals(yonghuid)) {
				tv_delete.setVisibility(View.GONE);
			} else {
				tv_delete.setVisibility(View.VISIBLE);
			}
			ImageLoader.getInstance().displayImage(topic.getOwnerPhoto(),
					user_image, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							((ImageView) view)
									.setImageResource(R.drawable.log_img);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					});

			// An is_employee value of "1" shows the badge icon; any other value hides it.
			if (topic.getIs_employee().equals("1")) {
				wuye_icon.setVisibility(View.VISIBLE);
			} else {
				wuye_icon.setVisibility(View.GONE);
			}

			tvCommunityOwnerName.setText(topic.getOwnername());
			tvPublishDetail.setText(topic.getOwnertopicontent());
			linli_creat_time.setText(topic.getCreateDate());
			pingjiashu.setText(topic.getCommentNum());
			linli_zan.setText(topic.getPraiseNum());

			LinearLayout.LayoutParams llItemParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// The grid is cleared first, because a page-one reload after a reply or a delete would
			// otherwise add a second set of images.
			picture_gridlayout.removeAllViews();
			ArrayList<String> images = topic.getImages();
			LinearLayout children_ll = null;
			LinearLayout.LayoutParams imgParams;
			// 无论是几张图片高度都会根据宽度自适应
			int i = (DeviceUtil.getScreenWidth(mContext) - DeviceUtil.dip2px(
					mContext, 93)) / 3;
			// With no images the method returns here; the text fields of the header are already
			// set by this point.
			if (images == null || images.size() == 0) {
				return;
			}

			// A single image keeps its natural size, and adjustViewBounds lets its height follow
			// its aspect ratio.
			if (images.size() == 1) {
				int i1 = DeviceUtil.getScreenWidth(mContext)
						- DeviceUtil.dip2px(mContext, 78);
				imgParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				ImageView imgView = new ImageView(mContext);
				imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imgView.setAdjustViewBounds(true);
				imgView.setLayoutParams(imgParams);

				ImageLoader.getInstance().displayImage(images.get(0), imgView);
				imgView.setOnClickListener(new ImageClick(images, 0));
				picture_gridlayout.addView(imgView);
			} else {
				int columnCount = 3;
				int width = (DeviceUtil.getScreenWidth(mContext) - DeviceUtil
						.dip2px(mContext, 93)) / columnCount;
				// Two or four images use two columns, so four images form a 2x2 block; other
				// counts use three columns. With W as the screen width, a cell is (W - 93dp) / 3
				// in three columns or (W - 88dp) / 2 in two.
				if (images.size() == 2 || images.size() == 4) {
					columnCount = 2;
					width = (DeviceUtil.getScreenWidth(mContext) - DeviceUtil
							.dip2px(mContext, 88)) / columnCount;
				}
				// One LayoutParams object is shared by every cell, so each image is a square of
				// the same size with a 5dp gap on its right.
				imgParams = new LinearLayout.LayoutParams(width, width);
				imgParams.rightMargin = DeviceUtil.dip2px(mContext, 5);
				for (int i1 = 0; i1 < images.size(); i1++) {
					// Indexes 0, columnCount, 2*columnCount and so on start a new horizontal row;
					// with 5 images in 3 columns, the rows hold indexes 0–2 and 3–4.
					if (i1 % columnCount == 0) {
						children_ll = new LinearLayout(mContext);
						children_ll.setOrientation(LinearLayout.HORIZONTAL);
						picture_gridlayout.addView(children_ll, llItemParams);
					}
					ImageView imgView = new ImageView(mContext);
					imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imgView.setLayoutParams(imgParams);
					imgView.setImageResource(R.drawable.default_pic);
					ImageLoader.getInstance()
							.displayImage(images.get(i1), imgView);
					imgView.setOnClickListener(new ImageClick(images, i1));
					children_ll.addView(imgView);
				}
			}
		} else {
			return;
		}
	}

	/**
	 * Opens ViewPagerActivity on the tapped image, passing the whole URL list and the start index
	 * so the viewer can page through all of the topic's images.
	 */
	private class ImageClick implements View.OnClickListener {
		ArrayList<String> imageModeList;
		int position;

		public ImageClick(ArrayList<String> imageModeList, int positon) {
			this.imageModeList = imageModeList;
			this.position = positon;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, ViewPagerActivity.class);
			intent.putExtra("image_urls", imageModeList);
			intent.putExtra("image_index", position);
			startActivity(intent);
		}
	}

	@Override
	protected void onMyClick(View v) {

		// Gives the same result as the back key in onKeyDown: code 3 with the topic id for the
		// calling screen.
		if (v == parentbtn_left) {
			Intent intent = new Intent();
			intent.putExtra("topicid", topicid);
			setResult(3, intent);
			finish();
		} else if (v == tv_delete) {

			createDialog();

		} else if (v == linli_zan) {
			httpZan();
		} else if (v == linli_fenxiang) {
			httpShare();
		} else if (v == send) {
			// Request code 1 pairs with onActivityResult, which reloads page one when this reply
			// screen returns result 1.
			Intent intent = new Intent(this, ReplyCommentActivity.class);
			intent.putExtra("topicpid", topicid);
			intent.putExtra("comment_pid", "0");
			startActivityForResult(intent, 1);
		}

	}

	private void createDialog() {
		// The report dialog is built once and reused; later calls only clear the text box.
		if (this.editdialog == null) {
			this.edit = new EditText(this.mContext);
			edit.setBackgroundResource(R.drawable.border_cancer_edit);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = DeviceUtil.dip2px(mContext, 10);
			params.rightMargin = DeviceUtil.dip2px(mContext, 10);
			params.bottomMargin = DeviceUtil.dip2px(mContext, 10);
			TextView title = new TextView(mContext);
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			title.setPadding(0, DeviceUtil.dip2px(mContext, 10), 0, 0);
			title.setText(Html
					.fromHtml("<font color='#42a5ff'>输入举报内容</font>"));
			LinearLayout ll = new LinearLayout(mContext);
			ll.setOrientation(LinearLayout.VERTICAL);

			ll.addView(title, params);

			ll.addView(edit, params);

			AlertDialog.Builder Alertbuilder = new AlertDialog.Builder(this.mContext);
			Alertbuilder.setView(ll).setNegativeButton("取消", null);

			Alertbuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String code = edit.getText().toString();
					// An empty entry only shows a toast; the builder's positive button still
					// closes the dialog, so the user has to open it again.
					if (code.equals("")) {
						ToastUtils.showShort(mContext, "请填写举报内容");
						return;
					}

					httpZhuBao(code);
				}
			});

			this.editdialog = Alertbuilder.create();
		} else {
			edit.setText("");
		}
		this.editdialog.show();
	}

	/**
	 * Posts the report text together with the topic id; the loading dialog stays up until either
	 * callback dismisses it.
	 */
	private void httpZhuBao(String content) {
		HttpUtils http = new HttpUtils();
		String url = webapi.postParam("/1.0/topic/complain");
		RequestParams params = new RequestParams();
		// topic is set by now, because the report link sits in the header, which stays hidden
		// until a page has loaded.
		params.addBodyParameter("topic_id", topic.getId());
		params.addBodyParameter("content", content);
		dialog.show();
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException exception, String msg) {
						dialog.dismiss();
						ToastUtils.HttpToast(exception.getExceptionCode(), mContext,
								0);
					}

					@Override
					public void onSuccess(ResponseInfo<String> resultstring) {
						dialog.dismiss();

						try {
							JSONObject result = new JSONObject(
									resultstring.result).optJSONObject("result");
							ResultModel resultModel = new ResultModel();
							resultModel.setDatas(result);
							// A resultCode of "0" in the result object is treated as success here,
							// just as it is in httpShare and httpZan.
							if (resultModel.getResultCode().equals("0")) {
								ToastUtils.showShort(mContext, "举报成功");
							} else {
								ToastUtils.showShort(mContext, "举报失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				});
	}

	/**
	 * 对主题分享功能计数
	 */
	private void httpShare() {
		// Only records a share of this topic for the saved community on the server; the reply
		// shows either a thank-you or the server's message.
		String url = webapi.getParam("/1.0/topic/shareNum?topic_id="
				+ topic.getId() + "&community_id=" + setting.loadCommunityId());
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						dialog.show();
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						dialog.dismiss();
						// When the device is offline, a fixed string resource is shown instead of
						// the library's error message.
						if (!DeviceUtil.isNetworkAvailable(mContext)) {
							ToastUtils.showShort(mContext,
									R.string.webApi_text_2);
						} else {
							ToastUtils.showShort(mContext, msg);
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.dismiss();
						String result = responseInfo.result.toString();
						LogUtil.e("TGA", result);

						try {
							String resultmessage;
							JSONObject jsonobject = new JSONObject(result);
							resultmessage = jsonobject.optJSONObject("result")
									.optString("resultMessage");
							// On success a "newShare" analytics event is logged before the
							// thank-you dialog; otherwise the server's resultMessage is shown in
							// the dialog.
							if (jsonobject.optJSONObject("result")
									.optString("resultCode").equals("0")) {
								/**
								 * 友盟统计分享
								 */
								MobclickAgent.onEvent(
										NewOwnerCommentDetailActivity.this,
										"newShare");
								CustomAlertView
										.showAlertView(
												mContext,
												"提示",
												"谢谢您为分享功能投上了宝贵的一票",
												"确定", null, null, null, true);

							} else {
								CustomAlertView.showAlertView(mContext, "提示",
										resultmessage, "确定", null, null, null,
										true);
							}

						} catch (JSONException e) {

							e.printStackTrace();
						}
					}

				});
	}

	/**
	 * Sends a like for the topic; the button is disabled from onStart until either callback runs,
	 * so repeated taps cannot send overlapping requests.
	 */
	private void httpZan() {
		HttpUtils http = new HttpUtils();
		String url = webapi.postParam("/1.0/topic/clickGood");
		RequestParams params = new RequestParams();
		params.addBodyParameter("id", topicid);
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						linli_zan.setEnabled(false);
					}

					@Override
					public void onFailure(HttpException exception, String msg) {
						linli_zan.setEnabled(true);
						ToastUtils.HttpToast(exception.getExceptionCode(), mContext,
								0);
					}

					@Override
					public void onSuccess(ResponseInfo<String> resultString) {
						linli_zan.setEnabled(true);
						String result = resultString.result.toString();
						try {
							JSONObject jsonobject = new JSONObject(result);
							JSONObject result_obj = jsonobject
									.optJSONObject("result");

							if (result_obj.optString("resultCode").equals("0")) {

								// The new count is read from obj.good_num in the response and
								// replaces the number shown in the header.
								String num = jsonobject.optJSONObject("obj")
										.optString("good_num");

								linli_zan.setText(num);
								String resultMessage = result_obj
										.optString("resultMessage");
								/**
								 * 友盟统计赞
								 */
								MobclickAgent.onEvent(
										NewOwnerCommentDetailActivity.this,
										"newLike");

								// The same endpoint answers for both liking and unliking: only the
								// exact message "点赞成功" selects the filled icon, and any other
								// success message selects the plain one. setBounds is required
								// because setCompoundDrawables draws nothing without bounds.
								if (resultMessage.equals("点赞成功")) {
									Drawable leftdrawable = mContext
											.getResources().getDrawable(
													R.drawable.linli_icon1_zan_s);

									leftdrawable.setBounds(0, 0,
											leftdrawable.getMinimumWidth(),
											leftdrawable.getMinimumHeight());
									linli_zan.setCompoundDrawables(
											leftdrawable, null, null, null);
								} else {
									Drawable leftdrawable = mContext
											.getResources().getDrawable(
													R.drawable.linli_icon1_zan_n);

									leftdrawable.setBounds(0, 0,
											leftdrawable.getMinimumWidth(),
											leftdrawable.getMinimumHeight());
									linli_zan.setCompoundDrawables(
											leftdrawable, null, null, null);
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean mFlag;
		// Only the first back-key event (repeat count 0) finishes with result 3 and the topic id;
		// repeats from a held key go to the default handler.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			intent.putExtra("topicid", topicid);
			setResult(3, intent);
			finish();
			mFlag = true;
		} else {
			mFlag = super.onKeyDown(keyCode, event);
		}
		return mFlag;
	}

	private void initViews() {

		// setting, dialog and webapi must exist before any request is sent; onCreate calls
		// initViews before the first refresh.
		setting = new ApplicationSetting(mContext);
		yonghuid = setting.loadUser_id();
		this.dialog = Tool.createLoadingDialogCanCancle(this);
		webapi = new URLWebApi(mContext);
		rlvCommentlist = (PullToRefreshListView) findViewById(R.id.rlvCommentlist);
		send = (ImageButton) findViewById(R.id.btn_send);

		view_header = this.getLayoutInflater().inflate(
				R.layout.item_newneighbor, null);
		view_header.setVisibility(View.GONE);
		wuye_icon = (ImageView) view_header.findViewById(R.id.wuye_icon);
		user_image = (CircleImageView) view_header
				.findViewById(R.id.user_image);
		tv_delete = (TextView) view_header.findViewById(R.id.tv_delete);
		linli_creat_time = (TextView) view_header
				.findViewById(R.id.linli_creat_time);
		tvPublishDetail = (TextView) view_header
				.findViewById(R.id.tvPublishDetail);
		tvCommunityOwnerName = (TextView) view_header
				.findViewById(R.id.tvCommunityOwnerName);
		pingjiashu = (TextView) view_header.findViewById(R.id.pingjiashu);
		linli_zan = (TextView) view_header.findViewById(R.id.linli_zan);
		picture_gridlayout = (LinearLayout) view_header
				.findViewById(R.id.picture_gridlayout);
		linli_fenxiang = (ImageButton) view_header
				.findViewById(R.id.linli_fenxiang);
		// The header is added before setAdapter below, an order that ListView requires on older
		// Android versions.
		rlvCommentlist.getRefreshableView().addHeaderView(view_header);

		// topicid comes from the "id" extra and is used in the list, like and reply requests and
		// in the result returned to the caller.
		topicid = getIntent().getStringExtra("id");
		adapter = new TopicDetailAdapter(mContext, topicid);

		// After a comment is deleted through the adapter, page one reloads. The number set here is
		// the adapter's row count at callback time, and initLocationData replaces it with the
		// server's count once the reload succeeds.
		adapter.setDeleteListener(new TopicDetailAdapter.DeleteListener() {

			@Override
			public void deleteCallBack() {
				pageno = 1;
				rlvCommentlist.setRefreshing();
				pingjiashu.setText(String.valueOf(adapter.getCount()));
			}
		});

		rlvCommentlist.getRefreshableView().setAdapter(adapter);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When the reply screen returns 1, page one reloads so the new comment and the updated
		// counts show.
		if (requestCode == 1 && resultCode == 1) {
			pageno = 1;
			rlvCommentlist.setRefreshing();
		} else if (requestCode == 10103) {
			if (resultCode == RESULT_OK) {
				Tencent.onActivityResultData(requestCode, resultCode, data,
						null);
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page analytics are started here and ended in onPause under the same "ForumDetail" name,
		// so each visible stretch is counted as one page view.
		MobclickAgent.onPageStart("ForumDetail");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ForumDetail");
		MobclickAgent.onPause(this);
	}

}
