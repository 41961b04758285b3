// Stand-in for the android-wheel library (no registry serves it): the items of a WheelView, each shown in
// the TextView layout given to setItemResource.
package com.kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

public class ArrayWheelAdapter<T> {

    private final Context mContext;
    private final T[] mItems;
    private int mItemResource;

    public ArrayWheelAdapter(Context context, T[] items) {
        mContext = context;
        mItems = items;
    }

    public void setItemResource(int itemResource) {
        mItemResource = itemResource;
    }

    public int getItemsCount() {
        return mItems.length;
    }

    /** index 越界时是一个空行 */
    public TextView getItem(int index, ViewGroup parent) {
        TextView view = (TextView) LayoutInflater.from(mContext).inflate(mItemResource, parent, false);
        view.setText(index >= 0 && index < mItems.length ? String.valueOf(mItems[index]) : "");
        return view;
    }
}
