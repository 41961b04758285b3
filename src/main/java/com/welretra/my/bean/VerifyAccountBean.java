/*
 * Holds the result of account verification in Data: identity and tokens, store and level details,
 * profit and sales figures, messaging credentials, carrier parameters and monthly summaries.
 */
package com.welretra.my.bean;

import com.welretra.bean.VPBaseBean;

import java.util.List;

public class VerifyAccountBean extends VPBaseBean {

	public DataEntity Data;

	public static class DataEntity extends VPBaseBean {

		public int IdentityId;
		public String BuyerToken;
		public String BuyerPhone;
		public int BuyerBindStoreId;
		public int id;

		public int themeId;

		public int operatingTime;
		public String address;
		public String token;

		public String jpushid;
		public String jpushGroupId;
		public int Status;
		public String levelName;
		public String storeUrl;
		public String storeLogo;
		/**
		 * Uses this class's own MonthSummaryEntity, which has the same fields as the one in
		 * MyProfitBean but is a different type, so the two cannot be passed in place of each
		 * other.
		 */
		public List<MonthSummaryEntity> monthSummary;
		public double profit;

		public double saleAmount;
		public int total;
		public int storesNumber;
		public String storeMasterEmpCode;
		public int levelNo;

		public int storeMasterId;
		public String storeMasterGuid;
		public int myOrder;
		public String otherContacts;
		public String weixinNum;

		/**
		 * The same field name also appears in CmccParamEntity, and the two are separate values.
		 */
		public String ChannelId;

		public String storeName;
		public CmccParamEntity CmccParam;
		public int isShowPhoneNo;


		public String imAccount;
		public String imPassword;
		public String voipAccount;
		public String voipPassword;
		
		public String myorderrate;
		
		public String bankBinded;

		/**
		 * Both level-progress amounts are doubles, unlike the String amounts in other beans.
		 */
		public double differNextLevelSaleAmount;
		public double nextLevelSaleAmount;


		/**
		 * Carrier parameters, all held as Strings.
		 */
		public static class CmccParamEntity extends VPBaseBean {
			public String ChannelId;
			public String SystemSign;
			public String EmpCode;

			public String CityChannelId;
			public String CityCodeId;

			public String BChargeName;

			public String BCharge;
		}

		public static class MonthSummaryEntity extends VPBaseBean {


			public double monthIntegral;
			public String month;
			public double monthUseProfit;
			public double monthProfit;
		}

	}

}
