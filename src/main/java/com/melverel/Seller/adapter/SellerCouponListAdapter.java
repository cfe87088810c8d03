/*
 * Binds a shop's coupons from the inherited list into item_coupon rows, using the same layout as
 * the personal coupon list but a different status rule. bindView reuses a holder kept in the row's
 * tag. It fills the usage note and validity period, then shows either the named-coupon section or
 * the amount-and-threshold section depending on the model value. It ends by choosing a background
 * from the is_receives and remain_num fields. Rows get no click handling here, and the price is
 * plain text with no size span.
 */
package com.melverel.Seller.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrelin.frame.adapters.CommonListAdapter;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.melverel.R;
import com.melverel.Seller.model.CouponModel;
import com.melverel.util.MatcherUtil;

/***
 * 商家优惠券列表
 */
public class SellerCouponListAdapter extends CommonListAdapter {
    private LayoutInflater layoutInflater;
    /**
     * Used only to read the money_unit string resource.
     */
    private Context context;



    public SellerCouponListAdapter(Context context){
        this.context=context;
        layoutInflater=LayoutInflater.from(context);
    }

    @Override
    public View bindView(int position, View convertView, ViewGroup parent) {
        SellerCouponViewHolder viewHolder;
        // The holder is created only when no view is recycled. A recycled view is assumed to carry
        // a SellerCouponViewHolder tag set by this method.
        if (convertView == null) {
            viewHolder=new SellerCouponViewHolder();
            convertView = layoutInflater.inflate(R.layout.item_coupon, parent, false);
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
        }else {
            viewHolder= (SellerCouponViewHolder) convertView.getTag();
        }
        CouponModel couponModel = new CouponModel();
        couponModel = (CouponModel) list.get(position);





        viewHolder.tvDetail.setText("使用说明:  "+couponModel.getRemark());
        viewHolder.tvTime.setText("有限期限:  "+couponModel.getStart_time()+"至"+couponModel.getEnd_time());

        // Model "1" shows the named-coupon section. Any other value, or null, shows the amount
        // section. Each branch hides the other section, because recycled rows keep their previous
        // visibility.
        if (couponModel.getModel()!= null && couponModel.getModel().equals("1")) {
            viewHolder.ll_View1.setVisibility(View.GONE);
            viewHolder.ll_View2.setVisibility(View.VISIBLE);
            viewHolder.tvShopName_again.setText(couponModel.getShop_name());
            viewHolder.center_tv.setText(couponModel.getCoupon_name());
            LogUtil.e("legth", (couponModel.getCoupon_name() == null ? 0 : couponModel.getCoupon_name().length()) + "");
            // Text size 17 applies to names under 13 characters, and 16 to longer or null names.
            // For example, a 15-character name is drawn at 16.
            if ((couponModel.getCoupon_name()!= null && couponModel.getCoupon_name().length() < 13)) {
                viewHolder.center_tv.setTextSize(17);
            } else {
                viewHolder.center_tv.setTextSize(16);
            }
        } else {
            // Null amount and threshold are replaced with "0" in the model itself before
            // formatting, so the change persists for later binds.
            if (couponModel.getCoupon_money() == null) {
                couponModel.setCoupon_money("0");
            }
            if (couponModel.getCoupon_rule() == null) {
                couponModel.setCoupon_rule("0");
            }
            viewHolder.ll_View1.setVisibility(View.VISIBLE);
            viewHolder.ll_View2.setVisibility(View.GONE);
            viewHolder.tvShopName.setText(couponModel.getShop_name());
            viewHolder.tvPrice.setText(context.getResources().getString(R.string.money_unit)+ MatcherUtil.getTwoFroDouble(couponModel.getCoupon_money()));
            viewHolder.tvFavorable.setText("满"+MatcherUtil.getTwoFroDouble(couponModel.getCoupon_rule())+"减"+MatcherUtil.getTwoFroDouble(couponModel.getCoupon_money()));
        }

         /*判断优惠券状态*/
        if (couponModel.getIs_receives() != null && StringUtil.toInt(couponModel.getIs_receives()) == 1) {
            viewHolder.linearBack.setBackgroundResource(R.drawable.has_brought);
        } else {
            if (StringUtil.toInt(couponModel.getRemain_num()) <= 0) {
                viewHolder.linearBack.setBackgroundResource(R.drawable.robbed);
            } else {
                viewHolder.linearBack.setBackgroundResource(R.drawable.unused);
            }
        }

        return convertView;
    }
    /**
     * Holds the row's child views so recycled rows skip findViewById.
     */
    class SellerCouponViewHolder{
        TextView tvPrice;
        TextView tvFavorable;
        TextView tvTime;
        TextView tvDetail;
        TextView tvShopName;
        LinearLayout linearBack;

        TextView center_tv;
        TextView tvShopName_again;

        RelativeLayout ll_View1;
        RelativeLayout ll_View2;
    }
}
