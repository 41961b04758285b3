/*
 * Product-library entry that Gson fills by matching JSON keys to field names, plus a checked flag
 * that list screens toggle through setChecked. parseJson converts the array element by element, in
 * order, and an empty array gives an empty list.
 */
package com.welretra.store.bean;

import com.google.gson.Gson;
import com.welretra.bean.VPBaseBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 商品库中的商品, 来自 /ProductServer/Product/GetProductLibrary 的 Data; checked 为列表中的勾选状态
 */
public class AddGoodsBean extends VPBaseBean {
    private int id;

    private String productName;

    private String productImage;

    private String productPrice;

    private String rebates;

    /**
     * Gson leaves this false unless the JSON carries a checked key; after that only setChecked
     * changes it.
     */
    private boolean checked;

    public static ArrayList<AddGoodsBean> parseJson(JSONArray json) throws JSONException {
        ArrayList<AddGoodsBean> list = new ArrayList<AddGoodsBean>();
        for (int i = 0; i < json.length(); i++) {
            // Each element is turned back into a string and parsed by a new Gson. An element that
            // is not an object throws JSONException, and no partial list is returned.
            list.add(new Gson().fromJson(json.getJSONObject(i).toString(), AddGoodsBean.class));
        }
        return list;
    }

    public int getId() {
        return id;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductImage() {
        return productImage;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public String getRebates() {
        return rebates;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
