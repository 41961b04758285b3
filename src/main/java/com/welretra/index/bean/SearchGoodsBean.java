/*
 * Maps one search-result product record from JSON onto flat fields and a JSON array of them onto
 * an ArrayList, by the same route as the other beans: the array overload re-serializes each
 * element and Gson fills the fields by reflection. Gson reads each key by the exact field name, so
 * the mixed spellings here, such as add_time, CateId and sort_id, are the keys the feed must send.
 * Unlike IndexHotBean, prices and rebates are float, so they arrive as numbers rather than text.
 */
package com.welretra.index.bean;

import com.google.gson.Gson;
import com.welretra.bean.VPBaseBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchGoodsBean extends VPBaseBean{
    private int id;

    private String productName;

    private String productDescription;

    /**
     * Read from the key "add_time", while the other two beans read "addedTime"; a missing key
     * leaves it null.
     */
    private String add_time;

    /**
     * A float keeps about seven significant digits: a JSON price of 19.9 is stored as the nearest
     * float, which widens to 19.899999618530273 as a double, so exact money comparisons or sums
     * can drift.
     */
    private float productPrice;

    /**
     * Read from the key "CateId" with capital C, not the "categoryId" used by the other beans;
     * absent means 0.
     */
    private int CateId;

    private int flage;

    private int stock;

    private int virtual_sell;

    private int levelNo;

    private int Type;

    private int virtual_type;

    /**
     * Only two rebates values exist here, both float and 0.0 when their keys are absent, unlike
     * the six of the other beans.
     */
    private float rebates;

    private float rebates1;

    private int sales;

    private String productImage_300_300;

    private String productImage_720_470;

    private String productImage_688_320;

    private String productImage;

    /**
     * The key is "storeId" with capital I; a feed sending "storeid" would leave this at 0.
     */
    private int storeId;

    private String previewUrl;

    private String url;

    private int sort_id;

    private String tag_img;

    private String tag_name;

    private int is_hot;

    private String ActivityShareUrl;

    private int Integral;

    private String JgName;

    private String Modidate;

    /**
     * Float here, while IndexHotBean holds this key as int and SubCategoryBean as BigDecimal, so
     * 12.5 parses in this bean but not in IndexHotBean.
     */
    private float CostPrice;

    private String PriceRange;

    private float Discount;

    /**
     * Read from the key "marketPrice", not the "Market_price" of the other beans; 0.0 when absent.
     */
    private float marketPrice;

    private float last_price;

    private int iscoupon;

    private int sell_integral;

    private int Superb;

    /**
     * Parses one object from JSON text with a fresh Gson; unknown keys are ignored and a null
     * string yields null.
     */
    public static SearchGoodsBean parseJson(String json) {

        return new Gson().fromJson(json, SearchGoodsBean.class);

    }

    /**
     * Returns a list in array order, or null for a null or empty array; passing a literal null to
     * either overload does not compile without a cast, as both take a reference type.
     */
    public static ArrayList<SearchGoodsBean> parseJson(JSONArray json) throws JSONException {

        // Left null on the empty path, so callers must null-check the result.
        ArrayList<SearchGoodsBean> childGoodsIndexBeans = null;

        if(json != null && json.length() > 0) {

            childGoodsIndexBeans = new ArrayList<SearchGoodsBean>();

            for(int i = 0; i < json.length(); i++) {

                // Throws JSONException for a non-object element, abandoning the list built so far.
                JSONObject jsonObject = json.getJSONObject(i);

                // Round-trips the element through its text form so the String overload's Gson
                // rules decide each field.
                childGoodsIndexBeans.add(SearchGoodsBean.parseJson(jsonObject.toString()));

            }

            return childGoodsIndexBeans;
        } else {

            // Returns null when the array is null or holds no elements.
            return childGoodsIndexBeans;

        }

    }


    public String getActivityShareUrl() {
        return ActivityShareUrl;
    }

    public void setActivityShareUrl(String activityShareUrl) {
        ActivityShareUrl = activityShareUrl;
    }

    public int getCateId() {
        return CateId;
    }

    public void setCateId(int cateId) {
        CateId = cateId;
    }

    public int getIntegral() {
        return Integral;
    }

    public void setIntegral(int integral) {
        Integral = integral;
    }

    public String getJgName() {
        return JgName;
    }

    public void setJgName(String jgName) {
        JgName = jgName;
    }

    public String getModidate() {
        return Modidate;
    }

    public void setModidate(String modidate) {
        Modidate = modidate;
    }

    public String getPriceRange() {
        return PriceRange;
    }

    public void setPriceRange(String priceRange) {
        PriceRange = priceRange;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public int getFlage() {
        return flage;
    }

    public void setFlage(int flage) {
        this.flage = flage;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIscoupon() {
        return iscoupon;
    }

    public void setIscoupon(int iscoupon) {
        this.iscoupon = iscoupon;
    }

    public int getLevelNo() {
        return levelNo;
    }

    public void setLevelNo(int levelNo) {
        this.levelNo = levelNo;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public String getProductDescription() {
        return productDescription;
    }

    public void setProductDescription(String productDescription) {
        this.productDescription = productDescription;
    }

    public String getProductImage() {
        return productImage;
    }

    public void setProductImage(String productImage) {
        this.productImage = productImage;
    }

    public String getProductImage_300_300() {
        return productImage_300_300;
    }

    public void setProductImage_300_300(String productImage_300_300) {
        this.productImage_300_300 = productImage_300_300;
    }

    public String getProductImage_688_320() {
        return productImage_688_320;
    }

    public void setProductImage_688_320(String productImage_688_320) {
        this.productImage_688_320 = productImage_688_320;
    }

    public String getProductImage_720_470() {
        return productImage_720_470;
    }

    public void setProductImage_720_470(String productImage_720_470) {
        this.productImage_720_470 = productImage_720_470;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public float getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(float productPrice) {
        this.productPrice = productPrice;
    }

    public float getRebates() {
        return rebates;
    }

    public void setRebates(float rebates) {
        this.rebates = rebates;
    }

    public int getSales() {
        return sales;
    }

    public void setSales(int sales) {
        this.sales = sales;
    }

    public int getSell_integral() {
        return sell_integral;
    }

    public void setSell_integral(int sell_integral) {
        this.sell_integral = sell_integral;
    }

    public int getSort_id() {
        return sort_id;
    }

    public void setSort_id(int sort_id) {
        this.sort_id = sort_id;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public String getTag_img() {
        return tag_img;
    }

    public void setTag_img(String tag_img) {
        this.tag_img = tag_img;
    }

    public String getTag_name() {
        return tag_name;
    }

    public void setTag_name(String tag_name) {
        this.tag_name = tag_name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getVirtual_sell() {
        return virtual_sell;
    }

    public void setVirtual_sell(int virtual_sell) {
        this.virtual_sell = virtual_sell;
    }

    public int getVirtual_type() {
        return virtual_type;
    }

    public void setVirtual_type(int virtual_type) {
        this.virtual_type = virtual_type;
    }

    public int getStoreId() {
        return storeId;
    }

    public void setStoreId(int storeId) {
        this.storeId = storeId;
    }

    public int getIs_hot() {
        return is_hot;
    }

    public void setIs_hot(int is_hot) {
        this.is_hot = is_hot;
    }

    public int getSuperb() {
        return Superb;
    }

    public void setSuperb(int superb) {
        Superb = superb;
    }

    public float getCostPrice() {
        return CostPrice;
    }

    public void setCostPrice(float costPrice) {
        CostPrice = costPrice;
    }

    public float getDiscount() {
        return Discount;
    }

    public void setDiscount(float discount) {
        Discount = discount;
    }

    public float getLast_price() {
        return last_price;
    }

    public void setLast_price(float last_price) {
        this.last_price = last_price;
    }

    public float getMarketPrice() {
        return marketPrice;
    }

    public void setMarketPrice(float marketPrice) {
        this.marketPrice = marketPrice;
    }

    public float getRebates1() {
        return rebates1;
    }

    public void setRebates1(float rebates1) {
        this.rebates1 = rebates1;
    }
}
