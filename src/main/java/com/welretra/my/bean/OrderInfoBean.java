/*
 * Holds one order's detail: amounts, fees, status codes, payment and sharing links, the buyer's
 * delivery contact and the list of products. Data has the same type as its holder, so one instance
 * can wrap another.
 */
package com.welretra.my.bean;

import com.welretra.bean.VPBaseBean;

import java.util.List;

public class OrderInfoBean extends VPBaseBean {

	public OrderInfoBean Data;
	/**
	 * Inside this class CustomerBean means the nested class below, not
	 * com.welretra.my.bean.CustomerBean.
	 */
	public CustomerBean customer;
	/**
	 * Amounts mix types: totalPrice and RealAmount are doubles, while order_amount, total_account
	 * and total_weidou are Strings.
	 */
	public int integral;
	public long storeid;
	public String Payurl;
	public double shippingRates;
	public double PayHandling_Fee;
	public double totalPrice;
	public double BonusPoints;
	public double profit;
	public String total_account;
	public int OrderType;
	public int Status;
	public String shareProductUrl;
	public String paymentTime;
	public boolean IsCanRefund;

	public String orderNo;
	public String orderedTime;
	public List<ProductListBean> productList;

	public String orderStatusName;
	public double ProductTotalAmount;
	public String orderStatusUrl;
	public int OrderStatus;

	public String orderDescription;
	public int ReturnStatus;

	public int PayStatus;
	public String order_amount;
	public double CouponAmount;
	public double RealAmount;
	public String ordersOffers;
	public double deductionPrice;
	public double card_purchase_amount;
	public String total_weidou;

	/**
	 * Holds only the delivery contact fields, without the id and purchase totals of the top-level
	 * CustomerBean.
	 */
	public static class CustomerBean extends VPBaseBean {
		public String phoneNumber;
		public String consignee;
		public String deliveryAddress;
		public String buyerRemark;
	}


	/**
	 * One ordered product line, with price as text and quantity as an int.
	 */
	public static class ProductListBean extends VPBaseBean {
		public long id;
		public String productPrice;
		public String productImage;
		public String productName;
		public int producttype;
		public String productAttrs;
		public int quantity;
		
		/**
		 * isCanShow and isCanJudge are int flags, not booleans.
		 */
		public int isCanShow;
		
		public int isCanJudge;
		
		public String addtime;

		public String previewUrl;
		public String productDescription;

		public String productImage_300_300;
		public String productImage_688_320;
		public String productImage_720_470;
		

		
	}

}
