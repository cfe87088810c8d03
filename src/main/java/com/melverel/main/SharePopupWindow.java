/*
 * Shows a bottom share sheet as a PopupWindow whose grid lists five targets: QQ, Qzone, WeChat
 * chat, WeChat Moments and Sina Weibo. The constructor builds the view at once. A tap on a grid
 * cell maps the cell position to one share method and then dismisses the sheet. Each method reads
 * title, text, link and images from the same ShareModel and hands them to that platform's SDK. QQ
 * and Qzone share one Tencent instance, while WeChat and Weibo clients are created on each tap. QQ
 * and Qzone outcomes go back through the caller's Handler as messages 1, 2 and 3.
 */
package com.melverel.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.melverel.R;
import com.melverel.ui.entity.ShareModel;
import com.melverel.util.ApplicationSetting;
import com.melverel.util.ToastUtils;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/**
 * 分享弹出框
 */
public class SharePopupWindow extends PopupWindow {
	/**
	 * Labels indexed by grid position. The order must match shareIcons and the position checks in
	 * share, or a cell would show one platform and share to another.
	 */
	private String[] shareNames = { "QQ", "Qzone", "微信", "朋友圈", "新浪微博" };
	/**
	 * Icons in the same order as shareNames; ShareAdapter reads both arrays with the same
	 * position.
	 */
	private int[] shareIcons = { R.drawable.sns_qqfriends_icon,
			R.drawable.sns_qzone_icon, R.drawable.sns_weixin_icon,
			R.drawable.sns_weixin_timeline_icon, R.drawable.sns_sina_icon };
	private Activity context;
	private ShareModel model;
	/**
	 * Static, so the instance made by the latest constructor call replaces any earlier one for
	 * every popup.
	 */
	private static Tencent tencent;
	/**
	 * Receives the outcome codes sent by BaseUiListener; only the QQ and Qzone paths report
	 * through it.
	 */
	private Handler handler;

	public SharePopupWindow(Activity cx, ShareModel model,IWeiboShareAPI msina, Handler handler) {
		super();
		this.context = cx;
		this.model = model;
		// The view is built before handler is assigned, which works because handler is only read
		// later, inside share callbacks.
		showShareWindow();
		this.handler=handler;
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
	}

