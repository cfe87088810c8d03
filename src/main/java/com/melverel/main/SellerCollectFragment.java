/*
 * Shows the user's collected shops in a pull-to-refresh list with a swipe-left delete button,
 * loading ten per page. onRefresh resets to page 1 and onLoadMore moves to the next page; both
 * call getData. getData cancels any unfinished request, clears the list when loading page 1,
 * appends the parsed shops, and enables load-more while fewer rows are held than the server's
 * total. The list passed to the adapter is the one later cleared, appended to and removed from,
 * each time followed by notifyDataSetChanged. A delete removes the row locally only after the
 * server answers errorCode 0.
 */
package com.melverel.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.melverel.R;
import com.melverel.Seller.SellerInfoActivity;
import com.melverel.adapter.SellerCollectAdapter;
import com.melverel.components.CustomAlertView;
import com.melverel.swipemenulistview.PullToRefreshSwipeMenuListView;
import com.melverel.swipemenulistview.SwipeMenu;
import com.melverel.swipemenulistview.SwipeMenuCreator;
import com.melverel.swipemenulistview.SwipeMenuItem;
import com.melverel.swipemenulistview.pulltorefresh.RefreshTime;
import com.melverel.ui.entity.CollectSeller;
import com.melverel.ui.entity.ResultModel;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SellerCollectFragment extends Fragment implements
		PullToRefreshSwipeMenuListView.IXListViewListener {
	private View rootView;

	private PullToRefreshSwipeMenuListView swlvGoodCollect; // 左滑删除的listview

	private SellerCollectAdapter mCollectGoodAdapter;

	private Context mContext;

	private List<CollectSeller> mCollectSellers;

	/**
	 * Last page that loaded successfully. onFailure copies it back into pageno, so a failed page
	 * is asked for again: after page 2 loads, onLoadMore asks for 3; if that fails, pageno returns
	 * to 2 and the next load-more asks for 3 again.
	 */
	private int currentPage = 1;

	private URLWebApi webApi;// URL请求工具

	/**
	 * Page sent with the next request; onRefresh sets it to 1 and onLoadMore increments it before
	 * calling getData.
	 */
	private int pageno = 1;

	private TextView empty;
	private Dialog deletedialog;
	HttpHandler<String> httpHandler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_collect, container, false);

		initView();
		initSellerCollectData();
		// No request is made here directly; within this class getData only runs from onRefresh and
		// onLoadMore.
		swlvGoodCollect.showHeaderLoading();
		return rootView;
	}

	private void initView() {
		mContext = getActivity();
		deletedialog = Tool.createLoadingDialog(mContext);
		webApi = new URLWebApi(mContext);

		swlvGoodCollect = (PullToRefreshSwipeMenuListView) rootView
				.findViewById(R.id.swlvGoodCollect);

		empty = (TextView) rootView.findViewById(android.R.id.empty);
		mCollectSellers = new ArrayList<CollectSeller>();

		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {

				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(mContext);
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set item title
				deleteItem.setTitle("删除");
				deleteItem.setTitleColor(getResources().getColor(R.color.white));
				// set item title fontsize
				deleteItem.setTitleSize(16);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};

		swlvGoodCollect.setMenuCreator(creator);
		swlvGoodCollect.setPullRefreshEnable(true);
		// Load-more starts off, and getData switches it on only while more collected shops remain
		// on the server.
		swlvGoodCollect.setPullLoadEnable(false);
		swlvGoodCollect.setXListViewListener(this);

		// 侧滑菜单点击事件
		swlvGoodCollect
				.setOnMenuItemClickListener(new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public void onMenuItemClick(final int position, SwipeMenu menu,
							int index) {
						// Index 0 is the only menu item the creator adds, the delete button.
						switch (index) {
						case 0:
							removeCollectSeller(position);

							break;
						}
					}
				});

		// 列表点击事件
		swlvGoodCollect.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions run one ahead of mCollectSellers, so the row at position 1 is
				// element 0.
				CollectSeller seller = mCollectSellers.get(position - 1);
				if (seller != null) {
					// A shop whose invalid flag is "1" shows the server's invalid_message in an
					// alert instead of opening, and the alert's callback is empty.
					if (seller.getInvalid() != null
							&& seller.getInvalid().equals("1")) {
						CustomAlertView.showAlertView(mContext, "提示",
								seller.getInvalid_message(), "确定",
								new CustomAlertView.OnAlertViewClickListener() {
									@Override
									public void OnAlertViewClick() {
									}
								}, null, null, true);
					} else {
						Intent intent = new Intent(mContext,
								SellerInfoActivity.class);
						// The shop page opens with shop_id, while removeCollectSeller sends the
						// collect record's own id.
						intent.putExtra("id", seller.getShop_id());
						mContext.startActivity(intent);
					}
				}
			}
		});

	}

	/**
	 * 取消收藏商家
	 */
	public void removeCollectSeller(int removeposition) {
		// The seller is captured before the request, so the success path removes this object
		// rather than whatever sits at the index when the response arrives.
		final CollectSeller seller = mCollectSellers.get(removeposition);

		RequestParams params = new RequestParams();
		params.addBodyParameter("id", seller.getId());

		String url = webApi.postParam("/1.0/customerCollectShops/deleteCollect");
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				deletedialog.dismiss();
				LogUtil.i("结果", responseInfo.result.toString());

				try {
					JSONObject object = new JSONObject(responseInfo.result
							.toString());

					// optString gives an empty string, never null, for a missing key, so a
					// response without errorCode falls to the else branch and shows errorMessage.
					if (object.optString("errorCode") != null
							&& object.optString("errorCode").equals("0")) {
						mCollectSellers.remove(seller);
						mCollectGoodAdapter.notifyDataSetChanged();
						Toast.makeText(mContext, "删除收藏成功", Toast.LENGTH_LONG)
								.show();
					} else {
						Toast.makeText(mContext,
								object.optString("errorMessage"),
								Toast.LENGTH_LONG).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, "删除收藏失败", Toast.LENGTH_LONG)
							.show();
				}

			}

			@Override
			public void onStart() {
				deletedialog.show();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				deletedialog.dismiss();
				ToastUtils.HttpToast(error.getExceptionCode(), mContext, 0);
			}
		});

	}

	public void initSellerCollectData() {
		mCollectGoodAdapter = new SellerCollectAdapter(mContext,
				mCollectSellers);
		swlvGoodCollect.setAdapter(mCollectGoodAdapter);
	}

	public void getData() {

		// A request that has not failed, succeeded or been cancelled is cancelled. This stops a
		// slow load-more from appending its page after a refresh has cleared the list.
		if (null != httpHandler) {
			if (httpHandler.getState() != HttpHandler.State.FAILURE
					&& httpHandler.getState() != HttpHandler.State.SUCCESS
					&& httpHandler.getState() != HttpHandler.State.CANCELLED) {
				httpHandler.cancel();
			}
		}

		StringBuilder param = new StringBuilder();// 拼接的参数字符串
		// With pageno 3 the path is /1.0/customerCollectShops?page=3&pagesize=10.
		param.append("/1.0/customerCollectShops?").append("page=").append(pageno)
				.append("&pagesize=10");

		String url = webApi.getParam(param.toString());

		HttpUtils http = new HttpUtils();

		httpHandler = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				swlvGoodCollect.setRefreshTime(RefreshTime
						.getRefreshTime(mContext.getApplicationContext()));
				swlvGoodCollect.stopRefresh();
				swlvGoodCollect.stopLoadMore();
				currentPage = pageno;

				// 第一页时清空商家列表
				if (pageno == 1 && mCollectSellers != null) {
					mCollectSellers.clear();
				}

				ResultModel resultModel = new ResultModel();
				JSONObject jsonObject = null;

				try {
					jsonObject = new JSONObject(responseInfo.result
							.toString());
				} catch (Exception e) {
					// An unparsable body only refreshes the adapter; the empty text and the
					// load-more state stay as they were.
					mCollectGoodAdapter.notifyDataSetChanged();
					return;
				}

				try {
					// The total is read through ResultModel from the nested "result" object, while
					// the rows come from the top-level "list" array.
					resultModel.setDatas(jsonObject.optJSONObject("result"));

					int mTotalSize = StringUtil.toInt(resultModel
							.getTotalSize());
					if (mTotalSize == 0) {
						empty.setText("暂无收藏商家");
						empty.setVisibility(View.VISIBLE);
					} else {
						empty.setVisibility(View.GONE);
					}
					// 解析商家列表，并保存起来
					org.json.JSONArray arrayList = jsonObject
							.optJSONArray("list");
					// If "list" is missing, optJSONArray returns null and length() throws, so the
					// catch below shows a load-failure toast.
					for (int i = 0; i < arrayList.length(); i++) {
						CollectSeller seller = new CollectSeller();
						seller.setDatas(arrayList.getJSONObject(i));
						mCollectSellers.add(seller);
					}
					mCollectGoodAdapter.notifyDataSetChanged();

					// With a total of 25, pages 1 and 2 give 20 rows and load-more stays on; page
					// 3 brings 25 and turns it off.
					if (mCollectSellers.size() < mTotalSize) {
						swlvGoodCollect.setPullLoadEnable(true);
					} else {
						swlvGoodCollect.setPullLoadEnable(false);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mCollectGoodAdapter.notifyDataSetChanged();
					Toast.makeText(mContext, "加载失败", Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				swlvGoodCollect.setRefreshTime(RefreshTime
						.getRefreshTime(mContext.getApplicationContext()));
				swlvGoodCollect.stopRefresh();
				swlvGoodCollect.stopLoadMore();
				pageno = currentPage;
				// Only the text changes; the empty view keeps the visibility set by the last
				// successful load.
				empty.setText("加载失败");
				ToastUtils.HttpToast(error.getExceptionCode(), mContext, 0);

			}
		});

	}

	private int dp2px(int dp) {
		// applyDimension returns pixels as a float, and the cast truncates it; at a density of
		// 2.0, 90 dp becomes 180 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	@Override
	public void onRefresh() {
		pageno = 1;
		getData();
	}

	@Override
	public void onLoadMore() {
		pageno++;
		getData();
	}

}
