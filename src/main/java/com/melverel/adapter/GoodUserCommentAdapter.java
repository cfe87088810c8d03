/*
 * Renders customer comments into lv_usercomment_item rows with a portrait, nickname, star rating,
 * text and a strip of photo thumbnails. getView fills one row through a cached
 * GoodUserCommentHolder, then rebuilds the thumbnail strip through creatView. creatView adds one
 * ImageView per picture URL, and tapping one opens ViewPagerActivity with the full URL list and
 * the tapped index.
 */
package com.melverel.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.StringUtil;
import com.melverel.R;
import com.melverel.photoview.ViewPagerActivity;
import com.melverel.ui.entity.GoodUserComment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/*
 * 顾客评论的adapter
 */
public class GoodUserCommentAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private List<GoodUserComment> mComments;

	public GoodUserCommentAdapter(Context context,
			List<GoodUserComment> comments) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		mComments = comments;
	}

	@Override
	public int getCount() {

		return mComments == null ? 0 : mComments.size();
	}

	@Override
	public Object getItem(int position) {

		return mComments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GoodUserCommentHolder goodUserCommentHolder;
		if (convertView == null) {
			goodUserCommentHolder = new GoodUserCommentHolder();
			convertView = mLayoutInflater.inflate(
					R.layout.lv_usercomment_item, null);
			// 加载控件
			goodUserCommentHolder.ivUserimg = (ImageView) convertView
					.findViewById(R.id.ivUserimg);
			goodUserCommentHolder.tvNickname = (TextView) convertView
					.findViewById(R.id.tvNickname);
			goodUserCommentHolder.rtbuserCommentScore = (RatingBar) convertView
					.findViewById(R.id.rtbuserCommentScore);
			goodUserCommentHolder.tvCommentcontent = (TextView) convertView
					.findViewById(R.id.tvCommentcontent);
			goodUserCommentHolder.llImg = (LinearLayout) convertView
					.findViewById(R.id.llImg);

			// convertView的tag为容器Holder
			convertView.setTag(goodUserCommentHolder);
		} else {
			goodUserCommentHolder = (GoodUserCommentHolder) convertView
					.getTag();
		}

		GoodUserComment usercomment = mComments.get(position);

		// log_img covers an empty portrait URI, and the listener's onLoadingFailed sets the same
		// image when a download fails.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.log_img).build();
		ImageLoader.getInstance().displayImage(
				usercomment.getCustomer_portrait(),
				goodUserCommentHolder.ivUserimg, options,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						// The view is checked before the cast because the listener may receive a
						// null view.
						if (view != null) {
							ImageView imageView = (ImageView) view;
							imageView.setImageResource(R.drawable.log_img);
						}
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
		//设置昵称
		goodUserCommentHolder.tvNickname.setText(usercomment
				.getCustomer_name());
		//设置评分等级
		if(usercomment.getTotal_score()!=null){
		StringUtil.toFloat(usercomment.getTotal_score());
		// The score text goes through StringUtil.toFloat into the rating bar; a null score resets
		// the bar to 0 so a recycled row does not keep an old rating.
		goodUserCommentHolder.rtbuserCommentScore.setRating(StringUtil.toFloat(usercomment.getTotal_score()));
		}else{
		goodUserCommentHolder.rtbuserCommentScore.setRating(0);
		}
		//设置评论
		goodUserCommentHolder.tvCommentcontent.setText(usercomment.getContent());
		
		
		//设置评论图片
		goodUserCommentHolder.llImg.removeAllViews();
		// Old thumbnails are removed just above because a recycled row still holds the previous
		// comment's images. getPicList must not be null, and an empty list hides the strip.
		if(usercomment.getPicList().size()>0){
			goodUserCommentHolder.llImg.setVisibility(View.VISIBLE);
			creatView(usercomment.getPicList(),goodUserCommentHolder.llImg);
		}
		else{
			goodUserCommentHolder.llImg.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * 
	 * 使用动态布局局显示图片
	 */
	protected void creatView(final ArrayList<String> listString,
			LinearLayout linearImg) {
		// The screen width sets the thumbnail size; the sizes below are raw pixel values in the
		// layout params.
		int width = DeviceUtil.getScreenWidth(mContext);// 屏幕宽度
		for (int i = 0; i < listString.size(); i++) {
			//图片点击的index
			final int posit = i;
			
			ImageView imgView = new ImageView(mContext);
			imgView.setImageResource(R.drawable.empty_photo);
			// Adding without params lets LinearLayout create LinearLayout.LayoutParams, which
			// makes the cast on the next line valid and lets the view be sized after it is added.
			linearImg.addView(imgView);
			LinearLayout.LayoutParams parama = (LinearLayout.LayoutParams) imgView
					.getLayoutParams();

			// The width minus 42 is split into 5.5 slots, e.g. a width of 1080 gives (1080 - 42) /
			// 5.5 = 188.7, truncated to 188 for both width and height.
			int size = (int) ((width - 42) / 5.5);// 一张图片占的屏幕长度
			parama.height = size;// 设置高度
			parama.width = size;// 设置宽度
			// A right margin of 7 pixels separates neighbouring thumbnails.
			parama.setMargins(0, 0, 7, 0);
			imgView.setLayoutParams(parama);

			imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			ImageLoader.getInstance().displayImage(listString.get(i), imgView);
			
			//评论图片的点击事件
			imgView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// posit is a final copy of i, so each listener keeps its own index. The whole
					// listString goes into image_urls, so the viewer gets every picture and starts
					// at image_index.
					Intent intent = new Intent(mContext,
							ViewPagerActivity.class);
					intent.putExtra("image_urls", listString);
					intent.putExtra("image_index", posit);
					mContext.startActivity(intent);
				}
			});
		}
	}

	/**
	 * Holds the row's views in the convertView tag so that getView skips the lookups when a row is
	 * reused.
	 */
	public class GoodUserCommentHolder {
		// 加载控件
		ImageView ivUserimg;
		TextView tvNickname;
		RatingBar rtbuserCommentScore;
		TextView tvCommentcontent;
		LinearLayout llImg;
	}

}
