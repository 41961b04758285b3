/*
 * Maps one subcategory product record from JSON onto flat fields and a JSON array of such records
 * onto an ArrayList. The array overload re-serializes each element and hands it to the
 * single-object overload, where Gson fills the fields by reflection using each field name, case
 * included, as the JSON key. Most prices and rebates are float, while CostPrice and Market_price
 * are BigDecimal and so keep the exact decimal value sent. The accessors only read and write the
 * fields and are not used by Gson.
 */
package com.welretra.index.bean;

import com.google.gson.Gson;
import com.welretra.bean.VPBaseBean;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubCategoryBean extends VPBaseBean {
    private int id;

    private String productName;

    private String productDescription;

    private String addedTime;

    /**
     * Float, so 19.9 is kept only approximately, as 19.899999618530273 when widened to double; a
     * missing key gives 0.0.
     */
    private float productPrice;

    private int categoryId;

    private String categoryName;

    private int sales;

    private String productImage_300_300;

    private String productImage_720_470;

    private String productImage_688_320;

    private String productImage;

    private String previewUrl;

    private String url;

    private int stock;

    /**
     * Six float rebates fields, each 0.0 when its key is absent, so a real zero and a missing
     * value look the same.
     */
    private float rebates;

    private float rebates1;

    private float rebates2;

    private float rebates3;

    private float rebates4;

    private float rebates5;

    /**
     * The key is "Note" with capital N; null when absent.
     */
    private String Note;

    private int storeid;

    private int flage;

    private int sortId;

    private float last_price;

    private int virtual_sell;

    /**
     * Lowercase here, so this bean reads the key "superb" while the other two read "Superb"; the
     * same feed will fill one and leave the other at 0.
     */
    private int superb;

    private int is_hot;

    private String ActivityShareUrl;

    private int BuyLimit;

    /**
     * BigDecimal keeps the exact digits and scale sent: 19.90 stays 19.90 with scale 2, and equals
     * treats it as different from 19.9, so compare values with compareTo. Null when the key is
     * missing.
     */
    private BigDecimal CostPrice;

    private String businessName;

    private float Discount;

    private int Integral;

    private int LevelNo;

    private int LikeNumGoal;

    private String LinkUrl;

    /**
     * Exact like CostPrice; null rather than zero when the key is absent, so unboxing or
     * arithmetic on it needs a null check first.
     */
    private BigDecimal Market_price;

    private String PriceRange;

    private int Type;

    private int VirtualType;

    /**
     * Fills one bean from JSON text with a fresh Gson; unknown keys are skipped and a null string
     * yields null.
     */
    public static SubCategoryBean parseJson(String json){
        return new Gson().fromJson(json,SubCategoryBean.class);
    }

    /**
     * Produces one bean per element in array order, or null when the array is null or empty, never
     * an empty list.
     */
    public static ArrayList<SubCategoryBean> parseJson(JSONArray json)throws JSONException {
        // Remains null unless the array holds at least one element.
        ArrayList<SubCategoryBean> subCategoryBeen=null;
        if (json != null && json.length() > 0){
            subCategoryBeen =new ArrayList<SubCategoryBean>();
            for (int i=0;i<json.length();i++){
                // A non-object element makes this throw JSONException and the whole call fails.
                JSONObject jsonObject=json.getJSONObject(i);
                // Writes the element back to text so the String overload parses it with the same
                // field rules.
                subCategoryBeen.add(SubCategoryBean.parseJson(jsonObject.toString()));
            }
            return subCategoryBeen;
        }else {
            // Null result for a null or empty array; callers must check before use.
            return subCategoryBeen;
        }
    }

    public String getActivityShareUrl() {
        return ActivityShareUrl;
    }

    public void setActivityShareUrl(String activityShareUrl) {
        ActivityShareUrl = activityShareUrl;
    }

    public int getBuyLimit() {
        return BuyLimit;
    }

    public void setBuyLimit(int buyLimit) {
        BuyLimit = buyLimit;
    }

    /**
     * Returns the stored instance itself; BigDecimal is immutable, so sharing it cannot change
     * this bean's value.
     */
    public BigDecimal getCostPrice() {
        return CostPrice;
    }

    public void setCostPrice(BigDecimal costPrice) {
        CostPrice = costPrice;
    }

    public float getDiscount() {
        return Discount;
    }

    public void setDiscount(float discount) {
        Discount = discount;
    }

    public int getIntegral() {
        return Integral;
    }

    public void setIntegral(int integral) {
        Integral = integral;
    }

    public int getLevelNo() {
        return LevelNo;
    }

    public void setLevelNo(int levelNo) {
        LevelNo = levelNo;
    }

    public int getLikeNumGoal() {
        return LikeNumGoal;
    }

    public void setLikeNumGoal(int likeNumGoal) {
        LikeNumGoal = likeNumGoal;
    }

    public String getLinkUrl() {
        return LinkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        LinkUrl = linkUrl;
    }

    public BigDecimal getMarket_price() {
        return Market_price;
    }

    public void setMarket_price(BigDecimal market_price) {
        Market_price = market_price;
    }

    public String getNote() {
        return Note;
    }

    public void setNote(String note) {
        Note = note;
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

    public int getVirtualType() {
        return VirtualType;
    }

    public void setVirtualType(int virtualType) {
        VirtualType = virtualType;
    }

    public String getAddedTime() {
        return addedTime;
    }

    public void setAddedTime(String addedTime) {
        this.addedTime = addedTime;
    }

    public String getBusinessName() {
        return businessName;
    }

    public void setBusinessName(String businessName) {
        this.businessName = businessName;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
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

    public int getIs_hot() {
        return is_hot;
    }

    public void setIs_hot(int is_hot) {
        this.is_hot = is_hot;
    }

    public float getLast_price() {
        return last_price;
    }

    public void setLast_price(float last_price) {
        this.last_price = last_price;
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

    public float getRebates1() {
        return rebates1;
    }

    public void setRebates1(float rebates1) {
        this.rebates1 = rebates1;
    }

    public float getRebates2() {
        return rebates2;
    }

    public void setRebates2(float rebates2) {
        this.rebates2 = rebates2;
    }

    public float getRebates3() {
        return rebates3;
    }

    public void setRebates3(float rebates3) {
        this.rebates3 = rebates3;
    }

    public float getRebates4() {
        return rebates4;
    }

    public void setRebates4(float rebates4) {
        this.rebates4 = rebates4;
    }

    public float getRebates5() {
        return rebates5;
    }

    public void setRebates5(float rebates5) {
        this.rebates5 = rebates5;
    }

    public int getSales() {
        return sales;
    }

    public void setSales(int sales) {
        this.sales = sales;
    }

    public int getSortId() {
        return sortId;
    }

    public void setSortId(int sortId) {
        this.sortId = sortId;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public int getStoreid() {
        return storeid;
    }

    public void setStoreid(int storeid) {
        this.storeid = storeid;
    }

    public int getSuperb() {
        return superb;
    }

    public void setSuperb(int superb) {
        this.superb = superb;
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
}
