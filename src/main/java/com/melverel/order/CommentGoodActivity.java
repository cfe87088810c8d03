/*
 * Collects a buyer's review of one purchased good and posts it to the goodsReview endpoint.
 * onCreate looks up the views, attaches the commit listener and fills in the order details passed
 * through the Intent extras. onActivityResult keeps mSelectPath in step with the camera or the
 * image picker. Tapping commit runs UpdateData, which reads the four ratings and the text,
 * compresses each chosen image and sends everything in one POST. The isruning flag is raised when
 * the request starts and cleared when it ends, and it turns away repeat taps; a success opens
 * CommentSuccessActivity and returns the order and good ids to the caller.
 */
package com.melverel.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renrelin.frame.utils.LogUtil;
import com.melverel.R;
import com.melverel.adapter.PainImageAdapter;
import com.melverel.common.CommonActivity;
import com.melverel.components.CustomGridView;
import com.melverel.ui.entity.ResultModel;
import com.melverel.util.ApplicationSetting;
import com.melverel.util.Bimp;
import com.melverel.util.BitmapUtil;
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
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表评论activity
 * 
 */
public class CommentGoodActivity extends CommonActivity {

	private static final long serialVersionUID = 1L;
	
	/**
	 * 总评分
	 */
	private RatingBar rbSellerranking1;
	
	/**
	 * 商品分
	 */
	private RatingBar rbSellerranking2;
	
	/**
	 * 配送分
	 */
	private RatingBar rbSellerranking3;

	/**
	 * 服务分
	 */
	private RatingBar rbSellerranking4;
	
	/**
	 * 商品评论内容
	 */
	private EditText etCommentcontent;
	
	/**
	 * 商品名称
	 */
	private TextView tvNickname;
	
	/**
	 * 购买日期
	 */
	private TextView tvTime;
	
	/**
	 * 商品价格
	 */
	private TextView tvGoodPrice;
	
	/**
	 * 商品图片
	 */
	private ImageView ivUserimg;
	
	/**
	 * 发表评论
	 */
	private Button btnCommit;
	
	/**
	 * Trimmed review text, read again from the EditText on every submission.
	 */
	private String info;
	
	/**
	 * Rating bar values, copied in UpdateData just before sending; if all four are zero, the
	 * submission is refused.
	 */
	private float allScore = 0;
	private float goodsScore = 0;
	private float deliveryScore = 0;
	private float serviceScore = 0;

	/**
	 * 最多可选图片数
	 */
	private static final int TotalSize = 5;
	/**
	 * Grid adapter limited to TotalSize images; onActivityResult also asks it for the path of the
	 * last camera shot.
	 */
	private PainImageAdapter adapter = null;
	/**
	 * Paths of the chosen images; the camera branch appends to this list, while the picker branch
	 * replaces it with the picker's own list.
	 */
	private ArrayList<String> mSelectPath;
	private CustomGridView grid;
	
	/**
	 * Folder name passed to BitmapUtil.saveBitmapFile together with ts and the image index when
	 * compressed copies are written.
	 */
	private String mulu = "commentimages";
	/**
	 * Set once in initView, so every submission from the same screen passes the same value.
	 */
	private String ts;
	
	/**
	 * Checked by onMyClick to refuse a second submission; only the request callbacks change it.
	 */
	private boolean isruning = false;// 标示是否上传数据
	private URLWebApi webApis = null;
	private Dialog loadingDialog;
	
	/**
	 * Order id from the "id" extra; it is sent with the review and returned to the caller in the
	 * result Intent.
	 */
	private String orderId;
	
