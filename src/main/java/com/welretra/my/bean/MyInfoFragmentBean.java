/*
 * Holds a paged list of product records, each with prices, discounts, rebates, images, category,
 * stock and sales figures. The nested toString prints every declared field in order, so it can be
 * logged to inspect a whole record.
 */
package com.welretra.my.bean;

import com.welretra.bean.VPBaseBean;

import java.util.List;

public class MyInfoFragmentBean extends VPBaseBean {

	public static class DataBean extends VPBaseBean {
		@Override
		public String toString() {
			// Each field is concatenated directly, so null strings print as "null" and numbers in
			// their default Java form.
			return "DataBean [ActivityShareUrl=" + ActivityShareUrl
					+ ", BuyLimit=" + BuyLimit + ", CostPrice=" + CostPrice
					+ ", Discount=" + Discount + ", Integral=" + Integral
					+ ", LevelNo=" + LevelNo + ", LikeNumGoal=" + LikeNumGoal
					+ ", LinkUrl=" + LinkUrl + ", Market_price="
					+ Market_price + ", Note=" + Note + ", PriceRange="
					+ PriceRange + ", Type=" + Type + ", VirtualType="
					+ VirtualType + ", addedTime=" + addedTime
					+ ", businessName=" + businessName + ", categoryId="
					+ categoryId + ", categoryName=" + categoryName
					+ ", flage=" + flage + ", id=" + id + ", last_price="
					+ last_price + ", previewUrl=" + previewUrl
					+ ", productDescription=" + productDescription
					+ ", productImage=" + productImage
					+ ", productImage_300_300=" + productImage_300_300
					+ ", productImage_688_320=" + productImage_688_320
					+ ", productImage_720_470=" + productImage_720_470
					+ ", productName=" + productName + ", productPrice="
					+ productPrice + ", rebates=" + rebates + ", rebates1="
					+ rebates1 + ", rebates2=" + rebates2 + ", rebates3="
					+ rebates3 + ", rebates4=" + rebates4 + ", rebates5="
					+ rebates5 + ", sales=" + sales + ", sortId=" + sortId
					+ ", stock=" + stock + ", storeid=" + storeid + ", superb="
					+ superb + ", url=" + url + ", virtual_sell=" + virtual_sell
					+ ", Is_hot=" + Is_hot + "]";
		}

		public int BuyLimit;
		/**
		 * CostPrice, Discount and Market_price are doubles, while productPrice and last_price
		 * further down are Strings and must be parsed before any arithmetic.
		 */
		public double CostPrice;
		public double Discount;
		public int Integral;
		public int LevelNo;
		public int LikeNumGoal;
		public String LinkUrl;
		public double Market_price;
		public String Note;
		public String PriceRange;
		public int Type;
		public int VirtualType;
		public String addedTime;
		public String businessName;
		public int categoryId;
		public String categoryName;
		public int flage;
		public int id;
		public String last_price;
		public String previewUrl;
		public String productDescription;

		/**
		 * Four image URL fields are kept side by side, and a caller picks the one it needs by
		 * name.
		 */
		public String productImage;
		public String productImage_300_300;
		public String productImage_688_320;
		public String productImage_720_470;
		public String productName;
		public String productPrice;
		/**
		 * All six rebate fields are Strings, not numbers.
		 */
		public String rebates;
		public String rebates1;

		public String rebates2;
		public String rebates3;
		public String rebates4;
		public String rebates5;
		public String ActivityShareUrl;

		public int sales;
		public int sortId;
		public int stock;
		public int storeid;
		public int superb;
		public String url;
		public int virtual_sell;
		public int Is_hot;
	}

	public int PageIndex;
	public int PageSize;
	public int TotalPage;
	public int TotalCount;
	public List<DataBean> Data;

}
