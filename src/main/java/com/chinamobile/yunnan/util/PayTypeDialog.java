/*
 * Lets the user pick one payment channel from three rows and records the choice as a numeric code
 * in the public payment field. Tapping a row's LinearLayout flips that row's checkbox. If the box
 * ends up checked, the handler sets the row's code and unchecks the other two boxes. If it ends up
 * unchecked, payment goes back to 0. At most one box is therefore checked, and payment matches it.
 * Callers wire the confirm and cancel buttons themselves and read payment when needed.
 */
package com.chinamobile.yunnan.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.chinamobile.yunnan.R;

public class PayTypeDialog extends Dialog
{
    private LinearLayout ll_zhifubao;		//支付宝
    private LinearLayout ll_yinlian;		//银联
    private LinearLayout ll_weixin;	//微信
    private Button btn_common_dialog_negative;		//取消按钮
    private Button btn_common_dialog_positive;		//确定
    private View mDialogView;
    private Context context;
    /**
     * The shared listener is the only code shown that changes this field: 16 for ll_weixin, 97 for
     * ll_yinlian, 14 for ll_zhifubao, and 0 when nothing is selected.
     */
    public  int payment = 0;        //支付方式 默认为0 阿里支付:14 微信:16 银联:97
    private CheckBox payCbWechar,payCbCard,payCbAli;
    /**
     * 微信，银联，支付宝点击事件
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // View does not override equals, so this is an identity check against the row views
            // cached in the constructor.
            if (v.equals(ll_weixin)){
                // Flips the box and then branches on its new state. For example, a first tap with
                // nothing selected checks it and gives payment 16, and a second tap unchecks it
                // and gives 0.
                payCbWechar.setChecked(payCbWechar.isChecked() ? false : true);
                if (payCbWechar.isChecked()){
                    payment = 16;
                    // Clearing the other two boxes keeps the single-selection rule that payment
                    // relies on.
                    payCbCard.setChecked(false);
                    payCbAli.setChecked(false);
                }else{
                    payment = 0;
                }
            }else if (v.equals(ll_yinlian)){
                payCbCard.setChecked(payCbCard.isChecked() ? false : true);
                if (payCbCard.isChecked()){
                    payment = 97;
                    payCbWechar.setChecked(false);
                    payCbAli.setChecked(false);
                }else{
                    payment = 0;
                }
            }else if (v.equals(ll_zhifubao)){
                payCbAli.setChecked(payCbAli.isChecked() ? false : true);
                if (payCbAli.isChecked()){
                    payment = 14;
                    payCbWechar.setChecked(false);
                    payCbCard.setChecked(false);
                }else {
                    payment = 0;
                }
            }
        }
    };

    public PayTypeDialog(Context context) {
        super(context, R.style.WeidianAlertDialogTheme);
        mDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_pay_type, null);
        this.setContentView(mDialogView);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The width is in raw pixels, 100 less than the screen in total. On a 1080-pixel-wide
        // screen the dialog becomes 980 pixels wide.
        params.width = context.getResources().getDisplayMetrics().widthPixels - 100;
        getWindow().setAttributes(params);
        this.context = context;
        ll_zhifubao = (LinearLayout) mDialogView.findViewById(R.id.ll_zhifubao);
        ll_yinlian = (LinearLayout) mDialogView.findViewById(R.id.ll_yinlian);
        ll_weixin = (LinearLayout) mDialogView.findViewById(R.id.ll_weixin);
        // The dialog's own findViewById searches the content view set above, so these lookups must
        // come after setContentView.
        payCbWechar = (CheckBox) findViewById(R.id.pay_cb_wechar);
        payCbCard  = (CheckBox)findViewById(R.id.pay_cb_card);
        payCbAli = (CheckBox)findViewById(R.id.pay_cb_ali);
        btn_common_dialog_negative = (Button) mDialogView.findViewById(R.id.btn_common_dialog_negative);
        btn_common_dialog_positive = (Button) mDialogView.findViewById(R.id.btn_common_dialog_positive);
        // The handler is attached only to the rows, so a row click drives both the checkbox and
        // payment.
        ll_zhifubao.setOnClickListener(listener);
        ll_yinlian.setOnClickListener(listener);
        ll_weixin.setOnClickListener(listener);
    }
    /**
     * 设置取消按钮的监听
     */
    public void setNegativeBtnListener(View.OnClickListener listener)
    {
        btn_common_dialog_negative.setOnClickListener(listener);
    }

    /******
     * 设置确定按钮的监听
     */
    public void setPositiveBtnListener(View.OnClickListener listener)
    {
        // Replaces any earlier listener. Reading payment inside this listener gives the current
        // selection, or 0 if the user picked nothing.
        btn_common_dialog_positive.setOnClickListener(listener);
    }
}
