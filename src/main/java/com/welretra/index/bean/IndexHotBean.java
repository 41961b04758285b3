/*
 * Maps one product record from a JSON feed onto flat fields, and a JSON array of such records onto
 * an ArrayList of these objects. The array overload walks the JSONArray, turns each element back
 * into JSON text and passes it to the single-object overload, where Gson fills the fields by
 * reflection. Gson matches JSON keys to field names exactly, case included, so each field name
 * here is also the key it reads. The getters and setters only read and write those fields and take
 * no part in parsing.
 */
package com.welretra.index.bean;

import com.google.gson.Gson;
import com.welretra.bean.VPBaseBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexHotBean extends VPBaseBean {
    /**
     * A key missing from the JSON leaves an int field at 0 and a String field at null, so an id of
     * 0 cannot be told apart from an absent id.
     */
    private int id;

    private String productName;

    private String productDescription;

    private String addedTime;

    /**
     * Held as text, so Gson keeps a numeric JSON value as it was written: a price of 19.90 arrives
     * as "19.90", not as a number, and any arithmetic needs an explicit parse by the caller.
     */
    private String productPrice;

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
     * The six rebates fields are Strings like productPrice, so each keeps the literal text of its
     * JSON value and stays null when its key is absent.
     */
    private String rebates;

    private String rebates1;

    private String rebates2;

    private String rebates3;

    private String rebates4;

    private String rebates5;

    /**
     * Read from the lowercase key "storeid", whereas SearchGoodsBean reads "storeId"; the two
     * beans cannot share one JSON shape for this value.
     */
    private int storeid;

    private int flage;

    private int sortId;

    private String last_price;

    private int virtual_sell;

    /**
     * The capital S makes the JSON key "Superb"; the lowercase accessor names do not change which
     * key Gson reads.
     */
    private int Superb;

    private int is_hot;

    private String ActivityShareUrl;

    private int BuyLimit;

    /**
     * An int field, so the JSON value must be a whole number: 12 parses, but 12.5 makes Gson throw
     * JsonSyntaxException, which also fails the whole array overload.
     */
    private int CostPrice;

    private String businessName;

    private int Discount;

    private int Integral;

    private int LevelNo;

    private int LikeNumGoal;

    private String LinkUrl;

    /**
     * Same whole-number rule as CostPrice; the key is "Market_price" with its capital M and
     * underscore.
     */
    private int Market_price;

    private String Note;

    private String PriceRange;

    private int Type;

    private int VirtualType;

    /**
     * Builds a new Gson for each call and fills one object from the given JSON text; keys with no
     * matching field are ignored, and a null string yields null instead of an object.
     */
    public static IndexHotBean parseJson(String json) {

        return new Gson().fromJson(json, IndexHotBean.class);

    }

    /**
     * Returns one bean per array element, in array order, or null when the array is null or has no
     * elements, so callers must check for null before iterating rather than expect an empty list.
     */
    public static ArrayList<IndexHotBean> parseJson( JSONArray json) throws JSONException {

        // Stays null unless the array has at least one element; both branches below return this
        // same variable.
        ArrayList<IndexHotBean> IndexHotBeanList = null;

        if(json != null && json.length() > 0) {

            IndexHotBeanList = new ArrayList<IndexHotBean>();

            for(int i = 0; i < json.length(); i++) {

                // Throws JSONException if element i is not a JSON object, e.g. a bare number or
                // string, and the partly filled list is then lost.
                JSONObject jsonObject = json.getJSONObject(i);

                // Each element is written back to text and parsed again by the String overload, so
                // every field mapping rule of that overload applies to list items too.
                IndexHotBeanList.add(IndexHotBean.parseJson(jsonObject.toString()));

            }

            return IndexHotBeanList;
        } else {

            // Reached for a null or empty array and returns the still-null list.
            return IndexHotBeanList;

        }

    }

    public void setActivityShareUrl(String ActivityShareUrl){
        this.ActivityShareUrl = ActivityShareUrl;
    }
    public String getActivityShareUrl(){
        return this.ActivityShareUrl;
    }
    public void setBuyLimit(int BuyLimit){
        this.BuyLimit = BuyLimit;
    }
    public int getBuyLimit(){
        return this.BuyLimit;
    }
    public void setCostPrice(int CostPrice){
        this.CostPrice = CostPrice;
    }
    public int getCostPrice(){
        return this.CostPrice;
    }
    public void setDiscount(int Discount){
        this.Discount = Discount;
    }
    public int getDiscount(){
        return this.Discount;
    }
    public void setIntegral(int Integral){
        this.Integral = Integral;
    }
    public int getIntegral(){
        return this.Integral;
    }
    public void setLevelNo(int LevelNo){
        this.LevelNo = LevelNo;
    }
    public int getLevelNo(){
        return this.LevelNo;
    }
    public void setLikeNumGoal(int LikeNumGoal){
        this.LikeNumGoal = LikeNumGoal;
    }
    public int getLikeNumGoal(){
        return this.LikeNumGoal;
    }
    public void setLinkUrl(String LinkUrl){
        this.LinkUrl = LinkUrl;
    }
    public String getLinkUrl(){
        return this.LinkUrl;
    }
    public void setMarket_price(int Market_price){
        this.Market_price = Market_price;
    }
    public int getMarket_price(){
        return this.Market_price;
    }
    public void setNote(String Note){
        this.Note = Note;
    }
    public String getNote(){
        return this.Note;
    }
    public void setPriceRange(String PriceRange){
        this.PriceRange = PriceRange;
    }
    public String getPriceRange(){
        return this.PriceRange;
    }
    public void setType(int Type){
        this.Type = Type;
    }
    public int getType(){
        return this.Type;
    }
    public void setVirtualType(int VirtualType){
        this.VirtualType = VirtualType;
    }
    public int getVirtualType(){
        return this.VirtualType;
    }
    public void setAddedTime(String addedTime){
        this.addedTime = addedTime;
    }
    public String getAddedTime(){
        return this.addedTime;
    }
    public void setBusinessName(String businessName){
        this.businessName = businessName;
    }
    public String getBusinessName(){
        return this.businessName;
    }
    public void setCategoryId(int categoryId){
        this.categoryId = categoryId;
    }
    public int getCategoryId(){
        return this.categoryId;
    }
    public void setCategoryName(String categoryName){
        this.categoryName = categoryName;
    }
    public String getCategoryName(){
        return this.categoryName;
    }
    public void setFlage(int flage){
        this.flage = flage;
    }
    public int getFlage(){
        return this.flage;
    }
    public void setId(int id){
        this.id = id;
    }
    public int getId(){
        return this.id;
    }
    public void setLast_price(String last_price){
        this.last_price = last_price;
    }
    public String getLast_price(){
        return this.last_price;
    }
    public void setPreviewUrl(String previewUrl){
        this.previewUrl = previewUrl;
    }
    public String getPreviewUrl(){
        return this.previewUrl;
    }
    public void setProductDescription(String productDescription){
        this.productDescription = productDescription;
    }
    public String getProductDescription(){
        return this.productDescription;
    }
    public void setProductImage(String productImage){
        this.productImage = productImage;
    }
    public String getProductImage(){
        return this.productImage;
    }
    public void setProductImage_300_300(String productImage_300_300){
        this.productImage_300_300 = productImage_300_300;
    }
    public String getProductImage_300_300(){
        return this.productImage_300_300;
    }
    public void setProductImage_688_320(String productImage_688_320){
        this.productImage_688_320 = productImage_688_320;
    }
    public String getProductImage_688_320(){
        return this.productImage_688_320;
    }
    public void setProductImage_720_470(String productImage_720_470){
        this.productImage_720_470 = productImage_720_470;
    }
    public String getProductImage_720_470(){
        return this.productImage_720_470;
    }
    public void setProductName(String productName){
        this.productName = productName;
    }
    public String getProductName(){
        return this.productName;
    }
    public void setProductPrice(String productPrice){
        this.productPrice = productPrice;
    }
    public String getProductPrice(){
        return this.productPrice;
    }
    public void setRebates(String rebates){
        this.rebates = rebates;
    }
    public String getRebates(){
        return this.rebates;
    }
    public void setRebates1(String rebates1){
        this.rebates1 = rebates1;
    }
    public String getRebates1(){
        return this.rebates1;
    }
    public void setRebates2(String rebates2){
        this.rebates2 = rebates2;
    }
    public String getRebates2(){
        return this.rebates2;
    }
    public void setRebates3(String rebates3){
        this.rebates3 = rebates3;
    }
    public String getRebates3(){
        return this.rebates3;
    }
    public void setRebates4(String rebates4){
        this.rebates4 = rebates4;
    }
    public String getRebates4(){
        return this.rebates4;
    }
    public void setRebates5(String rebates5){
        this.rebates5 = rebates5;
    }
    public String getRebates5(){
        return this.rebates5;
    }
    public void setSales(int sales){
        this.sales = sales;
    }
    public int getSales(){
        return this.sales;
    }
    public void setSortId(int sortId){
        this.sortId = sortId;
    }
    public int getSortId(){
        return this.sortId;
    }
    public void setStock(int stock){
        this.stock = stock;
    }
    public int getStock(){
        return this.stock;
    }
    public void setStoreid(int storeid){
        this.storeid = storeid;
    }
    public int getStoreid(){
        return this.storeid;
    }

    public int getSuperb() {
        return Superb;
    }

    public void setSuperb(int superb) {
        Superb = superb;
    }

    public void setUrl(String url){
        this.url = url;
    }
    public String getUrl(){
        return this.url;
    }
    public void setVirtual_sell(int virtual_sell){
        this.virtual_sell = virtual_sell;
    }
    public int getVirtual_sell(){
        return this.virtual_sell;
    }

    public int getIs_hot() {
        return is_hot;
    }

    public void setIs_hot(int is_hot) {
        this.is_hot = is_hot;
    }
}
