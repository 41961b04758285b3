package com.welretra.my.bean;

import com.welretra.bean.VPBaseBean;

import java.util.List;

/**
 * Holds one page of orders with paging counters. Each OrderDataBean has the order numbers, status
 * codes, product summary, image URLs, payment and detail links, and delivery contact.
 */
public class MyOrderBean extends VPBaseBean {

	public static class OrderDataBean extends VPBaseBean {

		public String orderNo;
		public String addtime;
		public int OrderStatus;
		public int position;
		/**
		 * storeId is a long while id below is a String, so the two are compared and stored
		 * differently.
		 */
		public long storeId;

		public String orderNo_sub;
		public int ReturnStatus;
		public String orderStatusUrl;
		public String id;

		public int OrderType;
		public String product;
		public String productImage;
		public String productImage_300_300;
		public String productImage_688_320;
		public String productImage_720_470;

		/**
		 * productPrice is text while order_amount is a double, so a price shown next to the total
		 * needs parsing first.
		 */
		public String productPrice;
		public String productAttrs;
		
		public String payurl;

		public String phoneNumber;
		public String consignee;
		public String deliveryAddress;
		public int quantity;
		public double order_amount;
		public boolean IsReviewed;
		public int paymentid;
		public String OrderDetailH5Url;
	}

	public int TotalCount;
	public int TotalPage;
	public List<OrderDataBean> Data;
	public int PageIndex;
	public int PageSize;

}
