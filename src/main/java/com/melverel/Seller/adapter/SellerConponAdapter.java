/*
 * Binds coupon records from the inherited list into rows of the item_coupon layout, and opens
 * CouponDetailActivity when a row's background is tapped. bindView reuses a ViewHolder kept as the
 * row's tag. It picks a background from the coupon's overdeu and state values, then shows one of
 * two layout sections chosen by the model value. The coupon is stored as a tag on the clickable
 * background, so the click handler reads whichever coupon that row shows at tap time. The
 * constructor's Context is used for inflation, resources and starting the activity.
 */
package com.melverel.Seller.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrelin.frame.adapters.CommonListAdapter;
import com.renrelin.frame.utils.LogUtil;
import com.melverel.R;
import com.melverel.Seller.CouponDetailActivity;
import com.melverel.Seller.model.CouponModel;
import com.melverel.util.MatcherUtil;

/**
 * 我的优惠券列表
 */
public class SellerConponAdapter extends CommonListAdapter {
    private LayoutInflater inflater;
    /**
     * Kept for resource lookups and for starting the detail activity from the click handler, so it
     * must be able to start activities.
     */
    private Context mContext;



    public SellerConponAdapter (Context mContext) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {

        CouponModel couponModel = (CouponModel) list.get(position);
        ViewHolder viewHolder = null;
        // A row is inflated anew when nothing can be recycled, or when the recycled view carries
        // no holder tag, so the cast in the else branch never sees a null tag.
        if (convertView == null || convertView.getTag() == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_coupon, parent, false);
            viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
            viewHolder.tvFavorable = (TextView) convertView.findViewById(R.id.tvFavorable);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            viewHolder.tvDetail = (TextView) convertView.findViewById(R.id.tvDetail);
            viewHolder.tvShopName = (TextView) convertView.findViewById(R.id.tvShopName);
            viewHolder.linearBack = (LinearLayout) convertView.findViewById(R.id.linearBack);
            viewHolder.tvShopName_again = (TextView) convertView.findViewById(R.id.tvShopName_again);
            viewHolder.center_tv = (TextView) convertView.findViewById(R.id.center_tv);
            viewHolder.ll_View1 = (RelativeLayout) convertView.findViewById(R.id.coupon_category_1);
            viewHolder.ll_View2 = (RelativeLayout) convertView.findViewById(R.id.coupon_category_2);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        // Background rule: overdeu "0" with state "1" gives overused, overdeu "0" with any other
        // state gives unused, and a null or any other overdeu gives overdate. For example, overdeu
        // "0" and state "2" shows unused.
        if (couponModel.getOverdeu() != null && couponModel.getOverdeu().equals("0")) {
            if ("1".equals(couponModel.getState())) {
                viewHolder.linearBack.setBackground(mContext.getResources().getDrawable(R.drawable.overused));
            } else {
                //未使用
                viewHolder.linearBack.setBackground(mContext.getResources().getDrawable(R.drawable.unused));
            }

        } else {
            //已过期
            viewHolder.linearBack.setBackground(mContext.getResources().getDrawable(R.drawable.overdate));
        }



        viewHolder.tvDetail.setText("使用说明:  " + couponModel.getRemark());
        viewHolder.tvTime.setText("有限期:  " + couponModel.getStart_time() + "至" + couponModel.getEnd_time());


        // Model "1" shows the second section, which holds the coupon name and shop name. Every
        // other value, including null, shows the amount-and-threshold section. Both sections are
        // set explicitly each time, because a recycled row may still show the other one.
        if (couponModel.getModel()!= null && couponModel.getModel().equals("1")) {
            viewHolder.ll_View1.setVisibility(View.GONE);
            viewHolder.ll_View2.setVisibility(View.VISIBLE);
            viewHolder.tvShopName_again.setText(couponModel.getShop_name());
            viewHolder.center_tv.setText(couponModel.getCoupon_name());
            LogUtil.e("legth", (couponModel.getCoupon_name() == null ? 0 : couponModel.getCoupon_name().length()) + "");
            // Names shorter than 13 characters get size 17 and longer or null names get 16. For
            // example, 12 characters gives 17 and 13 gives 16.
            if ( (couponModel.getCoupon_name()!= null && couponModel.getCoupon_name().length() < 13) ) {
                viewHolder.center_tv.setTextSize(17);
            } else {
                viewHolder.center_tv.setTextSize(16);
            }
        } else {
            // Missing amounts are written back to the model as "0", so later binds and the detail
            // screen see "0" rather than null.
            if (couponModel.getCoupon_money() == null) {
                couponModel.setCoupon_money("0");
            }
            if (couponModel.getCoupon_rule() == null) {
                couponModel.setCoupon_rule("0");
            }

            viewHolder.ll_View1.setVisibility(View.VISIBLE);
            viewHolder.ll_View2.setVisibility(View.GONE);
            viewHolder.tvShopName.setText(couponModel.getShop_name());

            // 显示小人民币 开始
            String priceStr = mContext.getResources().getString(R.string.money_unit)+ MatcherUtil.getTwoFroDouble(couponModel.getCoupon_money());
            SpannableString spanString = new              SpannableString(priceStr );
            AbsoluteSizeSpan span = new AbsoluteSizeSpan(17, true);
            // Only the character at index 0, the first character of the money_unit string, is set
            // to 17 dip. The rest keeps the TextView's own size.
            spanString.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.tvPrice.setText(spanString);
            // 显示小人民币 结束

            viewHolder.tvFavorable.setText("满" + MatcherUtil.getTwoFroDouble(couponModel.getCoupon_rule()) + "减" + MatcherUtil.getTwoFroDouble(couponModel.getCoupon_money()));
        }



        // Tagging the view with the model lets one listener shape serve recycled rows: onClick
        // reads the tag rather than the captured position. A new listener is still attached on
        // every bind.
        viewHolder.linearBack.setTag(couponModel);
        viewHolder.linearBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CouponModel model = (CouponModel) v.getTag();

                // Extras carry the JSON text kept in origin_datas, plus the remark, shop name,
                // shop id (under the key "id") and coupon name.
                Intent intent = new Intent(mContext, CouponDetailActivity.class);
                intent.putExtra("content", model.getOrigin_datas());
                intent.putExtra("remark", model.getRemark());
                intent.putExtra("shopname", model.getShop_name());
                intent.putExtra("id", model.getShop_id());
                intent.putExtra("couponname", model.getCoupon_name());
                mContext.startActivity(intent);
            }
        });



        return convertView;
    }


    /**
     * Caches the row's child views after the first findViewById pass so that rebinding a recycled
     * row skips the lookups.
     */
    private class ViewHolder {
        TextView tvPrice;
        TextView tvFavorable;
        TextView tvTime;
        TextView tvDetail;
        TextView tvShopName;

        TextView center_tv;
        TextView tvShopName_again;

        LinearLayout linearBack;
        RelativeLayout ll_View1;
        RelativeLayout ll_View2;
    }
}
