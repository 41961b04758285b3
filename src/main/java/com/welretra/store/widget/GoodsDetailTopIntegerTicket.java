/*
 * Integral and e-coupon row on the order confirmation page. setData reads CostPrice, the point
 * balance with its Proportion, and the e-coupon balance from the bean; it caps each deduction at
 * CostPrice and hides any row with nothing to offer. Checking either box reports getReduceMoney to
 * the optional OnMoneyChanged callback. getTotalMoney is the plain sum of the checked items, while
 * getReduceMoney caps that sum at CostPrice. getIntegral and getTicket give the point count and
 * the e-coupon yuan to submit.
 */
package com.welretra.store.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.yunnan.R;
import com.welretra.my.bean.ReceiveAddressBean;

import java.text.DecimalFormat;

/**
 * 确认订单页的积分和电子券栏. 积分按 Proportion(多少积分抵 1 元) 折算, 积分和电子券各自最多抵 CostPrice 元;
 * 两项都勾选时合计可能超过 CostPrice, 由确认订单页提示
 */
public class GoodsDetailTopIntegerTicket extends LinearLayout {

    public interface OnMoneyChanged {
        void onChanged(double money);
    }

    private CheckBox mCbIntegral;
    private CheckBox mCbTicket;
    private TextView mTvIntegral;
    private TextView mTvTicket;
    private OnMoneyChanged mOnMoneyChanged;

    private double mCostPrice;
    private double mProportion;
    /**
     * Yuan covered by points, already capped at CostPrice; it stays 0 when the integral row is
     * hidden.
     */
    private double mIntegralMoney;
    /**
     * Whole yuan of e-coupon, already capped; it stays 0 when its row is hidden.
     */
    private int mTicketMoney;

    public GoodsDetailTopIntegerTicket(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.goods_detail_top_integer_ticket, this);
        mCbIntegral = (CheckBox) findViewById(R.id.cb_goods_detail_integral);
        mCbTicket = (CheckBox) findViewById(R.id.cb_goods_detail_eticket);
        mTvIntegral = (TextView) findViewById(R.id.tv_goods_detail_integral);
        mTvTicket = (TextView) findViewById(R.id.tv_goods_detail_eticket);
        // One listener serves both boxes, and each change reports the combined, capped amount
        // rather than only the box that changed.
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mOnMoneyChanged != null) {
                    mOnMoneyChanged.onChanged(getReduceMoney());
                }
            }
        };
        mCbIntegral.setOnCheckedChangeListener(listener);
        mCbTicket.setOnCheckedChangeListener(listener);
    }

    public void setOnMoneyChanged(OnMoneyChanged onMoneyChanged) {
        mOnMoneyChanged = onMoneyChanged;
    }

    public void setData(ReceiveAddressBean bean) {
        DecimalFormat df = new DecimalFormat("#0.00");
        mCostPrice = bean.CostPrice;
        // The row is shown only with a positive balance and a positive Proportion; the Proportion
        // check also rules out dividing by zero below.
        if (bean.integral != null && bean.integral.Integral > 0 && bean.integral.Proportion > 0) {
            mProportion = bean.integral.Proportion;
            // Worked example: 1500 points at Proportion 100 is 15 yuan, and with CostPrice 10 it
            // is capped to 10.
            mIntegralMoney = Math.min(bean.integral.Integral / mProportion, mCostPrice);
            // getIntegral depends on mProportion and mIntegralMoney being set just above; in the
            // example it gives 10 × 100 = 1000 points.
            mTvIntegral.setText(getContext().getString(R.string.goods_detail_integral_use,
                    (long) bean.integral.Integral, getIntegral(), df.format(mIntegralMoney)));
        } else {
            findViewById(R.id.ll_goods_detail_integral).setVisibility(View.GONE);
        }
        if (bean.ECoupons > 0) {
            // The cast drops the fraction: ECoupons 30 with CostPrice 12.5 gives min 12.5, stored
            // as 12.
            mTicketMoney = (int) Math.min(bean.ECoupons, mCostPrice);
            mTvTicket.setText(getContext().getString(R.string.goods_detail_eticket_use, bean.ECoupons, mTicketMoney));
        } else {
            findViewById(R.id.ll_goods_detail_eticket).setVisibility(View.GONE);
        }
    }

    /** 勾选的积分和电子券合计抵扣金额 */
    public double getTotalMoney() {
        double total = 0;
        if (mCbIntegral.isChecked()) {
            total += mIntegralMoney;
        }
        if (mCbTicket.isChecked()) {
            total += mTicketMoney;
        }
        return total;
    }

    /** 实际抵扣金额, 不超过 CostPrice */
    public double getReduceMoney() {
        // Worked example: 10 from points plus 10 from e-coupons is 20, and with CostPrice 10 the
        // result is 10.
        return Math.min(getTotalMoney(), mCostPrice);
    }

    public boolean getCheckboxIntegralIsChecked() {
        return mCbIntegral.isChecked();
    }

    /** 使用的积分数 */
    public long getIntegral() {
        // Rounds to whole points: 3.33 yuan at Proportion 3 is 9.99, which gives 10 points.
        return Math.round(mIntegralMoney * mProportion);
    }

    public boolean getTicketIsChecked() {
        return mCbTicket.isChecked();
    }

    /** 使用的电子券金额(元) */
    public int getTicket() {
        // Returns the capped amount whether or not its box is checked; callers check
        // getTicketIsChecked separately.
        return mTicketMoney;
    }
}
