/*
 * Shows Good items as list rows with an image, a name, two prices and a rating, and opens
 * GoodDetailActivity when a row is tapped. getView inflates a row once and caches its views in a
 * HomeMakingHolder stored as the view's tag, then fills them from the item at that position on
 * every bind. Each bind also attaches a new IListener holding that row's Good, so a recycled view
 * always opens the item it currently shows.
 */
package com.melverel.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.renrelin.frame.utils.StringUtil;
import com.melverel.R;
import com.melverel.main.GoodDetailActivity;
import com.melverel.ui.entity.Good;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class TakeawayAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;

    private List<Good> mHomemakings;
    private int State;

    public TakeawayAdapter(Context context, List<Good> homemakings, int state) {
        this.mContext = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mHomemakings = homemakings;
        State = state;
    }

    @Override
    public int getCount() {

        // A null list counts as zero rows, so the list view never calls getItem or getView. Both
        // of those assume a non-null list.
        return mHomemakings == null ? 0 : mHomemakings.size();
    }

    @Override
    public Object getItem(int position) {

        return mHomemakings.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HomeMakingHolder homemakingholder = null;
        if (convertView == null) {
            homemakingholder = new HomeMakingHolder();
            // Inflating with the parent but without attaching lets the row take its layout params
            // from the list view.
            convertView = mInflater.inflate(
                    R.layout.lv_homemaking, parent, false);

            homemakingholder.ivIcon = (ImageView) convertView
                    .findViewById(R.id.ivIcon);
            homemakingholder.tvHomemakingTitle = (TextView) convertView
                    .findViewById(R.id.tvHomemakingTitle);
            homemakingholder.tvDiscountPrice = (TextView) convertView
                    .findViewById(R.id.tvDiscountPrice);
            homemakingholder.tvOrignalPrice = (TextView) convertView
                    .findViewById(R.id.tvOrignalPrice);
            // Set once per inflated view and kept when the view is recycled. The flag is added to
            // the paint's flags, so anti-aliasing stays.
            homemakingholder.tvOrignalPrice.getPaint().setFlags(homemakingholder.tvOrignalPrice
                    .getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 中间横线
            homemakingholder.ratingbHomemaking = (RatingBar) convertView
                    .findViewById(R.id.ratingbHomemaking);
            convertView.setTag(homemakingholder);
        } else {
            // A recycled view already carries its holder, so no lookups are repeated.
            homemakingholder = (HomeMakingHolder) convertView.getTag();
        }

        Good ctype = mHomemakings.get(position);
        // A null entry skips binding, so a recycled view keeps whatever it last showed, including
        // its click listener.
        if (ctype != null) {

            ImageLoader.getInstance().displayImage(ctype.getGoodImgUrl(),
                    homemakingholder.ivIcon);
            homemakingholder.tvHomemakingTitle.setText(ctype.getName());
            // tvDiscountPrice gets customer_price, and the struck-through tvOrignalPrice gets
            // market_price, both as raw text.
            homemakingholder.tvDiscountPrice.setText(ctype.getCustomer_price());
            homemakingholder.tvOrignalPrice.setText(ctype.getMarket_price());
            String score = ctype.getScore();
            // A non-null score sets the rating bar; a null score clears it.
            if (score != null) {
                // The score string is converted by StringUtil.toFloat before it is given to the
                // rating bar.
                float flascore = StringUtil.toFloat(score);
                homemakingholder.ratingbHomemaking.setRating(flascore);
            } else {
                homemakingholder.ratingbHomemaking.setRating(0);
            }
            // Replaces any listener left from the view's earlier row, so a tap opens the item
            // bound here.
            convertView.setOnClickListener(new IListener(ctype));
        }
        return convertView;
    }

    /**
     * Carries one Good and opens its detail screen, passing the item id under "goodid" and a
     * "from" extra.
     */
    class IListener implements View.OnClickListener {
        Good model;

        public IListener(Good model) {
            this.model = model;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(mContext, GoodDetailActivity.class);
            intent.putExtra("goodid", model.getId());
            intent.putExtra("from", "");
            mContext.startActivity(intent);
        }
    }

    /**
     * Cached child views of one row, kept in the row view's tag.
     */
    public class HomeMakingHolder {
        public ImageView ivIcon;
        public TextView tvHomemakingTitle, tvDiscountPrice, tvOrignalPrice;
        public RatingBar ratingbHomemaking;
    }
}
