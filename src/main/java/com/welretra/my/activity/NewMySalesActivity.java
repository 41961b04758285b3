/*
 * Shows the total and current-month profit from JSON cached in SharedPreferences under
 * total_profit_info, without any network request. Taps on three rows open detail screens. onCreate
 * has to bind the views in initView before initData writes into them. The phone cost row opens a
 * web page whose URL carries the store id, store master id, month, user name, app key and token.
 */
package com.welretra.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.util.SharedPreferencesHelper;
import com.welretra.base.VpActivity;
import com.welretra.comm.Contents;
import com.welretra.comm.activity.WebViewActivity;
import com.welretra.my.bean.MySalesBean;
import com.welretra.my.bean.VerifyAccountBean;
import com.welretra.util.ToastUtil;
import com.welretra.util.VpDateUtils;

import java.util.Calendar;

public class NewMySalesActivity extends VpActivity implements View.OnClickListener {
    private LinearLayout mTotalLayout;
    private RelativeLayout mMonthLayout;
    private TextView totalIntergral, monthIntergral;
    /**
     * Stays null when nothing is cached or parsing fails; initData branches on that.
     */
    VerifyAccountBean mAccountBean;
    private RelativeLayout mPhoneCost;
    private TextView phoneCostValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_sales_layout);
        initPublicTitle();
        initView();
        initData();
    }

    private void initData() {
        String json = SharedPreferencesHelper.getInstance(this).getStringValue("total_profit_info");
        // A parse error is only printed, leaving mAccountBean null so the failure branch below
        // runs.
        try {
            mAccountBean = JSON.parseObject(json, VerifyAccountBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (null == mAccountBean) {
            totalIntergral.setText("");
            monthIntergral.setText("");
            ToastUtil.showToast(this, "获取数据失败", 0);
        } else {
            // A missing Data throws inside this try and is only printed, so the two views keep
            // their layout text.
            try {
                totalIntergral.setText("" + mAccountBean.Data.profit);

                if (null != mAccountBean.Data.monthSummary) {
                    // Shown when no summary entry matches the current month.
                    String curProfit = "0";
                    // The loop does not stop at a match: the last entry whose month equals
                    // VpDateUtils.formatTimeYYMM() wins. Entries with a null month are skipped.
                    for (int i = 0; i < mAccountBean.Data.monthSummary.size(); i++) {
                        VerifyAccountBean.DataEntity.MonthSummaryEntity bean = mAccountBean.Data.monthSummary.get(i);
                        if (null != bean.month && bean.month.equals(VpDateUtils.formatTimeYYMM())) {
                            curProfit = bean.monthProfit + "";
                        }
                    }
                    monthIntergral.setText(curProfit);
                } else {
                    monthIntergral.setText("0");
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * total_money fills the total view and available_money fills the month view, the same two
     * views initData writes.
     */
    protected void setData(MySalesBean data) {
        totalIntergral.setText(data.total_money + "");
        monthIntergral.setText(data.available_money + "");
    }

    private void initView() {
        setTitle("我的收益");
        mTotalLayout = (LinearLayout) findViewById(R.id.total_rebate);
        mMonthLayout = (RelativeLayout) findViewById(R.id.month_rebate);
        totalIntergral = (TextView) findViewById(R.id.total_rebate_value);
        monthIntergral = (TextView) findViewById(R.id.month_rebate_value);
        mPhoneCost = (RelativeLayout) findViewById(R.id.phone_cost);
        phoneCostValue = (TextView) findViewById(R.id.phone_cost_value);

        mTotalLayout.setOnClickListener(this);
        mMonthLayout.setOnClickListener(this);
        mPhoneCost.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        if (v.equals(mTotalLayout)) {
            intent = new Intent(this, FinanceRecordsActivity.class);
            startActivity(intent);
        } else if (v.equals(mMonthLayout)) {
            intent = new Intent(this, MonthProfitDetailActivity.class);
            startActivity(intent);
        } else if (v.equals(mPhoneCost)) {
            // Read at tap time from the application-wide preferences, so the values stored at that
            // moment are the ones sent.
            String storeid = SharedPreferencesHelper.getInstance(getApplicationContext()).getStringValue("storeid");
            String StoreMasterId = SharedPreferencesHelper.getInstance(getApplicationContext()).getStringValue("storeMasterId");
            String username = SharedPreferencesHelper.getInstance(getApplicationContext()).getStringValue(" username");

            String url = "%s/Pages/YDSaleclub/Revenue.aspx?storeid=%s&storemasterid=%s&month=%s&userName=%s&appkey=%s&token=%s";
            // Arguments fill the seven %s in order. Calendar.MONTH is zero-based, so one is added:
            // March is sent as 3.
            String turnUrl = String.format(url, Contents.H5_URL, storeid, StoreMasterId, Calendar.getInstance().get(Calendar.MONTH) + 1, username, "YOUR_APP_KEY", Contents.TOKEN);
            // The finished URL is passed to WebViewActivity under the "url" extra.
            intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", turnUrl);
            startActivity(intent);
        }
    }
}
