/*
 * Holds one product's data in a store listing and offers per-item actions: recommend, preview,
 * delete, add and share. Network actions post a map to a product service path and hand the result
 * to the caller's callback. Preview opens the goods detail screen, and sharing builds a title from
 * the saved store name. Recommend, preview, delete and add take the product id as an argument
 * instead of reading the id field.
 */
package com.welretra.ppshare.store.bean;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import cn.sharesdk.onekeyshare.custom.VpShareUtils;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.util.SharedPreferencesHelper;
import com.welretra.bean.VPBaseBean;
import com.welretra.store.activity.GoodsDetailActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

public class StoreGoodsBean extends VPBaseBean {



    public int id;
    public String JgName;
    public String StoreId;
    public int CateId;
    public String productName;
    public String productPrice;
    public String Modidate;
    public int CostPrice;
    public int sell_integral;
    public String url;
    public String previewUrl;
    public String ActivityShareUrl;
    public int virtual_sell;
    public int Type;
    public int Integral;
    public String productImage_300_300;
    public String productDescription;
    public String productImage_720_470;
    public String add_time;
    public String tag_img;
    public String productImage_688_320;
    public String productImage;
    public String marketPrice;
    public float Discount;
    public float rebates;
    public float stock;
    public String tag_name;
    public String last_price;
    public boolean IsOnShelf = false;
    public boolean IsResell;
    public Object Model_Name;
    public Object levelName;
    public float sales;
    public float rebates1;
    public Object wxUrl;
    public int Superb;
    public Object Groups;
    public int is_hot;
    public int iscoupon;
    public int is_red;
    public int sort_id;
    public Object sku_pricerange;
    public String PriceRange;
    public int virtual_type;
    public int flage;
    public int levelNo;

    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof StoreGoodsBean) {

            StoreGoodsBean bean = (StoreGoodsBean) obj;
            if (bean.id == this.id)
                return true;
        }

        return false;
    }

    public void onTuijian(Context context, String pId, StringCallback c) {

        HashMap<String, String> hm = new HashMap<>();
        // Exceptions while building or posting the request are printed and swallowed, so the
        // callback may not be invoked in that case.
        try {
            hm.put("id", pId);
            OkHttpUtils.post(context, "/ProductServer/ProductHandle/Recommend", hm, c);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onPreview(Context context, String pId) {


        try {
            Intent i = new Intent(context, GoodsDetailActivity.class);
            i.putExtra("isFromMyShop", true);
            i.putExtra("id", pId);
            context.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public void onDelete(Context context, String pId, StringCallback c) {

        HashMap<String, String> hm = new HashMap<>();
        try {
            // The id goes under productIds, the same key that oNaddGoods sends to AddProducts.
            hm.put("productIds", pId);
            OkHttpUtils.post(context, "/ProductServer/Product/DeleteProduct", hm, c);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void oNaddGoods(Context context, String pId, StringCallback c) {

        HashMap<String, String> hm = new HashMap<>();
        // This action has no try block, so any exception reaches the caller. A null pId is sent as
        // the text "null".
        hm.put("productIds", pId + "");

        OkHttpUtils.post(context, "/ProductServer/Product/AddProducts", hm, c);
    }


    public void onShaeGoods(Context context) {
        try {
            String storeName = SharedPreferencesHelper.getInstance(context).getStringValue("storeName");
            // The title joins the saved store name, a fixed resource phrase and productName. The
            // link is previewUrl and the image is productImage_300_300.
            String title = storeName + context.getString(R.string.myshop_goods_share_title) + productName;
            // The cast requires a FragmentActivity context. Any other context throws
            // ClassCastException, which the catch below prints, and nothing is shared.
            VpShareUtils.share(context, ((FragmentActivity) (context)).getSupportFragmentManager(),
                    title, context.getString(R.string.myshop_share_text), previewUrl, null, productImage_300_300, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
