/*
 * Shows the paged user reviews of one good, whose id comes from the "goodid" intent extra, in a
 * pull-to-refresh list. Pulling down reloads page 1 and pulling up asks for the next page. Both go
 * through loadData, which cancels any pending request and fetches ten reviews per page. Its
 * success callback replaces or extends mGoodComment and switches the list between pull-down-only
 * and both directions, depending on whether more reviews remain than the server's count. onResume
 * and onPause report this page to the analytics agent.
 */
package com.melverel.main;

import android.os.Bundle;
import android.widget.ListView;

import com.renrelin.frame.pulltorefresh.PullToRefreshBase;
import com.renrelin.frame.pulltorefresh.PullToRefreshListView;
import com.melverel.R;
import com.melverel.adapter.GoodUserCommentAdapter;
import com.melverel.common.CommonActivity;
import com.melverel.ui.entity.GoodUserComment;
import com.melverel.util.ToastUtils;
import com.melverel.util.URLWebApi;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodCommentDetail extends CommonActivity {

	private PullToRefreshListView xlistview;
	/**
	 * Created with the field, so the adapter built in initViews always gets a non-null list.
	 */
	private List<GoodUserComment> mGoodComment = new ArrayList<GoodUserComment>();
	private GoodUserCommentAdapter mUsercommentAdapter;
	private String choiceViewgoodId;
	/**
	 * Page requested by the next call to loadData.
	 */
	private int pageno = 1;
	/**
	 * Last page that loaded successfully; failures roll pageno back to it.
	 */
	private int currentno = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goodcommentdetail);
		set_Title("评论详情");
		initViews();
		initEvents();
		xlistview.setRefreshing();
	}

	private void loadData() {
		// A request that is still running is cancelled, so a late reply cannot mix into a newer
		// page.
		if (httphandler1 != null
				&& httphandler1.getState() != HttpHandler.State.FAILURE
				&& httphandler1.getState() != HttpHandler.State.SUCCESS
				&& httphandler1.getState() != HttpHandler.State.CANCELLED) {
			httphandler1.cancel();
		}
		StringBuilder sb = new StringBuilder();
		sb.append("/1.0/goodsReview?goods_id=");
		// When the id is null or empty, only the prefix is sent, without page or size parameters.
		if (choiceViewgoodId != null && !StringUtils.isEmpty(choiceViewgoodId))
			sb.append(choiceViewgoodId).append("&page=").append(pageno)
					.append("&pagesize=").append(10);
		String url = new URLWebApi(this).getParam(sb.toString());
		HttpUtils http = new HttpUtils();
		httphandler1 = http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Page 1 is cleared here before the body is parsed, so a failed parse
						// leaves the list empty.
						currentno = pageno;
						xlistview.onRefreshComplete();
						if (currentno == 1 && mGoodComment != null) {
							mGoodComment.clear();
							mUsercommentAdapter.notifyDataSetChanged();
						}
						try {
							JSONObject jsonObject = new JSONObject(
									responseInfo.result.toString());
							JSONArray jsonArray = jsonObject
									.optJSONArray("goods_reviews");
							// getInt throws JSONException when "count" is missing or not a number;
							// the catch below then shows the exception message.
							int totalSize = jsonObject.getInt("count");
							if (jsonArray != null) {
								for (int i = 0; i < jsonArray.length(); i++) {
									GoodUserComment aGoodComment = new GoodUserComment();
									aGoodComment.setDatas(jsonArray
											.getJSONObject(i));
									mGoodComment.add(aGoodComment);
								}
								mUsercommentAdapter.notifyDataSetChanged();
							}
							// Mode.BOTH enables pull-up loading only while more reviews exist;
							// with a count of 12, page 1 gives 10 < 12 (BOTH) and page 2 gives 12
							// (pull-down only).
							if (mGoodComment.size() < totalSize) {
								xlistview.setMode(PullToRefreshBase.Mode.BOTH);
							} else {
								xlistview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtils.showShort(getApplicationContext(),
									e.getMessage());
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						xlistview.onRefreshComplete();
						// Restores the last loaded page so the next pull-up asks for the failed
						// page again.
						pageno = currentno;
						ToastUtils.HttpToast(error.getExceptionCode(),
								getApplicationContext(), 0);

					}
				});
	}

	private void initEvents() {
		// Starts with pull-down only; loadData widens it to both directions once the count shows
		// more pages.
		xlistview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		xlistview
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
						// Increments before loading; onFailure undoes the increment by copying
						// currentno back.
						pageno++;
						loadData();
					}
				});
	}

	private void initViews() {
		choiceViewgoodId = getIntent().getStringExtra("goodid");
		xlistview = (PullToRefreshListView) findViewById(R.id.lvUsercommentdetails);
		mUsercommentAdapter = new GoodUserCommentAdapter(GoodCommentDetail.this,
				mGoodComment);
		xlistview.getRefreshableView().setAdapter(mUsercommentAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same page name, so the analytics session
		// spans the time the screen is in the foreground.
		MobclickAgent.onPageStart("ShopPage4");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ShopPage4");
		MobclickAgent.onPause(this);
	}
}
