/*
 * Shows a grid of nearby stores fetched page by page from the search server, with a tap target
 * that loads the next batch instead of pull-to-refresh. onCreateView wires the views and then
 * calls initDatas, which posts the current pageIndex and the stored coordinates and fills or
 * refills the adapter on success. Item clicks open the store search screen for position 0 and the
 * store details screen for any other position, passing the tapped store's id.
 */
package com.welretra.ppshare.index.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.util.SharedPreferencesHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.welretra.base.BaseFragment;
import com.welretra.comm.Contents;
import com.welretra.ppshare.index.adapter.GoodShopGridViewAdapter;
import com.welretra.ppshare.index.bean.GoodsShopBean;
import com.welretra.ppshare.store.activity.SearchStoreActivity;
import com.welretra.ppshare.store.activity.StoreInfoActivity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;

import okhttp3.Call;

public class GoodShopFragment extends BaseFragment {
    
    private PullToRefreshGridView gridview;
    private FrameLayout Change;
    /**
     * Reused across requests; each call to initDatas overwrites the same keys, so no value from an
     * earlier request lingers.
     */
    private HashMap<String, String> params = new HashMap<>();
    /**
     * pageIndex starts at 1 and only grows, once per tap on the batch button; a pageSize of 5 asks
     * for five stores per batch.
     */
    private int pageIndex = 1, pageSize = 5;
    private GoodShopGridViewAdapter adapter;
    private SharedPreferencesHelper helper;
    
    public static GoodShopFragment getInstance(Bundle bd) {
        GoodShopFragment rf = new GoodShopFragment();
        rf.setArguments(bd);
        return rf;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_goodsshop_layout, container, false);
        initViews(inflate);
        initDatas();
        return inflate;
    }
    
    private void initViews(View view) {
        // helper must be set here before initDatas runs, because the request reads lng and lat
        // from it.
        helper = SharedPreferencesHelper.getInstance(getActivity());
        Change = (FrameLayout) view.findViewById(R.id.check);
        gridview = (PullToRefreshGridView) view.findViewById(R.id.goods_shop_gridview);
        // Pulling is turned off, so new data arrives only through the batch button.
        gridview.setMode(PullToRefreshBase.Mode.DISABLED);
        gridview.setEmptyView(view.findViewById(R.id.empty));
        Change.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // pageIndex is not decremented when a request fails, so the next tap asks for the
                // page after it.
                pageIndex++;
                initDatas();
            }
        });
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is treated as the search entry rather than a store; every other
                // position is cast to a DataBean.
                if (position == 0) {
                    getActivity().startActivity(new Intent(getActivity(), SearchStoreActivity.class));
                } else {
                    Intent intent = new Intent(getActivity(), StoreInfoActivity.class);
                    GoodsShopBean.DataBean obj = (GoodsShopBean.DataBean) parent.getItemAtPosition(position);
                    intent.putExtra(StoreInfoActivity.ID, obj.StoreId);
                    getActivity().startActivity(intent);
                }
            }
        });
    }
    
    private void initDatas() {
        String url = Contents.url_search + "/SearchServer/Product/LoadStoresAndTopThirdProduct";
        params.put("pageIndex", String.valueOf(pageIndex));
        params.put("pageSize", String.valueOf(pageSize));
        params.put("lng", helper.getStringValue("lng"));
        params.put("lat", helper.getStringValue("lat"));
        params.put("searchType", "2");
        OkHttpUtils.post(getActivity(), url, params, new StringCallback()
        {
            @Override
            public void onResponse(String response) {
                try {
                    GoodsShopBean parseObject = JSON.parseObject(response, GoodsShopBean.class);
                    // Only a non-null, successful response with a non-empty Data list changes the
                    // grid; otherwise the current items stay as they are.
                    if (null != parseObject && parseObject.isSuccess() && !parseObject.isEmpty(parseObject.Data))
                    {
                        // The first successful load hands Data straight to a new adapter. Later
                        // loads reuse that adapter, replacing its list contents and putting a null
                        // at index 0 to occupy the first cell, which the click handler maps to the
                        // search screen.
                        if (adapter == null) {
                            adapter = new GoodShopGridViewAdapter(parseObject.Data);
                            gridview.setAdapter(adapter);
                        } else {
                            adapter.getData().clear();
                            adapter.getData().addAll(parseObject.Data);
                            adapter.getData().add(0, null);
                        }
                        
                        adapter.notifyDataSetChanged();
                    } else {
                        // Errors are shown only after a batch tap, when pageIndex > 1; the initial
                        // load at page 1 fails silently.
                        if (pageIndex > 1) {
                            parseObject.showErrorMsg();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // getContext is checked because the callback can arrive after the fragment is
                    // detached, when no context is available for a toast.
                    if (pageIndex > 1 && getContext() != null) {
                        Toast.makeText(getContext(), "换一批失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                }
                
            }
            
            @Override
            public void onError(Call call, Exception e) {
                if (pageIndex > 1 && getContext() != null) {
                    Toast.makeText(getContext(), "换一批失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    
}
