/*
 * Shows one product's detail screen. It reads the product id from the launching intent, fetches
 * the product and the first page of its reviews over HTTP, and fills the views from the responses,
 * including a web view with the HTML description and a review list. onCreate runs initView,
 * initEvents and then the two requests, so the views, the web API helper, the loading dialogs and
 * the review adapter all exist before any callback fires. onMyClick compares the clicked view
 * against the stored fields to handle back, reviews, favouriting through a login check and a POST,
 * the cart, and the order built from the quantity popup. Scrolling fades in the title bar, and
 * finish cancels the detail request while it is still running.
 */
package com.melverel.main;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.LogUtil;
import com.melverel.R;
import com.melverel.Seller.SellerInfoActivity;
import com.melverel.adapter.GoodUserCommentAdapter;
import com.melverel.common.CommonActivity;
import com.melverel.components.CustomAlertView;
import com.melverel.components.GoodAddAndSubView;
import com.melverel.components.ScrollViewNew;
import com.melverel.order.SureOrderActivity;
import com.melverel.shopcart.ShopCartActivity;
import com.melverel.ui.entity.ErrorMessage;
import com.melverel.ui.entity.Good;
import com.melverel.ui.entity.GoodUserComment;
import com.melverel.ui.entity.Seller;
import com.melverel.ui.entity.ShopCart;
import com.melverel.util.ApplicationSetting;
import com.melverel.util.CheckLogin;
import com.melverel.util.HTMLDecoder;
import com.melverel.util.ToastUtils;
import com.melverel.util.Tool;
import com.melverel.util.URLWebApi;
import com.melverel.view.xlistview.XListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the scroll listener so that ScrollViewNew reports its offsets to onScrollChanged,
 * which sets the title bar alpha.
 */
public class GoodDetailActivity extends CommonActivity implements ScrollViewNew.OnScrollChangedListener{

	private ImageButton ibtn_left,ibtnDissPurchase,ibtncart;
	private XListView lvUsercommentdetails;
	private RelativeLayout rllayoutsellerinfo,rl_container,rlTopGoodinfo,topLayout;
	private URLWebApi webApi;
	private TextView tvGoodPriceOld,tvRule,tvShopAddress,tvSellerName,tvMobilePhone,tvUsercomments,tvSalenumber,tvGoodname,tvGoodPrice;
	private Button btnAddtoshopcart,btnBuyatonce;
	private ImageView ivStoreicon,ivGoodpic;
	/**
	 * Set only when buyConfirmBtn is clicked, from the popup's add/subtract control, and then
	 * written into the order's ShopCart as a string.
	 */
	private int goodnum; //选购商品数量
	protected SharedPreferences sharedPreferences = null;
	private Animation mAnimation;
	private ImageView mAnimImageView;
	private ScrollViewNew scrollview;
	
