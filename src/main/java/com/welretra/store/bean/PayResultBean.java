/*
 * Response for order submission. Data holds the payment details, such as the amount, the order
 * number, the status, the channel and the channel-specific fields used to start payment.
 */
package com.welretra.store.bean;

import com.welretra.bean.VPBaseBean;

/**
 * 提交订单(/OrderServer/Order/CommitOrder)的应答; Data 为支付信息, payAmount 以分为单位,
 * payment: 14 支付宝, 97 银联, 16 微信
 */
public class PayResultBean extends VPBaseBean {
    public DataBean Data;

    public static class DataBean {
        public double payAmount;
        public String payOrdeNo;
        public int status;
        public String payReamrk;
        public String payTitle;
        public String tn;
        public String frontUrl;
        public String backUrl;
        public String Content;
        public int payment;
    }
}
