/*
 * Turns each object of a banner JSON array into an IndexBannerBean with Gson. Gson matches keys to
 * field names case-sensitively, so activityUrl and ActivityShareUrl come from differently cased
 * keys.
 */
package com.welretra.index.bean;

import com.google.gson.Gson;
import com.welretra.bean.VPBaseBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 首页广告, 来自 /ProductServer/Artivities/GainAdvertisementList 的 Data.
 * secondType: "0" 网页, "1" 热销活动, "2"/"3" 商品详情
 */
public class IndexBannerBean extends VPBaseBean {
    private String activityImage;

    private String activityUrl;

    private String ActivityShareUrl;

    private String activityName;

    /**
     * Held as a string, so type values read back as text such as "2", not as numbers.
     */
    private String secondType;

    private String productID;

    /**
     * Builds a new Gson for each element. An empty array gives an empty list, and a missing key
     * leaves its field null.
     */
    public static ArrayList<IndexBannerBean> parseJson(JSONArray json) throws JSONException {
        ArrayList<IndexBannerBean> list = new ArrayList<IndexBannerBean>();
        for (int i = 0; i < json.length(); i++) {
            list.add(new Gson().fromJson(json.getJSONObject(i).toString(), IndexBannerBean.class));
        }
        return list;
    }

    public String getActivityImage() {
        return activityImage;
    }

    public String getActivityUrl() {
        return activityUrl;
    }

    public String getActivityShareUrl() {
        return ActivityShareUrl;
    }

    public String getActivityName() {
        return activityName;
    }

    public String getSecondType() {
        return secondType;
    }

    public String getProductID() {
        return productID;
    }
}
