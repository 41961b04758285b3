/*
 * Holds one page of profit entries for a month, each with status, type, order reference, amount,
 * description and integral. MyProfitDetailMonthAdapter shows one row per entry.
 */
package com.welretra.my.bean;

import com.welretra.bean.VPBaseBean;

import java.util.List;

public class MyProfitDetailMonth extends VPBaseBean {

	public static class DataEntity extends VPBaseBean {
		/**
		 * A String code compared against "1", "2" and "3" when shown.
		 */
		public String status;
		public int profit_type;
		public String order_id;
		public double profit;
		public String description;
		public String order_no;
		public String addTime;
		public int integral;
	}

	public int TotalCount;
	public int TotalPage;
	public int PageIndex;
	public int PageSize;
	public List<DataEntity> Data;

}
