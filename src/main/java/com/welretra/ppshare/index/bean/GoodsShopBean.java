/*
 * Carries a Data list of shop records. Each DataBean keeps a shop's id, name, image, address,
 * ratings, sales, order amount, product count, service phone, distance and coordinates, nearly all
 * as strings, with scoreRate the only numeric field. Capitalised and lower-case variants of
 * several fields are separate members, each holding its own value.
 */
package com.welretra.ppshare.index.bean;

import com.welretra.bean.VPBaseBean;

import java.util.List;

public class GoodsShopBean extends VPBaseBean {

	public List<DataBean> Data;

	public static class DataBean {
		public String JGID;
		public String StoreAddress;
		public String StoreGoodRate;
		public String StoreId;
		public String StoreImage;
		public String StoreName;
		public String StoreOrderAmount;
		public String StoreSales;
		public String cusServicePhone;
		public String distance;
		public String jgid;
		public String lat;
		public String lng;
		public String productNum;
		public double scoreRate;
		public String storeAddress;
		public String storeGoodRate;
		public String storeImage;
		public String storeName;
		public String storeOrderAmount;
		public String storeSales;
		/**
		 * Prints every field, both name variants included, so one call shows a whole record on a
		 * single line.
		 */
		@Override
		public String toString() {
			return "DataBean [JGID=" + JGID + ", StoreAddress=" + StoreAddress
					+ ", StoreGoodRate=" + StoreGoodRate + ", StoreId="
					+ StoreId + ", StoreImage=" + StoreImage + ", StoreName="
					+ StoreName + ", StoreOrderAmount=" + StoreOrderAmount
					+ ", StoreSales=" + StoreSales + ", cusServicePhone="
					+ cusServicePhone + ", distance=" + distance + ", jgid="
					+ jgid + ", lat=" + lat + ", lng=" + lng + ", productNum="
					+ productNum + ", scoreRate=" + scoreRate
					+ ", storeAddress=" + storeAddress + ", storeGoodRate="
					+ storeGoodRate + ", storeImage=" + storeImage
					+ ", storeName=" + storeName + ", storeOrderAmount="
					+ storeOrderAmount + ", storeSales=" + storeSales + "]";
		}
	}
}
