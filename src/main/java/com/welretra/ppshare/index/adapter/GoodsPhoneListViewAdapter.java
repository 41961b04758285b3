/*
 * Adapts an empty list of phone rows: the count is always zero, so a list using this adapter shows
 * no items.
 */
package com.welretra.ppshare.index.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welretra.ppshare.index.widget.GoodsPhoneItem;

/**
 * 商城手机列表, 每行一个 GoodsPhoneItem; 还没有数据来源, 列表为空
 */
public class GoodsPhoneListViewAdapter extends BaseAdapter {

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Reuses a row view when one is offered and otherwise builds a new GoodsPhoneItem; no
            // position data is bound to it.
            convertView = new GoodsPhoneItem(parent.getContext());
        }
        return convertView;
    }
}
