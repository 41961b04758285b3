package com.chinamobile.yunnan.pay;

/**
 * 支付方式: 支付宝 (payment 14), 银联 (payment 97); 微信支付 (16) 走 alipay.WxPay
 */
public enum PayType {
	ALIPAY, UNIONPAY
}
