/*
 * Supplies city names from a CityModel list to a grid: each cell inflates the hot-city item layout
 * once, caches its TextView in a holder kept as the view tag, and refills the text from the list
 * on every bind.
 */
package com.brivono.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melverel.R;
import com.melverel.address.model.CityModel;

import java.util.List;

/**
 * 热点城市Grid适配器
 */
public final class HotCityGridAdapter extends BaseAdapter {
    private List<CityModel> list = null;
    private Context context;
    private LayoutInflater mInflater;

    public HotCityGridAdapter(Context context, List<CityModel> list) {
        this.list = list;
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public final int getCount() {
        return list.size();
    }

    @Override
    public final Object getItem(int position) {
        return list.get(position);
    }

    /**
     * The row index doubles as the id, so an id stays tied to an item only while the list order is
     * unchanged.
     */
    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        MyHolder myHolder;
        if (convertView == null) {
            myHolder = new MyHolder();
            // Passing the parent with false gives the cell the grid's layout parameters without
            // attaching it, since the grid adds the returned view itself.
            convertView = mInflater.inflate(R.layout.city_hot_item_layout, parent, false);
            myHolder.textView = (TextView) convertView.findViewById(R.id.city_hot_text);
            convertView.setTag(myHolder);
        } else {
            myHolder = (MyHolder) convertView.getTag();
        }
        // Set on every call, recycled cells included, so a reused view never keeps the previous
        // city's name.
        myHolder.textView.setText(list.get(position).getCityname());
        
        return convertView;
    }

    private final class MyHolder {
        TextView textView;
    }

}
