// Stand-in for the Alipay SDK's PayTask (no registry serves it; no Alipay app here). Payment is billing: it
// always answers unpaid (resultStatus 6001, 支付未完成).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={6001};memo={支付未完成};result={}";
    }
}