	/**
	 * Inflates the share layout and fills its grid with ShareAdapter. It sets the window to full
	 * width and content height, and makes it focusable so it takes touch and key input while
	 * shown.
	 */
	public void showShareWindow() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.share_layout, null);
		GridView gridView = (GridView) view.findViewById(R.id.share_gridview);
		ShareAdapter adapter = new ShareAdapter();
		gridView.setAdapter(adapter);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dismiss();
			}
		});
		this.setContentView(view);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setAnimationStyle(R.style.AnimBottom);
		// ARGB color with alpha 0xC8, giving a mostly opaque black backdrop behind the grid.
		ColorDrawable dw = new ColorDrawable(0xC8000000);
		this.setBackgroundDrawable(dw);
		// Passes this popup so the listener can dismiss it after starting a share.
		gridView.setOnItemClickListener(new ShareItemClickListener(this));
	}

	private class ShareItemClickListener implements AdapterView.OnItemClickListener {

		private PopupWindow pop;

		public ShareItemClickListener(PopupWindow pop) {
			this.pop = pop;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// 调用第三方分享
			share(position);

			// Runs after share(position) returns, so the sheet closes whether a share started, a
			// not-installed toast appeared or nothing happened.
			pop.dismiss();
		}

	}

	/**
	 * Positions outside 0 to 4 match no branch and do nothing; the grid only has five cells
	 * because getCount returns 5.
	 */
	private void share(int position) {
		if (position == 0) {
			qq();
		} else if (position == 1) {
			qzone();
		} else if (position == 2) {
			weixin();
		} else if (position == 3) {
			pengyouquan();
		} else if (position == 4) {
			sinaweibo();
		}

	}
	/**
	 * Returns the bytes a bitmap holds: getByteCount on API 12 and up, otherwise row stride times
	 * height. For example, a 100 by 100 ARGB_8888 bitmap gives 400 × 100 = 40000 bytes either way.
	 */
	@SuppressLint("NewApi")
	private int getbitmapsize(Bitmap bmp){
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB_MR1){
			return bmp.getByteCount();
		}else{
			return bmp.getRowBytes()*bmp.getHeight();
		}
	} 
	/**
	 * Shares a webpage object to Sina Weibo, using an app key chosen by
	 * ApplicationSetting.isCeshi. registerApp runs before the install and support checks. Clients
	 * above the shown support level get a WeiboMultiMessage request, and others get the single
	 * WeiboMessage form with the same content. Without the Weibo app, only a toast is shown.
	 */
	private void sinaweibo(){
		
		IWeiboShareAPI msina;
		if(ApplicationSetting.isCeshi){
			msina=WeiboShareSDK.createWeiboAPI(context,"YOUR_WEIBO_TEST_APP_KEY");
		}else{
			msina=WeiboShareSDK.createWeiboAPI(context,"YOUR_WEIBO_APP_KEY");
		}
		msina.registerApp();
		// 判断是否安装新浪微博客户端
		if(msina.isWeiboAppInstalled()){
			// 判断是否支持微博多消息
			if(msina.getWeiboAppSupportAPI()>10351){
				WeiboMultiMessage message = new WeiboMultiMessage();
				WebpageObject wo = new WebpageObject();
				// Each share gets a fresh GUID as the object's identity.
				wo.identify = Utility.generateGUID();
				//标题
				wo.title=model.getTitle();
				//内容
				wo.description=model.getText();
				//图片
				Bitmap bm=BitmapFactory.decodeResource(context.getResources(), R.drawable.share_icon);
				// The thumbnail is always the bundled share_icon, not one of the model's images.
				wo.setThumbImage(bm);
				wo.actionUrl=model.getTitleurl();
				message.mediaObject=wo;
				// 初始化新浪微博分享请求
				SendMultiMessageToWeiboRequest request=new SendMultiMessageToWeiboRequest();
				// A millisecond timestamp serves as the transaction id that tells requests apart.
				request.transaction=String.valueOf(System.currentTimeMillis());
				request.multiMessage=message;
				
				msina.sendRequest(context,request);
			}else{
				WeiboMessage message = new WeiboMessage();
				WebpageObject wo = new WebpageObject();
				wo.identify = Utility.generateGUID();
				//标题
				wo.title=model.getTitle();
				//内容
				wo.description=model.getText();
				//图片
				Bitmap bm=BitmapFactory.decodeResource(context.getResources(), R.drawable.share_icon);
				wo.setThumbImage(bm);
				wo.actionUrl=model.getTitleurl();
				message.mediaObject=wo;
				// 初始化新浪微博分享请求
				SendMessageToWeiboRequest request=new SendMessageToWeiboRequest();
				request.transaction=String.valueOf(System.currentTimeMillis());
				request.message = message;
				msina.sendRequest(context,request);
			}
		}else{
			ToastUtils.showShort(context, "您还未安装新浪微博客户端");
		}
	}

	/**
	 * 调用微信分享
	 */
	private void weixin() {
		// Builds a WeChat client with the test or production app id chosen by
		// ApplicationSetting.isCeshi, and registers it before checking that the app is installed.
		IWXAPI api;
		if(ApplicationSetting.isCeshi){
			api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_TEST_APP_ID", true);
			api.registerApp("YOUR_WECHAT_TEST_APP_ID");
		}else{
			api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
			api.registerApp("YOUR_WECHAT_APP_ID");
		}
		if (!api.isWXAppInstalled()) {
			Toast.makeText(context, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
		} else {
			WXWebpageObject obj = new WXWebpageObject();
			obj.webpageUrl = model.getTitleurl();
			// Link card built from the model: titleurl as the webpage URL, title and text as title
			// and description.
			WXMediaMessage message = new WXMediaMessage(obj);
			message.title=model.getTitle();
			message.description=model.getText();
			Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.share_icon);
			message.setThumbImage(bmp);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = System.currentTimeMillis()+"";
			req.message = message;
			// Scene 0 is the WeChat chat session, so the user picks a contact to send to.
			req.scene = 0;
			api.sendReq(req);
		}
	}

	/**
	 * 调用微信朋友圈分享
	 */
	private void pengyouquan() {
		IWXAPI api;
		if(ApplicationSetting.isCeshi){
			api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_TEST_APP_ID", true);
			api.registerApp("YOUR_WECHAT_TEST_APP_ID");
		}else{
			api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
			api.registerApp("YOUR_WECHAT_APP_ID");
		}
		if (!api.isWXAppInstalled()) {
			Toast.makeText(context, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
		} else {
			WXWebpageObject obj = new WXWebpageObject();
			obj.webpageUrl = model.getTitleurl();
			WXMediaMessage message = new WXMediaMessage(obj);
			// Moments gets the model text as its title and no description, unlike the chat share.
			message.title=model.getText();
			Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.share_icon);
			message.setThumbImage(bmp);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// A fixed transaction id here, unlike the timestamp used for chat shares.
			req.transaction = "webpage";
			req.message = message;
			// Scene 1 posts to the WeChat Moments timeline.
			req.scene = 1;
			api.sendReq(req);
		}
	}

	/**
	 * 调用QQ空间分享
	 */
	private void qzone() {

		// Qzone share carrying the model's title, text and link; the outcome arrives at
		// BaseUiListener.
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", model.getTitle());
		params.putString("summary",
				model.getText());
		params.putString("targetUrl",
				model.getTitleurl());
		// Qzone takes a list of image URLs. A null or empty list falls back to one default image.
		if (model.getImageslist() != null&&model.getImageslist().size()>0) {
			params.putStringArrayList("imageUrl",
					model.getImageslist());
		} else {
			ArrayList<String> list=new ArrayList<String>();
			list.add("http://images.example/app/share_icon.png");
			params.putStringArrayList("imageUrl",
					list);
		}
		tencent.shareToQzone(context, params, new BaseUiListener());
	}

	/**
	 * 调用QQ分享
	 */
	private void qq() {
		// QQ takes a single image URL, so only the first entry of the model's list is sent. A null
		// or empty list falls back to the default image.
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", model.getTitle());
		params.putString("summary", model.getText());
		params.putString("targetUrl", model.getTitleurl());
		if (model.getImageslist() != null&&model.getImageslist().size()>0) {
			params.putString("imageUrl", model.getImageslist().get(0));
		} else {
			params.putString("imageUrl",
					"http://images.example/app/share_icon.png");
		}
		// The result comes back through BaseUiListener as a handler message.
		tencent.shareToQQ(context, params, new BaseUiListener());
	}

	/**
	 * Turns Tencent SDK outcomes into handler messages: 1 for complete, 2 for error, 3 for cancel.
	 * What each code triggers is up to the handler's owner.
	 */
	class BaseUiListener implements IUiListener {

		public void onComplete(Object response) {
			handler.sendEmptyMessage(1);
			Log.e("TGA", "complete");
		}

		public void onError(UiError e) {
			handler.sendEmptyMessage(2);
			Log.e("TGA", "error");
		}

		public void onCancel() {
			handler.sendEmptyMessage(3);
			Log.e("TGA", "cancle");
		}

	}

	/**
	 * Grid adapter with one cell per share target. It reuses convertView and rebinds the icon and
	 * label by position.
	 */
	class ShareAdapter extends BaseAdapter {
		LayoutInflater inflater = LayoutInflater.from(context);

		public int getCount() {
			// Fixed at 5 to match the two arrays, so adding a target means updating the arrays,
			// this count and share together.
			return 5;
		}

		public Object getItem(int position) {
			return shareNames[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.share_item, null);
			}
			ImageView shareIcon = (ImageView) convertView
					.findViewById(R.id.share_icon);
			TextView shareTitle = (TextView) convertView
					.findViewById(R.id.share_title);
			shareIcon.setImageResource(shareIcons[position]);
			shareTitle.setText(shareNames[position]);
			return convertView;
		}

	}
}
