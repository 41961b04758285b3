// Stand-in for the UnionPay SDK's UPPayAssistEx (no registry serves it; no UnionPay app here): startPay opens
// the stand-in com.unionpay.uppay.PayActivity for request code 10, which answers unpaid.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

public class UPPayAssistEx {

    /** 0：支付界面已打开 */
    public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra("tn", tn);
        activity.startActivityForResult(intent, 10);
        return 0;
    }
}
