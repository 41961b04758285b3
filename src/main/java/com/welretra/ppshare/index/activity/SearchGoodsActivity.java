/*
 * Hosts SearchGoodsFragment in a bare RelativeLayout and acts as its data source. searchGoods
 * posts a keyword, page index and page size to the search host, together with the latitude and
 * longitude that onCreate read from SharedPreferences, and hands the reply to the caller's
 * callback.
 */
package com.welretra.ppshare.index.activity;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.chinamobile.yunnan.util.SharedPreferencesHelper;
import com.welretra.base.VpActivity;
import com.welretra.comm.Contents;
import com.welretra.ppshare.index.fragment.SearchGoodsFragment;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

public class SearchGoodsActivity extends VpActivity implements SearchGoodsFragment.DataSourceDelegate{

    RelativeLayout rootLayout;
    public String lat;
    public String lng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootLayout = new RelativeLayout(this);
        // The container needs an id so the fragment transaction can target it with replace.
        rootLayout.setId(123);
        setContentView(rootLayout);
        getSupportFragmentManager().beginTransaction().replace(rootLayout.getId(), new SearchGoodsFragment(),"search_goods").commit();
        lat = SharedPreferencesHelper.getInstance(this).getStringValue("lat");
        lng = SharedPreferencesHelper.getInstance(this).getStringValue("lng");

    }

    @Override
    public void searchGoods(String key, int page, int pagesize, StringCallback callback) {
        // Unlike the relative paths posted by the other screens, this URL is built on
        // Contents.url_search. lat and lng are whatever values onCreate read.
        String url = Contents.url_search+"/SearchServer/Product/LoadStoresAndTopThirdProduct";
        HashMap<String, String> params = new HashMap<>();
        params.put("pageIndex", String.valueOf(page));
        params.put("pageSize", String.valueOf(pagesize));
        params.put("keyword", key);
        params.put("lng", lng);
        params.put("lat", lat);
        OkHttpUtils.post(this, url,params, callback);
    }
}
