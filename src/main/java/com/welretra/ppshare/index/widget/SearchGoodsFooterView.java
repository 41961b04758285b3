/*
 * Footer row for one shop's goods in search results. The constructor inflates the footer layout
 * into this view and exposes the toggle check box in mCheckBox, so callers can read, set and
 * listen to its expanded or collapsed state.
 */
package com.welretra.ppshare.index.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.chinamobile.yunnan.R;

/**
 * 搜索结果中每个店铺的尾部: "查看其它N个商品"/"收起"
 */
public class SearchGoodsFooterView extends LinearLayout {

    public CheckBox mCheckBox;

    public SearchGoodsFooterView(Context context) {
        this(context, null);
    }

    public SearchGoodsFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout.search_goods_footer_view, this);
        mCheckBox = (CheckBox) findViewById(R.id.cb_show_all);
    }
}
