/*
 * Maps each object of a brand JSON array to a BrandBean with Gson, matching keys to field names
 * exactly, so the BrandId and BrandName keys must keep this capitalization.
 */
package com.welretra.index.bean;

import com.google.gson.Gson;
import com.welretra.bean.VPBaseBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 品牌, 来自 /ProductServer/Product/GetBrandCategory 的 Data
 */
public class BrandBean extends VPBaseBean {
    private int BrandId;

    private String BrandName;

    /**
     * An empty array yields an empty list, and a non-object element throws JSONException.
     */
    public static ArrayList<BrandBean> parseJson(JSONArray json) throws JSONException {
        ArrayList<BrandBean> list = new ArrayList<BrandBean>();
        for (int i = 0; i < json.length(); i++) {
            list.add(new Gson().fromJson(json.getJSONObject(i).toString(), BrandBean.class));
        }
        return list;
    }

    public int getBrandId() {
        return BrandId;
    }

    public String getBrandName() {
        return BrandName;
    }
}
