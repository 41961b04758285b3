/*
 * Carries a single customer record in Data rather than a list. The record has the same fields as
 * the list version plus buyerRemark, alongside paging counters.
 */
package com.welretra.my.bean;

import com.welretra.bean.VPBaseBean;

public class CustomerInfoBean extends VPBaseBean {
	public static class DataBean extends VPBaseBean {
		public String consignee;
		public String phoneNumber;
		public int id;
		public double totalBuyAmount;
		public double totalBuyMoney;
		public String integral;

		public String deliveryAddress;
		public String buyerRemark;
	}
	
	public int PageIndex;
	public int PageSize;
	public int TotalPage;
	public int TotalCount;
	
	public DataBean Data;
}
