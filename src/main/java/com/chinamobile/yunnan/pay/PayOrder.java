/*
 * Carries the data for one payment: order number, title, amount, remark, body, pay type,
 * transaction number tn, and front and back URLs, all set by the constructor. The pay
 * implementations read tn through the package-private getter. The Alipay path reads the public
 * content field directly.
 */
package com.chinamobile.yunnan.pay;

/**
 * 一次支付的订单信息, 来自服务器的支付应答 (金额单位为元)
 */
public class PayOrder {

	private String payOrderNo;
	private String payTitle;
	private double amount;
	private String payRemark;
	private String payBody;
	private PayType payType;
	private String tn;
	private String frontUrl;
	private String backUrl;

	/** 服务器签好的支付宝订单串 */
	public String content;

	public PayOrder(String payOrderNo, String payTitle, double amount, String payRemark, String payBody,
			PayType payType, String tn, String frontUrl, String backUrl) {
		this.payOrderNo = payOrderNo;
		this.payTitle = payTitle;
		this.amount = amount;
		this.payRemark = payRemark;
		this.payBody = payBody;
		this.payType = payType;
		this.tn = tn;
		this.frontUrl = frontUrl;
		this.backUrl = backUrl;
	}

	public void setPayType(PayType payType) {
		this.payType = payType;
	}

	/**
	 * tn can be replaced after construction, for example once the server returns the UnionPay
	 * transaction number.
	 */
	public void setTn(String tn) {
		this.tn = tn;
	}

	/**
	 * Package-private, so only code in the pay package, such as UnionPay, reads the transaction
	 * number.
	 */
	String getTn() {
		return tn;
	}
}
