/*
 * A paged result: page index and size, total count and pages, and a Data list of items with id,
 * store, image, title, description, price, sort order and store name and logo.
 */
package com.welretra.ppshare.index.bean;

import com.welretra.bean.VPBaseBean;

import java.util.List;

public class RecommendCommonItemBean extends VPBaseBean
{
	public int PageIndex;
	public int PageSize;

	public int TotalCount;
	public int TotalPage;
	public List<DataBean> Data;
	
	
	public static class DataBean  extends VPBaseBean
	{
		public String id;
		public String storeid;
		public String img_url;
		public String title;
		public String description;
		public String sell_price;
	
		public String sort_id;
		public int IsInCurrentStore;
		
		/**
		 * Starts with a default address that any assigned value replaces.
		 */
		public String previewUrl="http://www.shop.example";
		public String storelogo;
		public String storename;
	}
}
