/*
 * Vertical receiver row on the order confirmation page. The constructor inflates the layout and
 * binds the name, phone and address texts and the divider. Callers set each text separately and
 * toggle the divider with showLine.
 */
package com.welretra.store.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.yunnan.R;

/**
 * 确认订单页的收货人一栏: 姓名, 电话, 地址
 */
public class GoodesDetailAddress extends LinearLayout {

    private TextView mTvName;
    private TextView mTvPhone;
    private TextView mTvAddress;
    private View mLine;

    public GoodesDetailAddress(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.goodes_detail_address, this);
        mTvName = (TextView) findViewById(R.id.tv_goodes_detail_name);
        mTvPhone = (TextView) findViewById(R.id.tv_goodes_detail_phone);
        mTvAddress = (TextView) findViewById(R.id.tv_goodes_detail_address);
        // The divider's first visibility comes from the layout; after that only showLine changes
        // it.
        mLine = findViewById(R.id.goodes_detail_line);
    }

    public void setTvName(String name) {
        mTvName.setText(name);
    }

    public void setTvPhone(String phone) {
        mTvPhone.setText(phone);
    }

    public void setTvAddress(String address) {
        mTvAddress.setText(address);
    }

    /** 下面还有优惠栏时显示分隔线 */
    public void showLine(boolean show) {
        // false uses GONE rather than INVISIBLE, so the divider stops taking up space.
        mLine.setVisibility(show ? VISIBLE : GONE);
    }
}
