/*
 * Shows the details of one finance record, passed as a JSON string in the "data" extra, and for
 * records of trans_type 3 also a three-step progress strip driven by audit_status. onCreate sets
 * the layout, binds the views through ButterKnife and builds the top bar. initView then parses the
 * JSON, fills the ArrowItemView rows and calls setSeekBar. A parse failure or a missing key shows
 * the order_error toast and leaves the rows as the layout defines them.
 */
package com.chinamobile.yunnan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.util.ZteUtil;
import com.welretra.widget.ArrowItemView;

import org.json.JSONException;
import org.json.JSONObject;

public class FinanceRecordDetailActivity extends BaseActivity {
    @Bind(R.id.view_line)
    View view_line;
    @Bind(R.id.rl_progress)
    RelativeLayout rl_progress;
    @Bind(R.id.aiv_trans_orderno)
    ArrowItemView aiv_trans_orderno;
    @Bind(R.id.aiv_item_amount)
    ArrowItemView aiv_item_amount;
    @Bind(R.id.aiv_time)
    ArrowItemView aiv_time;
    @Bind(R.id.iv_progress)
    ImageView iv_progress;
    @Bind(R.id.tv_end)
    TextView tv_end;
    @Bind(R.id.aiv_business_orderno)
    ArrowItemView aiv_business_orderno;
    @Bind(R.id.aiv_pay_type)
    ArrowItemView aiv_pay_type;
    @Bind(R.id.aiv_order_goods)
    ArrowItemView aiv_order_goods;
    @Bind(R.id.tv_middle)
    TextView tv_middle;

    /**
     * Binding must follow setContentView so that the ids exist, and mContext must be set before
     * setSeekBar reads colours through it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finance_record_detail);
        ButterKnife.bind(this);
        mContext = this;
        initTopBar();
        initView();
    }

    /**
     * Every key is read before any view is changed, so a JSONException from a missing or mistyped
     * key leaves all rows untouched.
     */
    private void initView() {
        Intent mIntent = getIntent();
        String data = mIntent.getStringExtra("data");
        try {
            JSONObject jo = new JSONObject(data);
            String org_name = jo.getString("org_name");
            String org_id = jo.getString("org_id");
            String item_desc = jo.getString("item_desc");
            String item_amount = jo.getString("item_amount");
            String trans_orderno = jo.getString("trans_orderno");
            String business_orderno = jo.getString("business_orderno");
            String trade_mode = jo.getString("trade_mode_name");
            String trans_time = jo.getString("trans_time");
            String finance_balance = jo.getString("finance_balance");
            int trade_type = jo.getInt("trans_type");
            int audit_status = jo.getInt("audit_status");

            // Puts the currency unit string in front of the amount as formatted by
            // ZteUtil.getUnitMoney.
            aiv_item_amount.setMiddleText(new StringBuilder(getString(R.string.common_money_unit)).append(ZteUtil.getUnitMoney(item_amount)).toString());
            aiv_order_goods.setMiddleText(item_desc);
            aiv_trans_orderno.setMiddleText(trans_orderno);
            aiv_business_orderno.setMiddleText(business_orderno);
            aiv_pay_type.setMiddleText(trade_mode);
            aiv_time.setMiddleText(trans_time);
            // trans_type 3 labels the amount row with income_records_out; every other type uses
            // income_records_in.
            if (trade_type == 3) {
                aiv_item_amount.setLeftText(getString(R.string.income_records_out));
            } else {
                aiv_item_amount.setLeftText(getString(R.string.income_records_in));
            }
            setSeekBar(trade_type, audit_status);
        } catch (JSONException e) {
            showToast(R.string.order_error);
            e.printStackTrace();

        }


    }

    /**
     * Returning false reports every touch that reaches the activity itself as unhandled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * Only trans_type 3 changes the progress area; for any other type, rl_progress and view_line
     * keep the visibility the layout gives them.
     */
    private void setSeekBar(int trade_type, int audit_status) {
        Log.i("devuser", "trade_type = " + trade_type);
        Log.i("devuser", "audit_status = " + audit_status);
        if (trade_type == 3) {
            rl_progress.setVisibility(View.VISIBLE);
            view_line.setVisibility(View.VISIBLE);
            // A disabled container does not respond to clicks.
            rl_progress.setEnabled(false);
            // Statuses 0 and 1 draw the half bar with a grey end label and differ only in the
            // middle text ("待受理" or "已受理"). Statuses 2 and 4 draw the full bar with a black end
            // label, and only status 2 replaces the end text with withdraw_fail2. Any other
            // status, such as 3, gets the half bar and leaves both labels as they are laid out.
            switch (audit_status) {
                case 0: {
                    iv_progress.setImageResource(R.drawable.jindutiao_half);
                    tv_middle.setText("待受理");
                    tv_end.setTextColor(mContext.getResources().getColor(R.color.font_grey));
                    break;
                }
                case 1: {
                    iv_progress.setImageResource(R.drawable.jindutiao_half);
                    tv_middle.setText("已受理");
                    tv_end.setTextColor(mContext.getResources().getColor(R.color.font_grey));
                    break;
                }
                case 2: {
                    tv_end.setText(R.string.withdraw_fail2);
                    iv_progress.setImageResource(R.drawable.jindutiao_full);
                    tv_middle.setText("已受理");
                    tv_end.setTextColor(mContext.getResources().getColor(R.color.font_black));
                    break;
                }
                case 4: {
                    tv_middle.setText("已受理");
                    iv_progress.setImageResource(R.drawable.jindutiao_full);
                    tv_end.setTextColor(mContext.getResources().getColor(R.color.font_black));
                    break;
                }
                default:
                    iv_progress.setImageResource(R.drawable.jindutiao_half);
                    break;
            }
        }
    }

    /**
     * Sets up the BaseActivity top view, then passes record_detail as the title to
     * setTopViewTitleBack.
     */
    private void initTopBar() {
        super.initTopView();
        this.setTopViewTitleBack(getString(R.string.record_detail));
    }
}
