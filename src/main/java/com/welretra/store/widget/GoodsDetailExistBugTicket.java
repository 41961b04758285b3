/*
 * Check-box row for one coupon. setData stores the coupon and shows its title and amount, and each
 * check change passes the current deduction to the optional OnMoneyChanged callback, the same
 * interface GoodsDetailTopIntegerTicket uses. The deduction is the full face amount when checked
 * and 0 otherwise. Before setData both amounts are 0 and the code is null.
 */
package com.welretra.store.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.yunnan.R;
import com.welretra.store.bean.SelectIntegralResultBean;

/**
 * 确认订单页的一张可用券 (优惠券或附加优惠): 勾选后抵扣券面金额
 */
public class GoodsDetailExistBugTicket extends LinearLayout {

    public CheckBox mCheckBox;
    public TextView mLeftTitle;
    public TextView mTvMoney;

    private SelectIntegralResultBean.CouponsBean mCoupon;
    private GoodsDetailTopIntegerTicket.OnMoneyChanged mOnMoneyChanged;

    public GoodsDetailExistBugTicket(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.goods_detail_exist_bug_ticket, this);
        mCheckBox = (CheckBox) findViewById(R.id.cb_goods_detail_ticket);
        mLeftTitle = (TextView) findViewById(R.id.tv_goods_detail_ticket_title);
        mTvMoney = (TextView) findViewById(R.id.tv_goods_detail_ticket_money);
        // The listener also fires when setChecked is called from code, so the callback sees those
        // changes too.
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Changes made before setOnMoneyChanged go unreported.
                if (mOnMoneyChanged != null) {
                    mOnMoneyChanged.onChanged(getReduceMoney());
                }
            }
        });
    }

    public void setOnMoneyChanged(GoodsDetailTopIntegerTicket.OnMoneyChanged onMoneyChanged) {
        mOnMoneyChanged = onMoneyChanged;
    }

    public void setData(SelectIntegralResultBean.CouponsBean coupon) {
        mCoupon = coupon;
        mLeftTitle.setText(coupon.couponTitle);
        // The amount is an int, so it shows without decimals, for example -¥20.
        mTvMoney.setText("-¥" + coupon.amount);
    }

    /** 券面金额 */
    public double getMoney() {
        // Worked example: a coupon with amount 20 gives 20.0, and no coupon gives 0.
        return mCoupon == null ? 0 : mCoupon.amount;
    }

    /** 勾选时抵扣的金额 */
    public double getReduceMoney() {
        return mCheckBox.isChecked() ? getMoney() : 0;
    }

    public boolean getIsChecked() {
        return mCheckBox.isChecked();
    }

    /** 券号, 下单时作为 cardno */
    public String getCode() {
        // Null until setData has stored a coupon.
        return mCoupon == null ? null : mCoupon.couponCode;
    }
}
