/*
 * Adapts a list of Seller groups, each holding ShopCart child rows, to an expandable shopping-cart
 * list. Group rows show a shop name and a check box. Child rows show an item's title, image,
 * price, count and stock state, plus a GoodAddAndSubView quantity stepper. Tapping either check
 * box toggles the model's checked flag, refreshes the adapter, calls the registered
 * onCheckedChanged listener and asks the hosting ShopCartActivity to refresh its grid. While state
 * is 0, a quantity change recomputes the item's number and sum and hands the item to
 * updateRemoteNumberByid. The context must be a ShopCartActivity, and setOnCheckedChanged must be
 * called before any tap, because listener is used without a null check.
 */
package com.melverel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.melverel.R;
import com.melverel.components.GoodAddAndSubView;
import com.melverel.shopcart.ShopCartActivity;
import com.melverel.ui.entity.Seller;
import com.melverel.ui.entity.ShopCart;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopCartExpandListViewAdapter extends BaseExpandableListAdapter {

    /**
     * Groups shown by the list. The one-argument constructor leaves this empty; the two-argument
     * constructor replaces it with the caller's own list, so both share one list object.
     */
    public List<Seller> list = new ArrayList<Seller>();
    private LayoutInflater inflater;
    private Context mContext = null;
    public boolean isParenttochild = true;

    public ShopCartExpandListViewAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    ArrayList<ShopCart> childarray;
    /**
     * One map per group, from child index to a selection flag, filled by setDefaultSelectState.
     */
    private List<Map<Integer, Boolean>> listHashMap = new ArrayList<Map<Integer, Boolean>>();

    /**
     * Quantity-stepper changes are applied to the model only while this is 0; setState switches
     * that off or on.
     */
    private int state = 0;

    public void setState(int sta) {
        state = sta;
    }

    /**
     * Appends a map for each group with every child index set to false. It appends rather than
     * replaces, so each call grows listHashMap by list.size(). For example, groups with 3 and 1
     * children add {0,1,2→false} and {0→false}.
     */
    public void setDefaultSelectState() {
        Map<Integer, Boolean> childMap;
        for (int i = 0; i < list.size(); i++) {
            childMap = new HashMap<Integer, Boolean>();
            for (int j = 0; j < list.get(i).getChildlistview().size(); j++) {
                childMap.put(j, false);
                LogUtil.d(getClass().getName(), "true" + j);
            }
            listHashMap.add(childMap);
        }

    }

    /**
     * The list must be non-null and every Seller must return a non-null child list, since
     * setDefaultSelectState walks them all right away.
     */
    public ShopCartExpandListViewAdapter(Context context,
                                         ArrayList<Seller> parentSellerList) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
        list = parentSellerList;
        setDefaultSelectState();

    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        LogUtil.e("ShopAdapter", "购物车列表");
        ParentShopHolder parentholder;
        if (convertView == null) {
            parentholder = new ParentShopHolder();
            convertView = inflater.inflate(
                    R.layout.elv_shopcart_parent_item,
                    null);
            parentholder.cbParentShopcart = (CheckBox) convertView
                    .findViewById(R.id.cbParentShopcart);
            parentholder.tv_parentsellername = ((TextView) convertView
                    .findViewById(R.id.tvParentsellername));
            convertView.setTag(parentholder);
        } else {
            parentholder = (ParentShopHolder) convertView.getTag();
        }

        final Seller seller = list.get(groupPosition);
        LogUtil.e("ShopAdapter", "id" + seller.getShop_id() + "shop" + seller.getShopName());
        parentholder.tv_parentsellername.setText(seller.getShopName());
        // The old checked-change listener is cleared before setChecked. Otherwise binding a
        // recycled view would fire the previous row's handler, with its notify, GroupNotify and
        // grid refresh.
        parentholder.cbParentShopcart.setOnCheckedChangeListener(null);
        parentholder.cbParentShopcart.setChecked(seller.isChecked());
        // A tap on a CheckBox toggles it first, which fires the checked-change listener below, and
        // then runs this click listener. So one tap calls both GroupNotify and ChildNotify, after
        // seller.changeChecked().
        parentholder.cbParentShopcart
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        seller.changeChecked();
                        notifyDataSetChanged();
                        listener.ChildNotify();
                        ((ShopCartActivity) mContext).reFlashGridView();
                    }
                });

        // Runs only for user toggles, because binding sets the checked state while no listener is
        // attached.
        parentholder.cbParentShopcart.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                notifyDataSetChanged();
                listener.GroupNotify();
                ((ShopCartActivity) mContext).reFlashGridView();
            }
        });

        return convertView;
    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return list.get(groupPosition).getChildlistview().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return list.get(groupPosition).getChildlistview()
                .get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds is false, so the list view does not rely on ids
        // staying with the same seller or item.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final ShopCart shopcart = (ShopCart) getChild(
                groupPosition, childPosition);

        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 220);
        ShopcartGoodHolder shopcartGoodHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.lv_child_shopcart_goods, null);

            shopcartGoodHolder = new ShopcartGoodHolder();
            shopcartGoodHolder.cbGoodCheck = (CheckBox) convertView
                    .findViewById(R.id.cbGoodCheck);
            shopcartGoodHolder.ivGoodIcon = (ImageView) convertView
                    .findViewById(R.id.ivGoodIcon);
            shopcartGoodHolder.tvTitle = (TextView) convertView
                    .findViewById(R.id.tvTitle);
            shopcartGoodHolder.gaAccount = (GoodAddAndSubView) convertView
                    .findViewById(R.id.tv_goodaccount);
            shopcartGoodHolder.tvEmptyGood = (TextView) convertView
                    .findViewById(R.id.tvEmptyGood);
            shopcartGoodHolder.tvGoodPrice = (TextView) convertView.findViewById(R.id.tvGoodPrice);
            shopcartGoodHolder.tvBuyCount = (TextView) convertView.findViewById(R.id.tvBuyCount);
            convertView.setTag(shopcartGoodHolder);
        }
        // The holder is read back from the tag in both branches, so a freshly inflated view uses
        // the holder just stored.
        shopcartGoodHolder = (ShopcartGoodHolder) convertView
                .getTag();
        shopcartGoodHolder.tvBuyCount.setText("x" + shopcart.getNumber());
        // Cleared for the same reason as the group check box. Note the crossing: a child toggle
        // calls ChildNotify, while a child click calls GroupNotify.
        shopcartGoodHolder.cbGoodCheck.setOnCheckedChangeListener(null);
        shopcartGoodHolder.cbGoodCheck.setChecked(shopcart.isChecked());
        shopcartGoodHolder.cbGoodCheck
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        shopcart.changeChecked();
                        notifyDataSetChanged();
                        listener.GroupNotify();
                        ((ShopCartActivity) mContext).reFlashGridView();
                    }
                });
        shopcartGoodHolder.cbGoodCheck
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        listener.ChildNotify();
                        notifyDataSetChanged();
                        ((ShopCartActivity) mContext).reFlashGridView();

                    }
                });

        shopcartGoodHolder.tvTitle.setText(shopcart.getGood_name());

        //查看库存，商品是否售空
        int stock = StringUtil.toInt(shopcart.getStock());
        // Stock 0 hides the stepper and shows the sold-out label. Any other value is passed to the
        // stepper with setStocknum, and the stepper is shown.
        if (stock == 0) {
            shopcartGoodHolder.tvEmptyGood.setVisibility(View.VISIBLE);
            shopcartGoodHolder.gaAccount.setVisibility(View.GONE);
        } else {
            shopcartGoodHolder.gaAccount.setStocknum(stock);
            shopcartGoodHolder.tvEmptyGood.setVisibility(View.GONE);
            shopcartGoodHolder.gaAccount.setVisibility(View.VISIBLE);
        }

        //设置购买数量
        if (!StringUtil.isEmpty(shopcart.getNumber())) {
            // Integer.valueOf throws NumberFormatException if number is a non-empty, non-numeric
            // string. An empty number leaves the stepper's value untouched.
            int account = Integer
                    .valueOf(shopcart.getNumber());
            shopcartGoodHolder.gaAccount.setNum(account);
        }

        //设置价格
        if (!shopcart.getGroup_buy_price().equals("") && !shopcart.getGroup_buy_price().equals("null") && StringUtil.toDouble(shopcart.getGroup_buy_price()) != 0) {
            // A group-buy price is shown only when it is not empty, not the text "null", and not
            // zero. It prints through a double, so "12" shows as "12.0". Otherwise good_price is
            // shown as raw text.
            shopcartGoodHolder.tvGoodPrice.setText(mContext.getResources().getString(R.string.money_unit) + StringUtil.toDouble(shopcart.getGroup_buy_price()));
        } else {
            shopcartGoodHolder.tvGoodPrice.setText(mContext.getResources().getString(R.string.money_unit) + shopcart.getGood_price());
        }

        //数量加减器回调函数
        shopcartGoodHolder.gaAccount
                .setOnNumChangeListener(new GoodAddAndSubView.OnNumChangeListener() {
                    @Override
                    public void onNumChange(View view, int stype, int num) {
                        // When state is not 0, the change is dropped and the model keeps its old
                        // number and sum.
                        if (state == 0) {
                            String price;
                            // Uses the same price choice as the display, so the sum matches the
                            // shown unit price. Example: price "12.5" and num 3 give totalMoney
                            // 37.5 and number "3".
                            if (!shopcart.getGroup_buy_price().equals("") && !shopcart.getGroup_buy_price().equals("null") && StringUtil.toDouble(shopcart.getGroup_buy_price()) != 0) {
                                price = shopcart.getGroup_buy_price();
                            } else {
                                price = shopcart.getGood_price();
                            }
                            // With an empty price nothing is stored and the listener is not told,
                            // so the stepper and the model can differ.
                            if (!StringUtil.isEmpty(price)) {
                                float everyprice = StringUtil
                                        .toFloat(price);
                                float totalMoney = everyprice * num;
                                shopcart.setItemSumMoney(totalMoney);
                                shopcart.setNumber(num + "");
                                // The listener receives the item only after its number and sum are
                                // updated, then the rows and the grid refresh.
                                listener.updateRemoteNumberByid(shopcart);
                                notifyDataSetChanged();
                                ((ShopCartActivity) mContext).reFlashGridView();
                            }
                        }
                    }
                });
        // The image is requested on every bind, so a recycled view gets the current item's
        // picture.
        ImageLoader
                .getInstance()
                .displayImage(
                        shopcart.getGoodImgUrl(),
                        shopcartGoodHolder.ivGoodIcon);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public static class ShopcartGoodHolder {
        CheckBox cbGoodCheck;
        ImageView ivGoodIcon;
        TextView tvTitle, tvGoodPrice, tvBuyCount, tvEmptyGood;
        GoodAddAndSubView gaAccount;
    }

    /**
     * Set through setOnCheckedChanged and called from every check-box and stepper handler without
     * a null check.
     */
    private onCheckedChanged listener;

    /**
     * Callbacks fired after check-box changes (GroupNotify, ChildNotify) and after an applied
     * quantity change (updateRemoteNumberByid with the updated item).
     */
    public interface onCheckedChanged {
        public void GroupNotify();

        public void ChildNotify();

        public void updateRemoteNumberByid(ShopCart shopcart);
    }

    public void setOnCheckedChanged(onCheckedChanged listener1) {
        listener = listener1;
    }

    class ParentShopHolder {
        CheckBox cbParentShopcart;
        TextView tv_parentsellername;
    }

}
