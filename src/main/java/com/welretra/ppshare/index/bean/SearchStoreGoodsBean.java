/*
 * Describes a store found by a search together with its products: store ids, names, images,
 * address, city, ratings, sales, distance and coordinates, plus a productList of ProductListEntity
 * items with product id, name, image, price and sold count and the store details repeated.
 * isShowAll defaults to false, unlike FilterTypeGroups where it starts true.
 */
package com.welretra.ppshare.index.bean;

import com.welretra.bean.VPBaseBean;

import java.util.List;

public class SearchStoreGoodsBean extends VPBaseBean {

	public String StoreId;
	public String StoreName;
	public String StoreImage;
	public String StoreAddress;
	public String JGID;
	public String cusServicePhone;
	/**
	 * distance and the rating fields are floats here, while ProductListEntity types distance and
	 * scoreRate as Object.
	 */
	public float distance;
	public String storeId;
	public String jgid;
	public String storeName;
	public String storeAddress;
	public Object cityName;
	public String storeImage;
	public float StoreGoodRate;
	public float ProductGoodRate;
	public String lat;
	public String lng;
    public boolean isShowAll=false;
	public int productNum;
	public Object status;
	public Object areaCode;
	public Object productId;
	public Object productName;
	public Object productPrice;
	public Object productImage;
	public int StoreSales;
	public float scoreRate;
	public Object soldNum;
	public Object id;
	public Object isDelete;
	public Object isSys;
	public List<ProductListEntity> productList;



	public static class ProductListEntity {
		public String StoreId;
		public String StoreName;
		public String JGID;
		public Object StoreImage;
		public Object StoreAddress;

		public String cityName;
		public String areaCode;
		public Object storeImage;
		public Object storeAddress;
		public Object cusServicePhone;
		public Object distance;
		public String jgid;
		public String storeName;
		public String storeId;
		public Object id;
		public String productImage;
		public String productPrice;
		public int soldNum;
		public Object status;
		public int productId;
		public int productNum;
		public String productName;
		/**
		 * Typed Object inside an entry, so a product entry has no typed list of its own.
		 */
		public Object productList;
		public Object scoreRate;
		public String lat;
		public String lng;
		public Object isDelete;
		public Object isSys;
	}
}
