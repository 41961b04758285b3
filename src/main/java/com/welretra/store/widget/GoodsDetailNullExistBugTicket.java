/*
 * Placeholder row shown when no coupon can be used. Its constructor only inflates the layout, and
 * it keeps no state and has no callbacks.
 */
package com.welretra.store.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.chinamobile.yunnan.R;

/**
 * 确认订单页: 没有可用券时的提示栏
 */
public class GoodsDetailNullExistBugTicket extends LinearLayout {

    public GoodsDetailNullExistBugTicket(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.goods_detail_null_exist_bug_ticket, this);
    }
}
