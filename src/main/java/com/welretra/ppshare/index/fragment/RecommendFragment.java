/*
 * Builds a recommendation feed in a pull-to-refresh list by chaining four POST requests. Each
 * request starts from the previous one's callback, whether that one succeeded or failed:
 * advertisement banners, the first ten news items, special activities, then a page of recommended
 * products. Every stage appends RecommendBean rows with a numeric type to the single shared
 * RecommendAdapter, creating and attaching the adapter if no earlier stage has. The types are 0
 * banners, 1 news, 2 activity, 3 the payload-less addFlag row, and 4 product. Pulling down resets
 * pageIndex to 1 and reruns the whole chain; pulling up only advances pageIndex and appends the
 * next product page.
 */
package com.welretra.ppshare.index.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.chinamobile.yunnan.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretra.base.BaseFragment;
import com.welretra.index.bean.IndexBannerBean;
import com.welretra.my.bean.MyNewsBean;
import com.welretra.ppshare.index.adapter.RecommendAdapter;
import com.welretra.ppshare.index.bean.RecommednActiveBean;
import com.welretra.ppshare.index.bean.RecommendBean;
import com.welretra.ppshare.index.bean.RecommendCommonItemBean;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONObject;

public class RecommendFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
    /**
     * pageIndex is the product page last requested and is read only by initRecommend; pageSize
     * stays 10.
     */
    private int pageIndex=1,pageSize=10;
    private PullToRefreshListView listView;
    private RecommendAdapter mAdapter;
    /**
     * Both maps are reused across requests, so each request builder clears its map before filling
     * it.
     */
    private HashMap<String, String> informationParams=new HashMap<>(),recommendParams=new HashMap<>();
    public static RecommendFragment getInstance(Bundle bd){
        RecommendFragment rf=new RecommendFragment();
        rf.setArguments(bd);
        return rf;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_recommend_layout, container, false);
        initViews(inflate);
        return inflate;
    }

    private void initViews(View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.listview);
        listView.setEmptyView(view.findViewById(R.id.empty));
        // BOTH lets a pull-down reload everything and a pull-up fetch more products, through the
        // two OnRefreshListener2 callbacks at the end of the class.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Forces the visibility check once the activity exists, so the first load also happens
        // when nothing else ever calls setUserVisibleHint(true).
        setUserVisibleHint(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads only when visible, once the view exists (getView() is null before onCreateView
        // returns), and while the inherited isOnce flag is set; clearing the flag first stops
        // later visibility changes from restarting the chain.
        if (getUserVisibleHint()&&getView()!=null&&isOnce) {
            isOnce=false;
            initDatas();
        }
    }

    /**
     * First stage and the only one that empties the list: rows from an earlier load are cleared on
     * success, on a non-1000 code, on a parse error and on network failure, before the later
     * stages append again.
     */
    private void initDatas() {
        OkHttpUtils.post(getActivity(), "/ProductServer/Artivities/GainAdvertisementList", null, new StringCallback() {
            @Override
            public void onResponse(String response) {
                try{
                    JSONObject jsonObject=new JSONObject(response);
                    // "1000" is the only ResultCode treated as success; any other code clears the
                    // rows and moves on to the news request.
                    if(jsonObject.optString("ResultCode").equals("1000")){
                        ArrayList<IndexBannerBean> mBannerDatas = IndexBannerBean.parseJson(jsonObject.getJSONArray("Data"));
                        if(mBannerDatas!=null&&mBannerDatas.size()>0){
                            if(mAdapter==null){
                                mAdapter=new RecommendAdapter();
                                listView.setAdapter(mAdapter);
                            }else{
                                // The adapter already exists, as on a pull-down refresh, so old
                                // rows are dropped before the banner row becomes the first row.
                                mAdapter.getDatas().clear();
                            }
                            RecommendBean object = new RecommendBean(0, mBannerDatas);
                            mAdapter.getDatas().add(object);
                            mAdapter.notifyDataSetChanged();
                            initInformation();
                        }else{
                            clearAdapter();
                            initInformation();
                        }
                    }else{
                        clearAdapter();
                        initInformation();
                    }
                }catch (Exception e){
                    clearAdapter();
                    initInformation();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                clearAdapter();
                initInformation();
            }
        },false);
    }

    /**
     * Empties the rows without notifying the adapter; the later addFlag call, which every path
     * through initActives reaches, does the notify.
     */
    protected void clearAdapter() {
        if(mAdapter!=null){
            mAdapter.getDatas().clear();
        }
    }

    /**
     * Appends one type-3 row with no payload, after any activity rows and before the product rows;
     * initActives calls it on every outcome.
     */
    public void addFlag() {
        if(mAdapter==null){
            mAdapter=new RecommendAdapter();
            listView.setAdapter(mAdapter);
        }
        RecommendBean object = new RecommendBean(3, null);
        mAdapter.getDatas().add(object);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Always requests page 1 with size 10, whatever pageIndex is, so a pull-up never fetches more
     * news.
     */
    public void initInformation(){
        informationParams.clear();
        informationParams.put("pageindex","1");
        informationParams.put("pagesize","10");
        OkHttpUtils.post(getActivity(),"/StoreServer/NewsInfo/GetNewsList",informationParams,new StringCallback(){
            @Override
            public void onResponse(String response) {
                try {
                    MyNewsBean obj = JSON.parseObject(response, MyNewsBean.class);
                    // The whole parsed response becomes one type-1 row; an unsuccessful or empty
                    // response adds nothing but still continues to initActives.
                    if(obj!=null&&obj.isSuccess()&&!obj.isEmpty(obj.Data)){
                        if(mAdapter==null){
                            mAdapter=new RecommendAdapter();
                            listView.setAdapter(mAdapter);
                        }
                        RecommendBean object = new RecommendBean(1, obj);
                        mAdapter.getDatas().add(object);
                        mAdapter.notifyDataSetChanged();
                        initActives();
                    }else{
                        initActives();
                    }
                }catch (Exception e){
                    initActives();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                initActives();
            }
        },false);
    }
    /**
     * Third stage: each activity becomes its own type-2 row, but activities whose goodslist is
     * null or empty are skipped. For example, three activities where the second has no goods give
     * two rows.
     */
    private void initActives() {
        OkHttpUtils.post(getActivity(), "/ProductServer/Artivities/GetSpecialActivitiesList", null, new StringCallback() {
            @Override
            public void onResponse(String response) {
                try{
                    RecommednActiveBean parseObject = JSON.parseObject(response, RecommednActiveBean.class);
                    if(parseObject!=null&&parseObject.isSuccess()&&!parseObject.isEmpty(parseObject.Data)){
                            List<RecommednActiveBean.DataBean> data = parseObject.Data;
                            if(mAdapter==null){
                                mAdapter=new RecommendAdapter();
                                listView.setAdapter(mAdapter);
                            }
                            for(int i=0;i<data.size();i++){
                                List<RecommednActiveBean.GoodsListBean> goodslist = data.get(i).goodslist;
                                if(goodslist!=null&&goodslist.size()>0){
                                    RecommendBean object = new RecommendBean(2, data.get(i));
                                    mAdapter.getDatas().add(object);
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                            addFlag();
                            initRecommend();
                    }else{
                        addFlag();
                        initRecommend();
                    }
                }catch (Exception e){
                    addFlag();
                    initRecommend();
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                addFlag();
                initRecommend();
            }
        },false);
    }


    /**
     * Fetches one product page at the current pageIndex and appends one type-4 row per product; it
     * ends the initial chain and is the whole of a pull-up load.
     */
    private void initRecommend(){
        recommendParams.clear();
        recommendParams.put("pageindex",pageIndex+"");
        recommendParams.put("pagesize",pageSize+"");
        OkHttpUtils.post(getActivity(),"/ProdectServer/product/GetPerfectMobileList",recommendParams,new StringCallback(){

            @Override
            public void onResponse(String response) {
                // The refresh indicator is released only here and in onError, so a pull-down stays
                // in its refreshing state until the chain reaches this last request.
                listView.onRefreshComplete();
                try{
                    RecommendCommonItemBean parseObject = JSON.parseObject(response, RecommendCommonItemBean.class);
                    if(parseObject!=null&&parseObject.isSuccess()&&!parseObject.isEmpty(parseObject.Data)){
                            List<RecommendCommonItemBean.DataBean> data = parseObject.Data;
                            if(mAdapter==null){
                                mAdapter=new RecommendAdapter();
                                listView.setAdapter(mAdapter);
                            }
                            for(int i=0;i<data.size();i++){
                                RecommendCommonItemBean.DataBean dataBean = data.get(i);
                                RecommendBean object = new RecommendBean(4, dataBean);
                                mAdapter.getDatas().add(object);
                            }
                            mAdapter.notifyDataSetChanged();
                    }else{
                        // An empty or unsuccessful page after the first shows a "no more data"
                        // toast; on page 1 nothing is shown.
                        if(pageIndex!=1) {
                            Toast.makeText(getContext(), "没有更多数据了", Toast.LENGTH_SHORT).show();
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    if(pageIndex!=1){
                        Toast.makeText(getContext(),"没有更多数据了", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                listView.onRefreshComplete();
                // Rolls back the increment from onPullUpToRefresh so the next pull-up asks for the
                // same page again; pageIndex never goes below 1 here.
                if(pageIndex>1){
                    pageIndex--;
                }
            }
        },false);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Restarting at page 1 matters because initRecommend, at the end of the reloaded chain,
        // reads pageIndex.
        pageIndex=1;
        initDatas();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Advances first, then requests; if the network fails, onError undoes this, so page 2
        // failing leaves pageIndex back at 1.
        pageIndex++;
        initRecommend();
    }
}
