/*
 * Holds one page of customer records as the list Data, together with the page index, page size and
 * total page and record counts. Each record has the buyer's name, phone, address, purchase totals
 * and integral value.
 */
package com.welretra.my.bean;

import com.welretra.bean.VPBaseBean;

import java.util.List;

public class CustomerBean extends VPBaseBean {
	public static class DataBean extends VPBaseBean {
		public String consignee;
		public String phoneNumber;
		public int id;
		public double totalBuyAmount;
		public double totalBuyMoney;
		public String integral;
		public String deliveryAddress;
	}

	public int PageIndex;
	public int PageSize;
	public int TotalPage;
	public int TotalCount;
	public List<DataBean> Data;

}
