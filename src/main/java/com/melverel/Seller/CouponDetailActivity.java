/*
 * Shows a coupon as a QR code built from the "content" intent extra, with the shop name, coupon
 * name and remark taken from other extras. onCreate writes the QR image to a file through
 * BitmapUtil.createQRCode and shows it from that path. onDestroy deletes that file, and an empty
 * QR_path means no file was made. Tapping the shop name opens SellerInfoActivity with the "id"
 * extra.
 */
package com.melverel.Seller;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrelin.frame.utils.DeviceUtil;
import com.melverel.R;
import com.melverel.common.CommonActivity;
import com.melverel.util.BitmapUtil;
import com.melverel.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class CouponDetailActivity extends CommonActivity{
	 private ImageView coupon_code;
	 private TextView tvShopName;
	 private TextView tvCouponName;
	 private String QR_path = "";
	 private TextView coupond_remark = null;
	 protected void onCreate(android.os.Bundle savedInstanceState) {
		 
		 
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_coupondetail);
		
		 
		 
		 tvShopName = (TextView)findViewById(R.id.tvShopName);
		 tvCouponName = (TextView)findViewById(R.id.tvCouponName);
		 
		 coupon_code = (ImageView)findViewById(R.id.coupon_code);
		 
		  // The image view becomes a square two thirds of the screen width, e.g. 720 by 720 pixels
		  // on a 1080-pixel-wide screen, and the QR bitmap is generated at the same size.
		  LinearLayout.LayoutParams code_params = (LinearLayout.LayoutParams) coupon_code.getLayoutParams();
		  code_params.height = DeviceUtil.getScreenWidth(CouponDetailActivity.this)*2/3;
		  code_params.width = DeviceUtil.getScreenWidth(CouponDetailActivity.this)*2/3;
		 
		 tvShopName.setText(getIntent().getStringExtra("shopname"));
		 set_Title("店铺优惠二维码");
		 
		 coupond_remark = (TextView)findViewById(R.id.coupond_remark);
		 
		 String content = getIntent().getStringExtra("content");
		 String remark = getIntent().getStringExtra("remark");
		 if(remark!=null){
		 coupond_remark.setText(remark);
		 }
		 if(content!=null)
		 {
		
		  //生成自定义图片
		 Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon1);
		 
		 // An empty returned path is treated as a failed generation, so a toast is shown instead
		 // of an image.
		 QR_path = BitmapUtil.createQRCode(this, content, DeviceUtil.getScreenWidth(CouponDetailActivity.this)*2/3, logo);
		 if(!QR_path.equals(""))
		 {
			 coupon_code.setImageBitmap(BitmapFactory.decodeFile(QR_path));
		 }
		 else
		 {
			 ToastUtils.showShort(this, "解析错误");
		 }
		 }
		 else
		 {
			 ToastUtils.showShort(this, "数据错误");
		 }
		 
		 // Final so that the click listener below can capture it.
		 final  String shopId = getIntent().getStringExtra("id"); 
		 tvShopName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CouponDetailActivity.this,SellerInfoActivity.class);
				intent.putExtra("id", shopId);
				startActivity(intent); 
			}
		});
		 tvCouponName.setText(getIntent().getStringExtra("couponname"));
		
	};
	
	protected void onDestroy() {
		if(!QR_path.equals(""))
		{
			File file = new File(QR_path);
			if(file.exists())
			{
				file.delete();
			}
		}
		super.onDestroy();
	
	};
	
	/**
	 * onPageStart here is paired with onPageEnd in onPause under the same page name, so the page
	 * time is counted between them.
	 */
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MeCouponQRCode"); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MeCouponQRCode"); 
		MobclickAgent.onPause(this);
	};

	 
	
}
