/*
 * Holds a profit overview: the total profit, bank details and a list of monthly summaries.
 * FinanceRecordAdapter shows each month's month string, split on '-' into year and month, and its
 * monthProfit.
 */
package com.welretra.my.bean;

import com.welretra.bean.VPBaseBean;

import java.util.List;

public class MyProfitBean extends VPBaseBean {

	public DataEntity Data;

	public static class DataEntity extends VPBaseBean {
		public double profit;
		public String passPort;
		public String bankaccount;
		public String bank_province;
		public String bank_city;
		public String bank_area;
		public String bankname;
		public String masterName;

		public List<MonthSummaryEntity> monthSummary;

		public static class MonthSummaryEntity extends VPBaseBean {
			public double monthIntegral;
			/**
			 * Expected to hold a year and month joined by '-', as the adapter's split requires.
			 */
			public String month;
			public double monthUseProfit;
			public double monthProfit;
		}

	}
}
