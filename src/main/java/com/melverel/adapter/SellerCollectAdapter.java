/*
 * Lists CollectSeller entries, one row each with logo, name, score, category and an invalid
 * marker. Rows reuse their views through CollectSellerHolder, so every field is written on each
 * bind, and null values are replaced by blanks.
 */
package com.melverel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.renrelin.frame.utils.StringUtil;
import com.melverel.R;
import com.melverel.ui.entity.CollectSeller;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SellerCollectAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflate;
	private List<CollectSeller> mCollectSeller;

	public SellerCollectAdapter(Context context, List<CollectSeller> cSellers) {
		mContext = context;
		mInflate = LayoutInflater.from(mContext);
		mCollectSeller = cSellers;
	}

	@Override
	public int getCount() {
		return mCollectSeller == null ? 0 : mCollectSeller.size();
	}

	@Override
	public Object getItem(int position) {
		return mCollectSeller.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CollectSellerHolder aSellerHolder = null;
		if (convertView == null) {
			aSellerHolder = new CollectSellerHolder();
			convertView = mInflate.inflate(R.layout.lv_collect_seller, null);
			aSellerHolder.ivCollectSellerPic = (ImageView) convertView.findViewById(R.id.ivCollectSellerPic);
			aSellerHolder.tvSellerName = (TextView) convertView.findViewById(R.id.tvSellerName);
			aSellerHolder.rbSellerranking = (RatingBar) convertView.findViewById(R.id.rbSellerranking);
			aSellerHolder.tvCommentCount = (TextView) convertView.findViewById(R.id.tvCommentCount);
			aSellerHolder.tvSellerType = (TextView) convertView.findViewById(R.id.tvSellerType);
			aSellerHolder.tvState = (TextView) convertView.findViewById(R.id.tvState);
			aSellerHolder.tvSellerLocation = (TextView) convertView.findViewById(R.id.tvSellerLocation);
			convertView.setTag(aSellerHolder);
		} else {
			aSellerHolder = (CollectSellerHolder) convertView.getTag();
		}
		CollectSeller aCollectSeller = mCollectSeller.get(position);
		// The logo URL is handed to the shared ImageLoader, which loads it into the row's
		// ImageView.
		ImageLoader.getInstance().displayImage(aCollectSeller.getLogoImgUrl(), aSellerHolder.ivCollectSellerPic);
		// A null field clears its view, so a recycled row shows nothing from the previous shop.
		if (aCollectSeller.getShop_name() != null) {
			aSellerHolder.tvSellerName.setText(aCollectSeller.getShop_name());
		} else {
			aSellerHolder.tvSellerName.setText("");
		}
		if (aCollectSeller.getScore() != null) {
			// The same parsed score drives both the text and the stars, e.g. "4.5" shows "4.5分"
			// and a rating of 4.5.
			float rank = StringUtil.toFloat(aCollectSeller.getScore());
			aSellerHolder.tvCommentCount.setText("" + rank + "分");
			aSellerHolder.rbSellerranking.setRating(rank);
		} else {
			aSellerHolder.tvCommentCount.setText("");
			// A missing score resets the stars to 0, so a reused row does not show another
			// seller's rating.
			aSellerHolder.rbSellerranking.setRating(0);
		}
		if (aCollectSeller.getShop_category_name() != null) {
			aSellerHolder.tvSellerType.setText(aCollectSeller.getShop_category_name());
		} else {
			aSellerHolder.tvSellerType.setText("");
		}
		// Only the exact value "1" shows the state label; null or any other value hides it, which
		// also clears a label left by a previous row.
		if (aCollectSeller.getInvalid() != null && aCollectSeller.getInvalid().equals("1")) {
			aSellerHolder.tvState.setVisibility(View.VISIBLE);
		} else {
			aSellerHolder.tvState.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Static holder of the row's child views, stored as the row's tag on first inflate.
	 */
	static class CollectSellerHolder {
		ImageView ivCollectSellerPic;
		TextView tvSellerName;
		RatingBar rbSellerranking;
		TextView tvCommentCount;
		TextView tvSellerType;
		TextView tvSellerLocation;
		TextView tvState;
	}
}