	private String goodId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commentgood);
		set_Title(getResources().getString(R.string.commentgoodtitle));
		// initView must run first, because initEvents and initData use the views it looks up.
		initView();
		initEvents();
		initData();
	}

	/**
	 * 事件处理
	 */
	private void initEvents() {
		btnCommit.setOnClickListener(onclick);
	}

	/**
	 * 控件实例化
	 */
	private void initView() {
		webApis = new URLWebApi(this);
		loadingDialog = Tool.createLoadingDialog(this);
		// Integer division drops the milliseconds; for example, 12345 ms gives "12".
		Long tsLong = System.currentTimeMillis()/1000;
		ts = tsLong.toString();
		grid = (CustomGridView) findViewById(R.id.grid01);
		etCommentcontent = (EditText) findViewById(R.id.etCommentcontent);
		tvNickname = (TextView) findViewById(R.id.tvNickname);
		tvGoodPrice = (TextView) findViewById(R.id.tvGoodPrice);
		tvTime = (TextView) findViewById(R.id.tvTime);
		ivUserimg = (ImageView) findViewById(R.id.ivUserimg);
		btnCommit = (Button) findViewById(R.id.btnCommit);
		rbSellerranking1 = (RatingBar) findViewById(R.id.rbSellerranking1);
		rbSellerranking2 = (RatingBar) findViewById(R.id.rbSellerranking2);
		rbSellerranking3 = (RatingBar) findViewById(R.id.rbSellerranking3);
		rbSellerranking4 = (RatingBar) findViewById(R.id.rbSellerranking4);
		mSelectPath = new ArrayList<String>();
		adapter = new PainImageAdapter(this, TotalSize);
		grid = (CustomGridView) findViewById(R.id.grid01);
		grid.setAdapter(adapter);
		// Shows the empty list at start; later calls pass in whichever list object mSelectPath
		// currently holds.
		adapter.changeDatas(mSelectPath);
	}

	/**
	 * 设置数据
	 */
	private void initData() {
		orderId = getIntent().getStringExtra("id");
		goodId = getIntent().getStringExtra("goodid");
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("pic"), ivUserimg);
		tvNickname.setText(getIntent().getStringExtra("goodname"));
		// A missing extra is concatenated as the text "null", giving "￥null".
		tvGoodPrice.setText("￥"+getIntent().getStringExtra("price"));
		tvTime.setText("购买日期："+getIntent().getStringExtra("time"));
	}
	
	/**
	 * Validates the ratings, builds the request, attaches compressed copies of the chosen images
	 * and posts them; it runs only when isruning is false.
	 */
	private void UpdateData() {
		allScore = rbSellerranking1.getRating();
		goodsScore = rbSellerranking2.getRating();
		deliveryScore = rbSellerranking3.getRating();
		serviceScore = rbSellerranking4.getRating();
		info = etCommentcontent.getText().toString().trim();
		
		// One non-zero rating is enough to go ahead; the review text may be empty.
		if (allScore == 0 && goodsScore == 0 && deliveryScore == 0 && serviceScore == 0){
			ToastUtils.showShort(getApplicationContext(), "请对商品进行评价");
			return;
		}
		
		// A request that is still pending (not failed, succeeded or cancelled) is cancelled before
		// a new one is built.
		if (httphandler1 != null && httphandler1.getState() != HttpHandler.State.FAILURE &&
				httphandler1.getState() != HttpHandler.State.SUCCESS && httphandler1.getState() != HttpHandler.State.CANCELLED)
			httphandler1.cancel();

		HttpUtils http = new HttpUtils();
		String url = webApis.postParam("/1.0/goodsReview");
		RequestParams params = new RequestParams();
		params.addBodyParameter("order_id", orderId);
		params.addBodyParameter("goods_id", goodId);
		params.addBodyParameter("content", info);
		// Floats become text such as "4.0"; the fourth rating bar is sent as shop_score and the
		// first as total_score.
		params.addBodyParameter("goods_score", goodsScore + "");
		params.addBodyParameter("shop_score", serviceScore + "");
		params.addBodyParameter("shipping_score", deliveryScore + "");
		params.addBodyParameter("total_score", allScore + "");
		params.addBodyParameter("shop_id", getIntent().getStringExtra("shopid"));

		loadingDialog.show();
		int total = 0;
		String compresspath = "";
		// Entries equal to "delete" are skipped. total counts only images that produced a file, so
		// the parts are numbered without gaps: with three paths where the second fails, the first
		// and third go out as upload_file1 and upload_file2, and total is 2.
		for (int i = 0; i < mSelectPath.size(); i++) {
			if (!mSelectPath.get(i).equals("delete")) {
				compresspath = "";
				try {
					// A non-empty result from checkcache is used as it is; an empty one leads to
					// decoding a smaller bitmap, rotating it with reviewPicRotate and saving a new
					// file.
					compresspath = Bimp.checkcache(mSelectPath.get(i), this);
					if ("".equals(compresspath)) {
						Bitmap bitmap = Bimp.getSmallBitmap(mSelectPath.get(i));
						bitmap = BitmapUtil.reviewPicRotate(bitmap,mSelectPath.get(i));
						compresspath = BitmapUtil.saveBitmapFile(bitmap,this, mulu, ts, i, mSelectPath.get(i));
					}
				} catch (Exception e1) {
					// compresspath was reset before the try, so an exception leaves it empty and
					// that image is dropped instead of failing the whole submission.
					LogUtil.e("IOException", e1.getMessage());
				}
				if (compresspath != null && !compresspath.equals("")) {
					File picFile = new File(compresspath);
					params.addBodyParameter("upload_file" + (total + 1),picFile);
					total++;
				}
			}
		}

		// Added after the loop so it matches the number of upload_file parts actually attached.
		params.addBodyParameter("total", total + "");
		httphandler1 = http.send(HttpRequest.HttpMethod.POST, url, params,new RequestCallBack<String>() {
				@Override
				public void onLoading(long total, long current, boolean isUploading) {
					// Upload and reply progress is only logged.
					if (isUploading) {
						LogUtil.e("upload", "upload: " + current + "/" + total);
					} else {
						LogUtil.e("reply", "reply: " + current + "/" + total);
					}
				}
		
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// 成功之后的处理
					String value = responseInfo.result.toString();
					try {
						JSONObject all = new JSONObject(value);
						JSONObject result = all.optJSONObject("result");
						ResultModel resultModel = new ResultModel();
						resultModel.setDatas(result);
						// Both codes "0" and "1" count as success.
						if (resultModel.getResultCode().equals("0") || resultModel.getResultCode().equals("1")) {
							Intent intent = new Intent(CommentGoodActivity.this, CommentSuccessActivity.class);
							startActivity(intent);
							
							// Result code 1 equals Activity.RESULT_FIRST_USER, not RESULT_OK; the
							// caller gets the good id under "goodsia" and the order id under "id".
							Intent data = new Intent();
							data.putExtra("goodsia", goodId);
							data.putExtra("id", orderId);
							setResult(1, data);
							
							finish();
							
						} else {
							Toast.makeText(getApplicationContext(),
									resultModel.getResultMessage(),
									Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						LogUtil.e("JSONException", e.getMessage());
					}
					// Reached after the success branch, the error-message branch and a caught
					// JSONException, so in each of these cases the dialog closes and tapping
					// commit can send again.
					loadingDialog.dismiss();
					isruning = false;
				}
		
				@Override
				public void onStart() {
					// The busy flag goes up only when the request starts, not when UpdateData
					// begins.
					isruning = true;
				}
		
				@Override
				public void onFailure(HttpException error, String msg) {
					// Closes the dialog and clears the flag so the user can retry; the exception
					// code is handed to ToastUtils.HttpToast.
					loadingDialog.dismiss();
					isruning = false;
					ToastUtils.HttpToast(error.getExceptionCode(), CommentGoodActivity.this,0);
				}
			});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled camera or picker result leaves the list unchanged.
		if (resultCode == Activity.RESULT_OK){
			LogUtil.e("照片", "" + requestCode);
			if (requestCode == ApplicationSetting.PICK_FROM_CAMERA) {
				// Appends the camera file's path and broadcasts a media scan request for that file
				// so it is added to the device's media store.
				String carmeraPath = adapter.getCarmeraPath();
				mSelectPath.add(carmeraPath);
				Intent intentScan = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(carmeraPath)));
				this.sendBroadcast(intentScan);
			} else if (requestCode == ApplicationSetting.PICK_FROM_FILE) {
				// Replaces the whole list with the picker's "select_result"; the upload loop then
				// reads this new list.
				mSelectPath = data.getStringArrayListExtra("select_result");
			}
			
			adapter.changeDatas(mSelectPath);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onMyClick(View v) {
		super.onMyClick(v);
		if (v == btnCommit) {
			// A tap while a request is running shows a toast instead of sending again.
			if (isruning) {
				Toast.makeText(this, "数据上传中", Toast.LENGTH_SHORT).show();
				return;
			}
			UpdateData();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng page tracking is paired across onResume and onPause under the same page name.
		MobclickAgent.onPageStart("OrderRate");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("OrderRate");
		MobclickAgent.onPause(this);
	}
}
