/*
 * Holds one product from the all-products search reply, filled by Gson from each JSON array
 * element. Keys are matched to field names exactly, mixed casing included, as in CostPrice,
 * PriceRange, Superb and ActivityShareUrl. The fields have only getters, so values do not change
 * after parsing.
 */
package com.welretra.index.bean;

import com.google.gson.Gson;
import com.welretra.bean.VPBaseBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 全部商品搜索结果, 来自 /ProductServer/Product/SearchWithAllProducts 的 Data; 由 SearchActivity2 转成 SearchGoodsBean
 */
public class SearchGoodsBeanVo extends VPBaseBean {
    private int id;

    private String productName;

    private String productDescription;

    private String addedTime;

    /**
     * Prices are floats, so an absent key reads back as 0.0 rather than null.
     */
    private float productPrice;

    private float marketPrice;

    private float rebates;

    private float CostPrice;

    /**
     * Unlike the numeric price fields, PriceRange is text and is passed through exactly as the
     * server formats it.
     */
    private String PriceRange;

    private int sales;

    private int stock;

    private int storeId;

    private int flage;

    /**
     * Keys use the literal underscore names is_hot and virtual_type, so the JSON must spell them
     * the same way.
     */
    private int is_hot;

    private int Superb;

    private int virtual_type;

    private String productImage;

    private String productImage_300_300;

    private String productImage_688_320;

    private String productImage_720_470;

    private String previewUrl;

    private String url;

    private String ActivityShareUrl;

    /**
     * Each array element is turned back into a string and parsed by a new Gson instance. An empty
     * array returns an empty list, and a non-object element throws JSONException.
     */
    public static ArrayList<SearchGoodsBeanVo> parseJson(JSONArray json) throws JSONException {
        ArrayList<SearchGoodsBeanVo> list = new ArrayList<SearchGoodsBeanVo>();
        for (int i = 0; i < json.length(); i++) {
            list.add(new Gson().fromJson(json.getJSONObject(i).toString(), SearchGoodsBeanVo.class));
        }
        return list;
    }

    public int getId() {
        return id;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public String getAddedTime() {
        return addedTime;
    }

    public float getProductPrice() {
        return productPrice;
    }

    public float getMarketPrice() {
        return marketPrice;
    }

    public float getRebates() {
        return rebates;
    }

    public float getCostPrice() {
        return CostPrice;
    }

    public String getPriceRange() {
        return PriceRange;
    }

    public int getSales() {
        return sales;
    }

    public int getStock() {
        return stock;
    }

    public int getStoreId() {
        return storeId;
    }

    public int getFlage() {
        return flage;
    }

    public int getIs_hot() {
        return is_hot;
    }

    public int getSuperb() {
        return Superb;
    }

    public int getVirtual_type() {
        return virtual_type;
    }

    public String getProductImage() {
        return productImage;
    }

    public String getProductImage_300_300() {
        return productImage_300_300;
    }

    public String getProductImage_688_320() {
        return productImage_688_320;
    }

    public String getProductImage_720_470() {
        return productImage_720_470;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getActivityShareUrl() {
        return ActivityShareUrl;
    }
}
