package com.pelvenor.wheel.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel view adapter interface.
 */
public interface WheelViewAdapter {

    /**
     * Gets items count
     *
     * @return the count of wheel items.
     */
    public int getItemsCount();

    /**
     * Get a View that displays the data at the specified position in the data set.
     *
     * @param index       the item index.
     * @param convertView the old view to reuse if possible, it could be null.
     * @param parent      the parent ViewGroup that used to inflate layouts.
     * @return the wheel item View.
     */
    public View getItem(int index, View convertView, ViewGroup parent);

    /**
     * Get a View that displays an empty wheel item placed before the first or after
     * the last wheel item.
     *
     * @param convertView the old view to reuse if possible, it could be null.
     * @param parent      the parent ViewGroup that used to inflate layouts.
     * @return the empty item View.
     */
    public View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * Register an observer that is called when changes happen to the data used by the adapter.
     *
     * @param observer the DataSetObserver.
     */
    public void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered with this
     * adapter via {@link #registerDataSetObserver}.
     *
     * @param observer the DataSetObserver.
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
}
