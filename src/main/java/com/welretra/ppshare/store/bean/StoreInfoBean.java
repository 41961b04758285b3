/*
 * Holds a store's profile and fills a header view with it. getStoreInfo posts a store id to the
 * store service to fetch such a profile, and updateHeader writes the fields into child views it
 * finds by id.
 */
package com.welretra.ppshare.store.bean;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.yunnan.R;
import com.welretra.bean.VPBaseBean;
import com.welretra.util.GlideImg;
import com.welretra.widget.PraiseView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

public class StoreInfoBean extends VPBaseBean {
    public static void getStoreInfo(Context context, String pStoreId, StringCallback c) {
        HashMap<String, String> hm = new HashMap<>();
        hm.put("storeid", pStoreId + "");
        OkHttpUtils.post(context, "/StoreServer/Store/GetStoreInfoByStoreId", hm, c,false);

    }

    public void updateHeader(View v) {
        // The view must contain all five ids, since findViewById returns null for a missing one
        // and the setters below would then throw.
        ImageView iv = (ImageView) v.findViewById(R.id.user_header);
        TextView name = (TextView) v.findViewById(R.id.user_name);
        TextView tel = (TextView) v.findViewById(R.id.tv_store_phone);
        TextView addr = (TextView) v.findViewById(R.id.tv_store_address);
        PraiseView pv = (PraiseView) v.findViewById(R.id.tv_store_praise);
        GlideImg.load(v.getContext(), iv, StoreLogo);
        name.setText(StoreName);
        addr.setText(StoreAddress);
        tel.setText(StorePhone);

        pv.setSpceWidth(10);

        // The rate is scaled by 100 and cast, which truncates: 0.956 gives 95, and 0.29 gives 28
        // because 0.29 * 100 is 28.999999999999996 as a double.
        pv.setTextContent((int) (GoodReviewRate * 100));
    }



    public int SotreId;
    public String StoreName;
    public String StoreUrl;
    public String StoreLogo;
    public String StorePhone;
    public String StoreAddress;
    public double GoodReviewRate;
}
