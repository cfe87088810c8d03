/*
 * Runs a shop search for the text passed in the launching intent under "key" and lists the
 * matching shops. onCreate must call initViews first, because it reads the key and creates webApi,
 * the loading dialog and the views that initEvents and searchSeller use. searchSeller posts one
 * request. Its callback either fills mCommerialtanantcontent and hands it to the adapter, or shows
 * a not-found row when the server reports zero results. Tapping a row opens SellerInfoActivity for
 * that shop's id.
 */
package com.melverel.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.melverel.R;
import com.melverel.Seller.SellerInfoActivity;
import com.melverel.adapter.CommerialClassifyContentAdapter;
import com.melverel.common.CommonActivity;
import com.melverel.ui.entity.Commercialtenant;
import com.melverel.util.ToastUtils;
import com.melverel.util.Tool;
import com.melverel.util.URLWebApi;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchResult extends CommonActivity implements View.OnClickListener {

	/**
	 * Search text read from the intent extra "key" in initViews and sent unchanged as searchText;
	 * it is null when the extra is missing.
	 */
	private String key;

	private Dialog loadingDialog;
	private URLWebApi webApi;
	private ImageButton btnLeft;
	private TextView mtitle;
	private ListView sellers_lv;
	private List<Commercialtenant> mCommerialtanantcontent;
	private CommerialClassifyContentAdapter mCommerialContentadapter;
	/**
	 * Despite its name, this view is attached as a list header, not a footer, and only when the
	 * search reports no shops.
	 */
	private TextView sellers_footer_tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_searchresult);
		this.initViews();
		initEvents();
		searchSeller(key);
	}

	private void initEvents() {
		this.btnLeft.setOnClickListener(this);

		sellers_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(SearchResult.this,
						SellerInfoActivity.class);
				// The index comes from the row id cast to int, so this lookup relies on the
				// adapter reporting ids that match positions in mCommerialtanantcontent.
				String sellerId = mCommerialtanantcontent.get((int) id).getId();
				// Ids that are missing, empty or the literal text "null" are ignored, so tapping
				// such a row does nothing.
				if (sellerId != null && !"".equals(sellerId) && !"null".equals(sellerId)) {
					intent.putExtra("id", sellerId);
					startActivity(intent);
				}
			}
		});

	}

	private void initViews() {
		webApi = new URLWebApi(SearchResult.this);
		key = getIntent().getStringExtra("key");
		loadingDialog = Tool.createLoadingDialog(SearchResult.this);
		btnLeft = (ImageButton) this.findViewById(R.id.ibtn_left);
		mtitle = (TextView) this.findViewById(R.id.tv_top_title);
		mtitle.setText("搜索结果");
		sellers_lv = (ListView) findViewById(R.id.sellers_lv);

		mCommerialContentadapter = new CommerialClassifyContentAdapter(
				SearchResult.this); // 商品类别的商家列表的适配器

		sellers_footer_tv = new TextView(SearchResult.this);
		sellers_footer_tv.setText("没有查到该商家");
		sellers_footer_tv.setGravity(Gravity.CENTER);

	}

	@Override
	public void onClick(View v) {

		if (v == btnLeft) {
			finish();
		}

	}

	/**
	 * Posts with category_id 0, page 1 and pagesize 100, so at most the first 100 matches are
	 * shown and no further page is ever requested.
	 */
	public void searchSeller(String searchtxt) {

		RequestParams params = new RequestParams();
		params.addBodyParameter("searchText", searchtxt);
		params.addBodyParameter("category_id", "0");
		params.addBodyParameter("pagesize", "100");
		params.addBodyParameter("page", "1");

		String url = webApi.postParam("/1.0/shop/search");

		HttpUtils http = new HttpUtils();

		httphandler1 = http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						String result = responseInfo.result.toString();
						if (result != null && result.equals("[]")) {
						}
						try {

							// A body that is not a JSON object, such as a bare array, throws here,
							// and the catch below reports a load failure.
							JSONObject jsonObject = new JSONObject(result);

							mCommerialtanantcontent = new ArrayList<Commercialtenant>();// 商品类别的商家列表的数据

							// optJSONArray returns null when "ShopList" is missing; with a
							// non-zero total the loop then throws, and the catch turns that into
							// the failure toast.
							org.json.JSONArray arrayList = jsonObject
									.optJSONArray("ShopList");

							// getInt throws when "total" is absent, and the catch below then
							// dismisses the dialog and tells the user the load failed.
							int total = jsonObject.getInt("total");

							if (total == 0) {

								// 提示行不可点击，避免点击时按无效的下标取商家
								sellers_lv.addHeaderView(sellers_footer_tv, null, false);
								// The header is added before setAdapter because older Android
								// releases reject header views added after an adapter is set.
								sellers_lv.setAdapter(mCommerialContentadapter);

							} else {

								// 解析搜索到的商家，并保存起来
								for (int i = 0; i < arrayList.length(); i++) {
									Commercialtenant aCtenant = new Commercialtenant();
									aCtenant.setDatas(arrayList
											.getJSONObject(i));
									mCommerialtanantcontent.add(aCtenant);
								}

								// The adapter is attached first and then given the parsed list.
								// With a non-zero total and an empty ShopList, the list shows no
								// rows and no not-found header.
								sellers_lv.setAdapter(mCommerialContentadapter);
								mCommerialContentadapter
										.changeDatas(mCommerialtanantcontent);

							}

							// The dialog shown in onStart is dismissed on every outcome: here, in
							// the catch, and in onFailure.
							loadingDialog.dismiss();
						} catch (Exception e) {
							loadingDialog.dismiss();
							ToastUtils.showShort(SearchResult.this, "数据加载失败");
						}

					}

					@Override
					public void onStart() {
						loadingDialog.show();
					}

					@Override
					public void onFailure(HttpException error, String msg) {

						loadingDialog.dismiss();
						ToastUtils.HttpToast(error.getExceptionCode(),
								SearchResult.this, 0);
					}
				});
	}

}
