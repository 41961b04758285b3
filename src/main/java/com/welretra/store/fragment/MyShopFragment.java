/*
 * The user's own store page; other pages call setRefreshGoods to flag its goods for reload.
 */
package com.welretra.store.fragment;

import com.welretra.ppshare.store.fragment.StoreFragment;

/**
 * 我的店铺页, 即自己店铺的 StoreFragment
 */
public class MyShopFragment extends StoreFragment {

    /**
     * 店铺商品有增减后调用, 标记店铺商品需要重新加载
     */
    public static void setRefreshGoods() {
        isNeedRefreshMyGoods = true;
    }
}
