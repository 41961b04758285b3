/*
 * Builds a list of category beans from a JSON array, one Gson-mapped object per element, reading
 * the keys Id, Name and ImgUrl exactly as cased.
 */
package com.welretra.index.bean;

import com.google.gson.Gson;
import com.welretra.bean.VPBaseBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 商品分类, 来自 /ProductServer/Product/GetCategory 的 Data
 */
public class IndexCategoryBean extends VPBaseBean {
    /**
     * Stays 0 when the key is absent.
     */
    private int Id;

    private String Name;

    private String ImgUrl;

    /**
     * Throws JSONException if any element is not an object; an empty array returns an empty list.
     */
    public static ArrayList<IndexCategoryBean> parseJson(JSONArray json) throws JSONException {
        ArrayList<IndexCategoryBean> list = new ArrayList<IndexCategoryBean>();
        for (int i = 0; i < json.length(); i++) {
            list.add(new Gson().fromJson(json.getJSONObject(i).toString(), IndexCategoryBean.class));
        }
        return list;
    }

    public int getId() {
        return Id;
    }

    public String getName() {
        return Name;
    }

    public String getImgUrl() {
        return ImgUrl;
    }
}
