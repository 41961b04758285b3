/*
 * Hosts a store search fragment and serves as its data source. The fragment requests pages through
 * searchGoods, which adds paging, the saved coordinates and a fixed search type to the caller's
 * map and posts it to the search service. onCreate also asks the application object to start
 * locating.
 */
package com.welretra.ppshare.store.activity;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.chinamobile.yunnan.util.SharedPreferencesHelper;
import com.welretra.GSApplication;
import com.welretra.base.VpActivity;
import com.welretra.comm.Contents;
import com.welretra.ppshare.store.fragment.SearchStoreFragment;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

public class SearchStoreActivity extends VpActivity implements SearchStoreFragment.DataSourceDelegate {
    RelativeLayout rootLayout;
    public String lat;
    public String lng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootLayout = new RelativeLayout(this);
        rootLayout.setId(123);

        setContentView(rootLayout);

        getSupportFragmentManager().beginTransaction().replace(rootLayout.getId(), new SearchStoreFragment(), "search_store").commit();

        GSApplication app = (GSApplication) getApplication();
        app.location();
    }


    @Override
    public void searchGoods(HashMap<String, String> hm, int index, int size, StringCallback callback) {
        // Coordinates are read from preferences on every call, not once in onCreate, so a value
        // stored after the activity started is sent with the next page.
        lat = SharedPreferencesHelper.getInstance(SearchStoreActivity.this).getStringValue("lat");
        lng = SharedPreferencesHelper.getInstance(SearchStoreActivity.this).getStringValue("lng");

        String url = Contents.url_search + "/SearchServer" + "/Product/LoadStoresAndTopThirdProduct";
        hm.put("pageIndex", index + "");
        hm.put("pageSize", size + "");
        hm.put("lng", lng);
        hm.put("lat", lat);
        hm.put("searchType", "1");
        OkHttpUtils.post(this, url, hm, callback);
    }
}
