/*
 * Data holder for an order and payment result: order numbers, payment ids, contact and delivery
 * details, product, amount and quantity. toString dumps most fields for logging.
 */
package com.welretra.bean;

public class PayResultBean extends VPBaseBean{
	
	public int id;
	public String orderNo;
	/**
	 * This flag is separate from the inherited isSuccess() method, which tests ResultCode, so the
	 * two can disagree.
	 */
	public boolean isSuccess;
	public String orderNo_sub;
	public int  payment;
	public String  payId;   //消费码
	public String addtime;  //订单时间
	public String consignee;  //联系人姓名
	public String deliveryAddress;  //地址
	public String  orderStatusUrl;  //订单详情
	/**
	 * The total is an int, while productPrice is held as text.
	 */
	public int order_amount;  //订单总金额
	public int paymentid;
	public String payurl;  //二维码路径
	public String phoneNumber;  //联系人电话
	public String product;  //商品名称
	public String productImage;  //商品图片
	public String productImage_300_300;  
	public String productImage_688_320;  
	public String productImage_720_470;  
	public String productPrice;  //商品价格
	public int quantity;  //商品数量
	public int storeId;  //商店id
	
	@Override
	public String toString() {
		// Covers the declared fields other than payment, in an order that differs from the
		// declarations; the inherited ResultCode and Message are left out.
		return "PayResultBean [addtime=" + addtime + ", consignee="
				+ consignee + ", deliveryAddress=" + deliveryAddress + ", id="
				+ id + ", orderNo=" + orderNo + ", orderNo_sub=" + orderNo_sub
				+ ", orderStatusUrl=" + orderStatusUrl + ", order_amount="
				+ order_amount + ", paymentid=" + paymentid + ", payurl="
				+ payurl + ", phoneNumber=" + phoneNumber + ", product="
				+ product + ", productImage=" + productImage
				+ ", productImage_300_300=" + productImage_300_300
				+ ", productImage_688_320=" + productImage_688_320
				+ ", productImage_720_470=" + productImage_720_470
				+ ", productPrice=" + productPrice + ", quantity=" + quantity
				+ ", storeId=" + storeId + ", isSuccess=" + isSuccess
				+ ", payId=" + payId + "]";
	}
	
	
	
	
	

}
