/*
 * Inflates the fragment_coupon layout and sets a fixed empty state: the no-data text is shown and
 * the pull-to-refresh list is hidden. Nothing in this fragment loads data or changes those
 * visibilities afterwards.
 */
package com.melverel.Seller;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrelin.frame.pulltorefresh.PullToRefreshListView;
import com.melverel.R;

public class SellerRedFragment extends Fragment {

    /**
     * 无数据时显示的文字
     */
    private TextView no_data;
    private PullToRefreshListView listview;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_coupon, container, false);
        // rootView must be assigned before initViews runs, because the view lookups go through it.
        initViews();
        return rootView;
    }

    /**
     * 初始化页面
     */
    private void initViews() {
        no_data = (TextView) rootView.findViewById(R.id.no_data);
        no_data.setVisibility(View.VISIBLE);

        /**
         * 列表
         */
        listview = (PullToRefreshListView) rootView.findViewById(R.id.list_view);
        listview.setVisibility(View.GONE);
    }

}
