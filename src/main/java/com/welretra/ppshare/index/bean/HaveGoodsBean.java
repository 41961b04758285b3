/*
 * Describes a product together with the store that sells it: product id, name, image, price, sold
 * count and rebates alongside store id, name, ratings, sales, city, coordinates and distance. Many
 * fields are typed Object and carry no fixed type. productList nests further HaveGoodsBean
 * entries, so one instance can stand for a store holding its own list of products.
 */
package com.welretra.ppshare.index.bean;

import com.welretra.bean.VPBaseBean;

import java.util.List;

public class HaveGoodsBean extends VPBaseBean {

    public String JGID;
    /**
     * The rating, sales and order amount fields are ints here, while the same kinds of values are
     * strings in GoodsShopBean.
     */
    public int ProductGoodRate;
    public Object StoreAddress;
    public int StoreGoodRate;
    public String StoreId;
    public Object StoreImage;
    public String StoreName;
    public int StoreOrderAmount;
    public int StoreSales;

    public String activitId;
    public Object appId;
    public String brandId;
    public Object brandName;
    public String categoryId;
    public String categoryName;
    public String color;
    public Object id;
    public int integral;
    public Object isCmcc;
    public Object isDelete;
    public Object isShelve;
    public Object isSys;
    public String jgid;
    public String modelName;
    /**
     * The trailing underscore is needed because package is a reserved word in Java.
     */
    public Object package_;
    public int productId;
    public String productImage;
    public String productName;
    public String productPrice;
    public int select_rid;
    public Object skuId;
    public int soldNum;
    public Object status;
    public Object storeImage;
    public String storeName;
    public Object type;
    public Object virtualSell;
    public String unitTitle;
    public String productType;
    public int rebates;

    public Object cusServicePhone;
    public Object areaCode;
    public String cityName;
    public Object dxtAreaCode;
    public Object dxtCityName;

    public String lat;
    public String lng;
    public Object storeAddress;
    public int storeGoodRate;
    public String storeId;
    public int storeOrderAmount;
    public int storeSales;
    public String distance;
    public List<HaveGoodsBean> productList;


    /**
     * scoreRate is a String here, unlike the int rating fields above.
     */
    public String scoreRate;
    public Object sellCount;
    public Object sellPrice;

}
