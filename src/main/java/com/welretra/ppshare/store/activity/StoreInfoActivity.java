/*
 * Shows one store's page in a fragment, with a floating image button over it that copies that
 * store's products into the store saved in preferences. The store id comes from the intent and is
 * held by both the fragment and this activity. The button starts hidden and is shown only when an
 * EventBus message of the showing type arrives. Even then, it stays hidden when the viewed store
 * is the saved one or has no id. Registration in onCreate is paired with unregistration in
 * onDestroy.
 */
package com.welretra.ppshare.store.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.util.SharedPreferencesHelper;
import com.welretra.base.VpActivity;
import com.welretra.bean.NetResultBean;
import com.welretra.comm.EventBusTypes;
import com.welretra.ppshare.store.fragment.StoreFragment;
import com.welretra.util.DensityUtil;
import com.welretra.util.VPLog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StoreInfoActivity extends VpActivity implements View.OnClickListener {
    StoreFragment storeFragment;
    RelativeLayout root;
    public static String ID = "storeid";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);


        root = new RelativeLayout(this);
        setContentView(root);

        RelativeLayout fragmentRoot = new RelativeLayout(this);
        fragmentRoot.setId(123);
        storeFragment = new StoreFragment();
        // The fragment's storeId is set before the commit, and the same value is kept in storeId
        // for the copy request.
        storeFragment.storeId = getIntent().getStringExtra(ID);
        storeId = storeFragment.storeId;
        VPLog.d("result", storeFragment.storeId + "");
        getSupportFragmentManager().beginTransaction().replace(fragmentRoot.getId(), storeFragment, "store").commit();

        oneKeyAddGoods = new ImageView(this);
        oneKeyAddGoods.setImageResource(R.drawable.orange_group);


        // fragmentRoot is added first, so the button is drawn above the fragment content.
        root.addView(fragmentRoot);
        root.addView(oneKeyAddGoods);

        // Appending an empty string turns a null preference into the text "null", so equals cannot
        // throw here.
        String id = SharedPreferencesHelper.getInstance(StoreInfoActivity.this).getStringValue("storeid") + "";
        if (id.equals(storeFragment.storeId) || TextUtils.isEmpty(storeFragment.storeId)) {
            oneKeyAddGoods.setVisibility(View.GONE);
        }

        // These params exist because addView gave the button default RelativeLayout params. The
        // rules pin the button to the bottom-right corner, with margins converted from dp to
        // pixels.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) oneKeyAddGoods.getLayoutParams();
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.rightMargin = DensityUtil.dip2px(this, 25);
        params.bottomMargin = DensityUtil.dip2px(this, 30);
        params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        // This hides the button regardless of the check above; only onEevntShowOne makes it
        // visible.
        oneKeyAddGoods.setVisibility(View.GONE);

        oneKeyAddGoods.setOnClickListener(this);
    }

    ImageView oneKeyAddGoods;
    String storeId;

    @Override
    public void onClick(View v) {
        String id = SharedPreferencesHelper.getInstance(StoreInfoActivity.this).getStringValue("storeid") + "";

        HashMap<String, String> hm = new HashMap<>();
        // Source is the store being viewed and target is the saved store. A null storeId is sent
        // as the text "null".
        hm.put("SourceStoreId", storeId + "");
        hm.put("TargetStoreId", id + "");

        OkHttpUtils.post(StoreInfoActivity.this, "/ProductServer/Product/AddProductsFromStore", hm, new StringCallback() {
            @Override
            public void onResponse(String s) {
                super.onResponse(s);
                // Parse and message failures are only printed, so neither reaches the caller.
                try {
                    NetResultBean<Object> bean = NetResultBean.simpleParse(s);
                    try {
                        bean.showErrorMsg();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs on the main thread because it changes view visibility. It shows the button first, then
     * applies the same hiding rule as onCreate.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEevntShowOne(Message msg) {
        if (msg.what == EventBusTypes.STORE_ONE_KEY_SHARE_SHOWING.getType()) {
            oneKeyAddGoods.setVisibility(View.VISIBLE);
            String id = SharedPreferencesHelper.getInstance(StoreInfoActivity.this).getStringValue("storeid") + "";
            if (id.equals(storeFragment.storeId) || TextUtils.isEmpty(storeFragment.storeId)) {
                oneKeyAddGoods.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