	private LinearLayout ibtnCollection,llRule;
	/**
	 * Favourite state taken from the product data. It is compared against "0" and "1" and sent as
	 * the flag field of the favourite POST; the local "1" path in onMyClick resets it to "0".
	 */
	private String isCollect;
	/**
	 * Handle for the product detail request only, kept so finish can cancel it while in flight;
	 * the review and favourite requests are not tracked.
	 */
	private HttpHandler<String> httphandler1;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gooddetail);
		initView();
		initEvents();
		requestGoodData();
		requestGoodUserComment();
	}
	/**
	 * The popup fields below are assigned only inside openPurchasePanel, so buyConfirmBtn stays
	 * null until a popup has been built and the buyConfirmBtn branch of onMyClick cannot match
	 * before then.
	 */
	private View popUpView;
	private PopupWindow popupWindow;
	private Button buyConfirmBtn;
	private GoodAddAndSubView gvGoodaccount;
	private ImageView ivDetailSkuImg;
	private TextView tvDetailSkuTitle,tvDetailSkuPrice;
	private float screenWidth;
	private float imageheight;
	private WebView goodWebviewdetail;
	private LinearLayout goods_detail_bottom;
	/**
	 * dialog covers the favourite POST, and dialogdialog, the cancellable variant, covers the
	 * product detail request.
	 */
	private Dialog dialog,dialogdialog;
	/**
	 * Null until the detail response parses; the click handlers check it before acting.
	 */
	private Good mGoodDetail;
	private GoodUserCommentAdapter mUsercommentAdapter;
	private TextView tvCurrentGoodNum;
	private ImageView ivCollectStatus;
	/**
	 * Review count reported by the server, which can be larger than mGoodComment, since that list
	 * only holds the single page requested.
	 */
	private int totalSize = 0;
	private String choiceViewgoodId;
	private CheckLogin checklogin;
	private View vGone1;
	/**
	 * Shared with mUsercommentAdapter: the review callback appends to this list and then notifies
	 * the adapter.
	 */
	private List<GoodUserComment> mGoodComment = new ArrayList<GoodUserComment>(); // 商品的用户点评列表
	/**
	 * 计算商品图片的高度
	 */
	public void caculateGoodPicHeight(){
		// On a 1080 px wide screen, imageheight becomes 1080 / 1.8 = 600, while the top block is
		// given a 1080 × 1080 square.
		screenWidth = DeviceUtil.getScreenPixels(this).widthPixels;
		imageheight = screenWidth / scale;
		RelativeLayout.LayoutParams rLayoutPara = (RelativeLayout.LayoutParams) rlTopGoodinfo.getLayoutParams();
		rLayoutPara.width = (int) screenWidth;
		rLayoutPara.height = (int) (screenWidth);
		rlTopGoodinfo.setLayoutParams(rLayoutPara);
	}
	/**
	 * 计算商家图片高度
	 */
	public void caculateSellerPicHeight(){
		ViewGroup.LayoutParams rLayoutPara = ivStoreicon.getLayoutParams();
		// 88 dp is converted to pixels for the current density and applied to both sides, so the
		// shop logo is square.
		rLayoutPara.width = DeviceUtil.dip2px(getApplicationContext(), 88);
		rLayoutPara.height = DeviceUtil.dip2px(getApplicationContext(), 88);
		ivStoreicon.setLayoutParams(rLayoutPara);
		ivStoreicon.invalidate();
	}
	/**
	 * Divided into the screen width to give imageheight. As a field initialiser it runs before
	 * onCreate, so it is already set when initView calls caculateGoodPicHeight.
	 */
	private float scale = 1.8f;
	
	private void requestGoodUserComment() {
		StringBuilder relativeUrl = new StringBuilder();
		relativeUrl.append("/1.0/goodsReview?");
		relativeUrl.append("goods_id=");
		if (choiceViewgoodId != null &&!StringUtils.isEmpty(choiceViewgoodId)) {
			// With an id, the path becomes /1.0/goodsReview?goods_id=<id>&page=1&pagesize=5;
			// without one, it ends after goods_id= with no paging parameters.
			relativeUrl.append(choiceViewgoodId).append("&page=").append(1).append("&pagesize=5");
		}
		// URLWebApi.getParam turns the relative path into the request URL, whereas requestGoodData
		// uses webApi.get.
		String param = webApi.getParam(relativeUrl.toString());
		
		final HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, param,
				new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current, boolean isUploading) {

					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result.toString());
							JSONArray arrayList = jsonObject.optJSONArray("goods_reviews");
							// getInt throws when count is missing, and the catch then skips the
							// whole update, leaving the header text and the list untouched.
							totalSize = jsonObject.getInt("count");
							tvUsercomments.setText("网友点评(" + totalSize + ")");
							// The header becomes clickable and the list visible whenever a
							// goods_reviews array is present, even an empty one.
							if(arrayList != null){
								for(int i = 0;i < arrayList.length();i ++){
									GoodUserComment aGoodComment = new GoodUserComment();
									aGoodComment.setDatas(arrayList.getJSONObject(i));
									// Entries are appended to the list the adapter holds rather
									// than replacing it.
									mGoodComment.add(aGoodComment);
								}
								mUsercommentAdapter.notifyDataSetChanged();
								tvUsercomments.setOnClickListener(onclick);
								tvUsercomments.setVisibility(View.VISIBLE);
								lvUsercommentdetails.setVisibility(View.VISIBLE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onStart() {
						
					}
					
					// Network failures are ignored, and the review section keeps whatever state it
					// had.
					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});
	}
	/**
	 * 显示用户点评列表
	 */
	
	private void initUserCommentInfo(){
		// The adapter keeps mGoodComment, so it has to exist before the review callback calls
		// notifyDataSetChanged; initView calls this before either request starts.
		mUsercommentAdapter = new GoodUserCommentAdapter(this,mGoodComment);
		lvUsercommentdetails.setAdapter(mUsercommentAdapter);
	}
	
	/**
	 * 显示商品详情列表
	 */
	
	private void initGoodDetailInfo(){
		
		// An absent, empty or literal "null" id means the response held no usable product. An
		// alert lets the user leave, and the rest of the method is skipped.
		if(mGoodDetail == null || mGoodDetail.getId() == null ||  mGoodDetail.getId().equals("") || mGoodDetail.getId().equals("null")){
			Dialog dialog = CustomAlertView.showAlertView(this, "提示", "该商品已失效", "确定",
					new CustomAlertView.OnAlertViewClickListener() {
						@Override
						public void OnAlertViewClick() {
							GoodDetailActivity.this.finish();
						}
					}, null, null, true);

			// Any key on the alert, including Back, finishes the activity; returning false lets
			// the dialog still process the key.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(
						DialogInterface dialog,
						int keyCode,
						KeyEvent event) {
					GoodDetailActivity.this.finish();
					return false;
				}
			});
			return;
		}
		ImageLoader.getInstance().displayImage(mGoodDetail.getGoodImgUrl(), ivGoodpic);
		if(mGoodDetail.getName() != null){
			tvGoodname.setText(mGoodDetail.getName());
		}
		if(mGoodDetail.getSales() != null){
			tvSalenumber.setVisibility(View.GONE);
			tvSalenumber.setText(getResources().getString(R.string.salenummsg) + mGoodDetail.getSales());
		}
		if(mGoodDetail.getShopAddr() != null && !mGoodDetail.getShopAddr().equals("null")){
			tvShopAddress.setText(mGoodDetail.getShopAddr());
		}
		if(mGoodDetail.getMarket_price() != null && !mGoodDetail.getMarket_price().equals("null")){
			tvGoodPriceOld.setText("￥"+mGoodDetail.getMarket_price());
			// Strike-through is ORed into the paint's existing flags, so the market price shows as
			// the crossed-out old price.
			tvGoodPriceOld.getPaint().setFlags(tvGoodPriceOld.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		}
		
		if(mGoodDetail.getDeliveryInfo() != null && mGoodDetail.getDeliveryInfo().size() > 0){
			boolean flag = false;
			String text = "";
			for(int i = 0; i < mGoodDetail.getDeliveryInfo().size(); i ++){
				// Descriptions that are neither empty nor the literal "null" are joined with
				// newlines, and flag records whether any was found. For example, descs "A", "null"
				// and "B" give "A\nB".
				if(!mGoodDetail.getDeliveryInfo().get(i).getDescs().equals("null") && !mGoodDetail.getDeliveryInfo().get(i).getDescs().equals("")){
					if(flag == false){
						text = mGoodDetail.getDeliveryInfo().get(i).getDescs();
					}else{
						
						text = text + "\n" + mGoodDetail.getDeliveryInfo().get(i).getDescs();
					}
					flag = true;
				}
			}
			// With no usable description, the rule text and its divider vGone1 are hidden. When
			// the delivery list itself is null or empty, neither view is touched.
			if(!flag){
				vGone1.setVisibility(View.GONE);
				tvRule.setVisibility(View.GONE);
			}else{
				tvRule.setText(text);
			}
			
		}
		// Rows are cleared first, so each call rebuilds the guarantee rows from scratch.
		llRule.removeAllViews();
		
		if(mGoodDetail.getShop_goods_category_descs() != null && !mGoodDetail.getShop_goods_category_descs().equals("null")
				&& !mGoodDetail.getShop_goods_category_descs().equals("")){
			// Each ';'-separated part becomes one inflated item_good_text row, so "a;b" gives two
			// rows. String.split drops trailing empty parts, so "a;" gives one row.
			String[] textString = mGoodDetail.getShop_goods_category_descs().split(";");
			// A value of just ";" splits to an empty array, which adds no rows while llRule stays
			// visible.
			if(textString.length > 0){
				for(int i = 0; i < textString.length; i ++){
					View view = LayoutInflater.from(this).inflate(R.layout.item_good_text, null);
					TextView tvText = (TextView) view.findViewById(R.id.tvQualityAssurance);
					tvText.setText(textString[i]);
					llRule.addView(view);
				}
				
			}
		}else{
			llRule.setVisibility(View.GONE);
		}
		
		if(mGoodDetail.getCustomer_price() != null){
			tvGoodPrice.setText(getResources().getString(R.string.money_unit) + mGoodDetail.getCustomer_price());
		}
		if(mGoodDetail.getShopName() != null){
			tvSellerName.setText(mGoodDetail.getShopName());
		}
		if(mGoodDetail.getShopTel() != null){
			tvMobilePhone.setText(mGoodDetail.getShopTel());
		}
		if(mGoodDetail.getShop_logo() != null){
			ImageLoader.getInstance().displayImage(mGoodDetail.getShop_logo(), ivStoreicon);
		}
		if(mGoodDetail.getDescription_html() !=null){
			
			// JavaScript, zoom and a wide viewport are enabled before loading, and SINGLE_COLUMN
			// with overview mode fits the description to the screen width.
			goodWebviewdetail.getSettings().setJavaScriptEnabled( true );
			goodWebviewdetail.getSettings().setSupportZoom(true);
			goodWebviewdetail.getSettings().setBuiltInZoomControls(true);
			goodWebviewdetail.getSettings().setUseWideViewPort(true);
			goodWebviewdetail.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			goodWebviewdetail.getSettings().setLoadWithOverviewMode(true);
			// The stored HTML is decoded by HTMLDecoder before loadData. The web view's visibility
			// is only changed by the client set below.
			goodWebviewdetail.loadData(HTMLDecoder.decode(mGoodDetail.getDescription_html()), "text/html;charset=UTF-8", null);
			goodWebviewdetail.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// The view is made visible both when the page finishes and on an error, so a
					// failed load still reveals it and also shows a toast.
					goodWebviewdetail.setVisibility(View.VISIBLE);
				}
	
				@Override
				public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
					ToastUtils.showShort(getApplicationContext(), "数据加载失败");
					goodWebviewdetail.setVisibility(View.VISIBLE);
				}
			});
		}
		// isCollect is stored whatever the launch source, even when the icon below is left alone.
		isCollect = mGoodDetail.getIs_collect_good();
		// The icon reflects the favourite state only when the launching intent has from =
		// "collect". The "from" extra has to be present, because equals is called on it directly.
		if(getIntent().getStringExtra("from").equals("collect")){
			if(isCollect.equals("0")){
				ivCollectStatus.setImageResource(R.drawable.collection_normal);
			}else{
				ivCollectStatus.setImageResource(R.drawable.collection_select);
			}
		}
			// Replaces the onclick listener that initEvents set on this layout, because this runs
			// later from the detail callback. Tapping opens SellerInfoActivity with the shop id.
			rllayoutsellerinfo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mGoodDetail != null){
						Intent intent = new Intent(GoodDetailActivity.this,
								SellerInfoActivity.class);
						intent.putExtra("id", mGoodDetail.getShop_id());
						startActivity(intent);
					}
				}
			});
	}
	
	/**
	 * 请求商品详情
	 */
	private void requestGoodData() {
		// The id is read again here although initView already set it; a null or empty id gives the
		// bare /1.0/goods/ path.
		choiceViewgoodId = getIntent().getStringExtra("goodid");
		LogUtil.e("商品详情",choiceViewgoodId);
		StringBuilder relativeUrl = new StringBuilder();
		relativeUrl.append("/1.0/goods/");
		if (choiceViewgoodId != null &&
				!StringUtils.isEmpty(choiceViewgoodId)) {
			relativeUrl.append(choiceViewgoodId);
		}
		String param = webApi.get(relativeUrl.toString());
		
		HttpUtils http = new HttpUtils();
		// Only this handler is stored, for finish to cancel.
		httphandler1 = http.send(HttpRequest.HttpMethod.GET, param,
					new RequestCallBack<String>() {
						@Override
						public void onLoading(long total, long current, boolean isUploading) {

						}
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// The loading dialog shown in onStart is dismissed first, whatever the
							// outcome.
							dialogdialog.dismiss();
							JSONObject jsonObject = null;
							try {
								// The content and the bottom bar become visible before parsing, so
								// they show even when parsing or filling fails.
								scrollview.setVisibility(View.VISIBLE);
								
								goods_detail_bottom.setVisibility(View.VISIBLE);
								LogUtil.e("TGA",responseInfo.result.toString());
								jsonObject = new JSONObject(responseInfo.result.toString());
								mGoodDetail = new Good();
								mGoodDetail.setDatas(jsonObject);
								// Any exception from parsing, from Good.setDatas or from
								// initGoodDetailInfo lands in the catch below.
								initGoodDetailInfo();
							} catch (Exception e) {
								try {
									// If the body was valid JSON whose code is "200", its message
									// is shown and the activity finishes on confirm or on any key;
									// any other code leaves the screen as it is. A missing code or
									// message makes getString throw, which shows a toast and
									// finishes. A body that was not JSON leaves jsonObject null,
									// and nothing more happens.
									if(jsonObject != null){
										if(jsonObject.getString("code").equals("200")){
											Dialog dialog = CustomAlertView.showAlertView(GoodDetailActivity.this, "提示", jsonObject.getString("message"), "确定",
													new CustomAlertView.OnAlertViewClickListener() {
														@Override
														public void OnAlertViewClick() {
															GoodDetailActivity.this.finish();
														}
													}, null, null, true);
						
											dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
												@Override
												public boolean onKey(
														DialogInterface dialog,
														int keyCode,
														KeyEvent event) {
													GoodDetailActivity.this.finish();
													return false;
												}
											});
										}
									}
								} catch (JSONException e1) {
									e1.printStackTrace();
									ToastUtils
									.showShort(GoodDetailActivity.this, "数据异常");
									GoodDetailActivity.this.finish();
								}
							}
						}
						
						@Override
						public void onStart() {
							dialogdialog.show();
						}
						
						@Override
						public void onFailure(HttpException error, String msg) {
							dialogdialog.dismiss();
							ToastUtils.HttpToast(error.getExceptionCode(),
									GoodDetailActivity.this, 0);
						}
					});
	}

	private void initEvents() {
		 
		// These six views share the onclick listener, and onMyClick tells them apart by reference.
		btnAddtoshopcart.setOnClickListener(onclick);
		btnBuyatonce.setOnClickListener(onclick);
		ibtn_left.setOnClickListener(onclick);
		ibtnCollection.setOnClickListener(onclick);
		rllayoutsellerinfo.setOnClickListener(onclick);
		ibtncart.setOnClickListener(onclick);
		scrollview.setOnScrollListener(this);
	}

	private void initView() {
		
		// Both loading dialogs are built before any request because the request callbacks show and
		// dismiss them.
		dialog = Tool.createLoadingDialog(this);
		
		dialogdialog = Tool.createLoadingDialogCanCancle(this);
		choiceViewgoodId = getIntent().getStringExtra("goodid");
		rlTopGoodinfo = (RelativeLayout) findViewById(R.id.rlTopGoodinfo);
		topLayout = (RelativeLayout) findViewById(R.id.topLayout);
		sharedPreferences = getSharedPreferences("melverel", Context.MODE_PRIVATE);
		webApi = new URLWebApi(this);
		checklogin = new CheckLogin(this);
		scrollview = (ScrollViewNew) findViewById(R.id.scrollview);
		tvUsercomments = (TextView) findViewById(R.id.tvUsercomments);
		goods_detail_bottom = (LinearLayout) findViewById(R.id.goods_detail_bottom);
		ibtn_left = (ImageButton) findViewById(R.id.ibtn_left);
		ivGoodpic = (ImageView) findViewById(R.id.ivGoodpic);
		tvGoodname = (TextView) findViewById(R.id.tvGoodname);
		tvSalenumber = (TextView) findViewById(R.id.tvSalenumber);
		tvGoodPrice = (TextView) findViewById(R.id.tvGoodPrice);
		btnAddtoshopcart = (Button) findViewById(R.id.btnAddtoshopcart);
		btnBuyatonce = (Button) findViewById(R.id.btnBuyatonce);
		ivStoreicon = (ImageView) findViewById(R.id.ivStoreicon);
		tvSellerName = (TextView) findViewById(R.id.tvSellerName);
		tvMobilePhone = (TextView) findViewById(R.id.tvMobilePhone);
		tvShopAddress = (TextView) findViewById(R.id.tvShopAddress);
		tvGoodPriceOld = (TextView) findViewById(R.id.tvGoodPriceOld);
		tvRule = (TextView) findViewById(R.id.tvRule);
		vGone1 = findViewById(R.id.vGone1);
		rllayoutsellerinfo = (RelativeLayout) findViewById(R.id.rllayoutsellerinfo);
		rl_container = (RelativeLayout) findViewById(R.id.rl_container);
		ibtncart = (ImageButton) findViewById(R.id.ibtnCart);
		goodWebviewdetail = (WebView) findViewById(R.id.goodWebviewdetail);
		lvUsercommentdetails = (XListView) findViewById(R.id.lvUsercommentdetails);
		// Paging and pull-to-refresh are switched off, since only one fixed page of reviews is
		// requested.
		lvUsercommentdetails.setPullLoadEnable(false);
		lvUsercommentdetails.setPullRefreshEnable(false);
		goodWebviewdetail.getSettings().setDefaultTextEncodingName("UTF-8");
		ibtnCollection = (LinearLayout) findViewById(R.id.ibtnCollection);
		llRule = (LinearLayout) findViewById(R.id.llRule);
		ivCollectStatus = (ImageView) findViewById(R.id.ivCollectStatus);
		tvCurrentGoodNum = (TextView) findViewById(R.id.tvCurrentGoodNum);
		mAnimImageView = (ImageView) findViewById(R.id.cart_anim_icon);
		caculateGoodPicHeight();
		initUserCommentInfo();
		// Starts the title bar at alpha 91 (255 - 164). This equals what onScrollChanged computes
		// at scroll 0 (550 / 6 = 91 in integer division), so the first scroll does not make it
		// jump.
		int dy = 255 - 164;
		topLayout.setBackgroundColor(Color.argb(dy, 56, 154, 224));
		topLayout.invalidate();
	}

	public void finish() {
		if(httphandler1 != null){
			// The detail request is cancelled only while still pending, that is, not failed,
			// succeeded or already cancelled. Back, the cart button and both invalid-product
			// alerts all reach this method.
			if (httphandler1.getState() != HttpHandler.State.FAILURE
					&& httphandler1.getState() != HttpHandler.State.SUCCESS
					&& httphandler1.getState() != HttpHandler.State.CANCELLED) {
				httphandler1.cancel();
			}
		}
		super.finish();
	};

	@Override
	public void onMyClick(View v) {
		// Each branch compares the clicked view by reference with a stored field.
		if (v == ibtn_left) {
			finish();
		}else if(v == tvUsercomments){
			Intent intent = new Intent(GoodDetailActivity.this, GoodCommentDetail.class);
			intent.putExtra("goodid", choiceViewgoodId);
			startActivity(intent);
		}else if (v == btnAddtoshopcart) {
			// Shows a "coming soon" toast and nothing else.
			Toast.makeText(this, "敬请期待", Toast.LENGTH_SHORT).show();
		}else if (v == ibtnCollection) {
			// Favouriting requires a loaded product and a passing ApplicationSetting.CheckLogin.
			// The login key is then checked through checkloginkey, and the callback continues only
			// on success.
			if(mGoodDetail != null){
				if(ApplicationSetting.CheckLogin(this)){
					checklogin.checkloginkey(null, new CheckLogin.CheckedCallBack(){
						@Override
						public void onCallBack(boolean issuccess) {
							if(issuccess){
								// Outside the favourites flow, a value of "1" is handled locally
								// with a toast, the selected icon and isCollect set to "0", and no
								// request is sent. Otherwise the current isCollect is posted as
								// the flag.
								if(!getIntent().getStringExtra("from").equals("collect")){
									if(isCollect.equals("1")){
										ToastUtils.showLong(GoodDetailActivity.this, "您已收藏该商品");
										ivCollectStatus.setImageResource(R.drawable.collection_select);
										isCollect = "0";
									}else{
										HttpUtils http = new HttpUtils();
										RequestParams params = new RequestParams();
										params.addBodyParameter("goods_id", choiceViewgoodId);
										params.addBodyParameter("flag", isCollect);
										String sURL = webApi
												.postParam("/1.0/customerCollectGoods");
										http.send(HttpRequest.HttpMethod.POST, sURL, params,
												new RequestCallBack<String>() {
													@Override
													public void onLoading(long total, long current, boolean isUploading) {

													}
													@Override
													public void onSuccess(ResponseInfo<String> responseInfo) {
														dialog.dismiss();
														LogUtil.i("返回的结果", responseInfo.result.toString());
														String result = responseInfo.result.toString();
														ErrorMessage errorMessage = new ErrorMessage();
														errorMessage.setDatas(result);
														// Response codes: "1" shows the selected icon with a
														// success toast, "3" shows the normal icon with a
														// cancel toast, and "2" and "4" change nothing.
														if(errorMessage.getErrorCode().equals("1")){
															ivCollectStatus.setImageResource(R.drawable.collection_select);
															Toast.makeText(GoodDetailActivity.this, getResources().getString(R.string.collectsuccessmsg), Toast.LENGTH_SHORT).show();
														}else if(errorMessage.getErrorCode().equals("2")){
														}else if(errorMessage.getErrorCode().equals("3")){
															ivCollectStatus.setImageResource(R.drawable.collection_normal);
															Toast.makeText(GoodDetailActivity.this, getResources().getString(R.string.collectcancelmsg), Toast.LENGTH_SHORT).show();
														}else if(errorMessage.getErrorCode().equals("4")){
														}
													}
													@Override
													public void onStart() {
														dialog.show();
													}
													@Override
													public void onFailure(HttpException error, String msg) {
														dialog.dismiss();
														ToastUtils.HttpToast(error.getExceptionCode(),GoodDetailActivity.this, 0);
													}
												});
									}
								}else{
									// When opened from favourites, every tap posts the current
									// isCollect, with the same handling of response codes as
									// above.
									HttpUtils http = new HttpUtils();
									RequestParams params = new RequestParams();
									params.addBodyParameter("goods_id", choiceViewgoodId);
									params.addBodyParameter("flag", isCollect);
									String sURL = webApi
											.postParam("/1.0/customerCollectGoods");
									http.send(HttpRequest.HttpMethod.POST, sURL, params,
											new RequestCallBack<String>() {
												@Override
												public void onLoading(long total, long current, boolean isUploading) {

												}
												@Override
												public void onSuccess(ResponseInfo<String> responseInfo) {
													dialog.dismiss();
													LogUtil.i("返回的结果", responseInfo.result.toString());
													String result = responseInfo.result.toString();
													ErrorMessage errorMessage = new ErrorMessage();
													errorMessage.setDatas(result);
													if(errorMessage.getErrorCode().equals("1")){
														ivCollectStatus.setImageResource(R.drawable.collection_select);
														Toast.makeText(GoodDetailActivity.this, getResources().getString(R.string.collectsuccessmsg), Toast.LENGTH_SHORT).show();
													}else if(errorMessage.getErrorCode().equals("2")){
													}else if(errorMessage.getErrorCode().equals("3")){
														ivCollectStatus.setImageResource(R.drawable.collection_normal);
														Toast.makeText(GoodDetailActivity.this, getResources().getString(R.string.collectcancelmsg), Toast.LENGTH_SHORT).show();
													}else if(errorMessage.getErrorCode().equals("4")){
													}
												}
												@Override
												public void onStart() {
													dialog.show();
												}
												@Override
												public void onFailure(HttpException error, String msg) {
													dialog.dismiss();
													ToastUtils.HttpToast(error.getExceptionCode(),GoodDetailActivity.this, 0);
												}
											});
								}
							}
						}
					});
						
				}
			}
			
		} else if (v == btnBuyatonce) {
			// Buy-now also only shows the "coming soon" toast; the order path runs through
			// buyConfirmBtn instead.
			Toast.makeText(this, "敬请期待", Toast.LENGTH_SHORT).show();
		} else if (v == ibtncart) {
			if(mGoodDetail != null){
				if(ApplicationSetting.CheckLogin(this)){
					Intent intent = new Intent(GoodDetailActivity.this, ShopCartActivity.class);
					startActivity(intent);
					// After the cart screen starts, this screen finishes, which also cancels a
					// pending detail request.
					finish();
				}
			}
		}else if(v == buyConfirmBtn){
			// Order confirmation from the quantity popup. Dismissing the popup first also restores
			// the window alpha through its dismiss listener.
			popupWindow.dismiss();
			goodnum = gvGoodaccount.getNum();
			// 下单商品信息
			ArrayList<Seller> purchaseSellers = new ArrayList<>();
			ArrayList<ShopCart> shopcarts = new ArrayList<>();
			Seller aseller = new Seller();
			ShopCart shopcart = new ShopCart();
			// Without a loaded product, the seller gets an empty item list and no delivery info,
			// yet the order screen still opens.
			if(mGoodDetail != null){
				aseller.setName(mGoodDetail.getShopName());
				shopcart.setGoodImgUrl(mGoodDetail.getGoodImgUrl());
				shopcart.setNumber(String.valueOf(goodnum));
				shopcart.setGood_price(mGoodDetail.getCustomer_price());
				shopcart.setGood_id(mGoodDetail.getId());
				shopcart.setGood_name(mGoodDetail.getName());
				shopcart.setDeliveryInfo(mGoodDetail.getDeliveryInfo());
				shopcarts.add(shopcart);
			}
			aseller.setChildlistview(shopcarts);
			if (aseller.getChildlistview() != null
					&& aseller.getChildlistview().size() > 0) {
				// The seller's delivery info is copied from its first and only item.
				aseller.setSellerdeliveryInfo(aseller.getChildlistview().get(0).getDeliveryInfo());
			}
			purchaseSellers.add(aseller);
			Intent intent = new Intent(this, SureOrderActivity.class);
			// The single-seller list goes out as the purchaseGoodDetails extra, together with
			// submitflag "0".
			intent.putExtra("purchaseGoodDetails", purchaseSellers);
			intent.putExtra("submitflag", "0");
			startActivity(intent);
		}
	}

	/**
	 * 打开立即购买页面
	 */
	
	private void openPurchasePanel(View view){
		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		// Dims the activity window to 30% while the popup is open; onDismiss sets the alpha back
		// to 1.
		params.alpha = 0.3f;
		getWindow().setAttributes(params);
		LayoutInflater inflater = (LayoutInflater)this.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
		// The popup views are inflated afresh on every call, so buyConfirmBtn and gvGoodaccount
		// always refer to the latest popup.
		popUpView = inflater.inflate(R.layout.dialog_sku_select, null);
		buyConfirmBtn = (Button) popUpView.findViewById(R.id.buyConfirmBtn);
		buyConfirmBtn.setOnClickListener(onclick);
		gvGoodaccount = (GoodAddAndSubView) popUpView.findViewById(R.id.gvGoodaccount);
		ivDetailSkuImg = (ImageView) popUpView.findViewById(R.id.ivDetailSkuImg);
		if(mGoodDetail != null){
			ImageLoader.getInstance().displayImage(mGoodDetail.getGoodImgUrl(), ivDetailSkuImg);
		}
		tvDetailSkuTitle = (TextView) popUpView.findViewById(R.id.tvDetailSkuTitle);
		if(mGoodDetail != null){
			tvDetailSkuTitle.setText("商品名称:"+mGoodDetail.getName());
		}
		ibtnDissPurchase = (ImageButton) popUpView.findViewById(R.id.ibtnDissPurchase);
		tvDetailSkuPrice = (TextView) popUpView.findViewById(R.id.tvDetailSkuPrice);
		if(mGoodDetail != null){
			tvDetailSkuPrice.setText(getResources().getString(R.string.money_unit) + mGoodDetail.getCustomer_price());
		}
		// The popup is full width, content height and focusable; showAtLocation anchors it at the
		// bottom centre of the window that holds the given view.
		popupWindow = new PopupWindow(popUpView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true); //设置pop的大小
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is needed for outside touches and Back to dismiss a PopupWindow on
		// older Android releases.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams params = 
					       getWindow().getAttributes(); 
					       params.alpha=1f; 
					       getWindow().setAttributes(params); 
						
			}
		});
		ibtnDissPurchase.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The web view is detached from rl_container and then destroyed, but only if it was found
		// in the layout.
		if (goodWebviewdetail != null) { 
			rl_container.removeView(goodWebviewdetail);
            goodWebviewdetail.removeAllViews();
            goodWebviewdetail.destroy();
        }
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng page and session tracking start here and end in onPause under the same page name,
		// so the two calls stay paired.
		MobclickAgent.onPageStart("ShopPage3"); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ShopPage3");
		MobclickAgent.onPause(this);
	}
	@Override
	public void onScrollChanged(View who, int l, int t, int oldl, int oldt) {
		LogUtil.e("scrollY", "" + who.getScrollY());
		int scrollY = 550 + who.getScrollY();// 当前scrollview的滚动值加上初始偏移
		// 根据滑动距离调整标题栏透明度
		if (scrollY / 6 <= 255) {
			// Alpha equals scrollY / 6 in integer division, because dy simplifies to that value. A
			// scroll of 0 gives 91, and 430 gives 980 / 6 = 163. From a scroll of 986 the sum
			// reaches 1536 and the quotient 256, so updates stop and the bar keeps its last alpha.
			int dy = 255 - (255 - scrollY / 6);
			topLayout.setBackgroundColor(Color.argb(dy, 56, 154, 224));
			topLayout.invalidate();
		}
	}
	
}
