/*
 * Adapter for a mixed list. Each RecommendBean carries a type from 0 to 4 and an untyped obj
 * payload. getView dispatches on the type to a builder that creates a custom view on first use and
 * stores it as its own tag; on reuse it takes the view back from the tag and binds the payload
 * cast to the type that row kind expects. Items are added by changing the list that getDatas
 * returns.
 */
package com.welretra.ppshare.index.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.chinamobile.yunnan.R;
import com.welretra.my.bean.MyNewsBean;
import com.welretra.ppshare.index.bean.RecommednActiveBean;
import com.welretra.ppshare.index.bean.RecommendBean;
import com.welretra.ppshare.index.bean.RecommendCommonItemBean;
import com.welretra.ppshare.index.widget.LooperInformationViewpager;
import com.welretra.ppshare.index.widget.LooperViewPager;
import com.welretra.ppshare.index.widget.RecommendActiveItems;
import com.welretra.ppshare.index.widget.RecommendCommonItems;

import java.util.ArrayList;
import java.util.List;

public class RecommendAdapter extends BaseAdapter{
    /**
     * The list is never replaced, so the reference returned by getDatas stays live for callers
     * that fill it.
     */
    private List<RecommendBean> mDatas = new ArrayList<>();
    @Override
    public int getViewTypeCount() {
        // Must exceed every type value, since view recycling keeps one pool per type in the range
        // 0 to count - 1.
        return 5;
    }
    @Override
    public int getCount() {
        return mDatas != null && mDatas.size() > 0 ? mDatas.size() : 0;
    }
    public List<RecommendBean> getDatas(){
        return mDatas;
    }
    @Override
    public int getItemViewType(int position) {
        // Because recycling hands back only views of the same type, each builder's tag cast
        // matches the view it receives.
        return mDatas.get(position).type;
    }
    @Override
    public Object getItem(int position) {
        // No item object is exposed; payloads are reached through getDatas.
        return null;
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemViewType = getItemViewType(position);
        if(itemViewType == 0){
            convertView = getADbannerView(position,convertView,parent);
        }else if(itemViewType == 1){
            convertView = getInformationBannerView(position,convertView,parent);
        }else if(itemViewType == 2){
            convertView = getActiveView(position,convertView,parent);
        }else if(itemViewType == 3){
            convertView = getFlagView(position,convertView,parent);
        }else if(itemViewType == 4){
            convertView = getGoodsView(position,convertView,parent);
        }
        return convertView;
    }
    private View getGoodsView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            RecommendCommonItems recommendActiveItems = new RecommendCommonItems(parent.getContext());
            View view = recommendActiveItems;
            convertView = view;
            // The view is its own tag, and the instanceof check below skips binding if a view of
            // another kind ever arrives.
            convertView.setTag(recommendActiveItems);
        }
        if(convertView != null && (convertView.getTag() instanceof RecommendCommonItems)){
            RecommendCommonItems recommendActiveItems = (RecommendCommonItems) convertView.getTag();
            // Type-4 rows must carry a RecommendCommonItemBean.DataBean, or the cast throws
            // ClassCastException.
            RecommendCommonItemBean.DataBean bean = (RecommendCommonItemBean.DataBean) mDatas.get(position).obj;
            recommendActiveItems.setDatas(bean);
        }
        return convertView;
    }
    private View getFlagView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            // No per-position data is bound to the flag row, so it shows the layout exactly as
            // inflated.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommend_flag_layout,null,false);
            View view = convertView;
            convertView.setTag(view);
        }
        if(convertView != null && (convertView.getTag() instanceof View)){
            View tag = (View) convertView.getTag();
        }
        return convertView;
    }
    private View getActiveView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            RecommendActiveItems recommendActiveItems = new RecommendActiveItems(parent.getContext());
            View view = recommendActiveItems;
            convertView = view;
            convertView.setTag(recommendActiveItems);
        }
        if(convertView != null && (convertView.getTag() instanceof RecommendActiveItems)){
            RecommendActiveItems recommendActiveItems = (RecommendActiveItems) convertView.getTag();
            // Type-2 rows must carry a RecommednActiveBean.DataBean.
            RecommednActiveBean.DataBean o = (RecommednActiveBean.DataBean) mDatas.get(position).obj;
            recommendActiveItems.setDatas(o);
        }
        return convertView;
    }
    private View getInformationBannerView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            LooperInformationViewpager looperVp = new LooperInformationViewpager(parent.getContext());
            convertView = looperVp;
            convertView.setTag(looperVp);
        }
        if(convertView != null && (convertView.getTag() instanceof LooperInformationViewpager)){
            LooperInformationViewpager looperVp = (LooperInformationViewpager) convertView.getTag();
            // Type-1 rows carry the whole MyNewsBean, not a single entry.
            MyNewsBean myNewsBean = (MyNewsBean) mDatas.get(position).obj;
            looperVp.setDatas(myNewsBean);
        }
        return convertView;
    }

    private View getADbannerView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            LooperViewPager looperVp = new LooperViewPager(parent.getContext());
            convertView = looperVp;
            convertView.setTag(looperVp);
        }
        if(convertView != null && (convertView.getTag() instanceof LooperViewPager)){
            LooperViewPager looperVp = (LooperViewPager) convertView.getTag();
            // Type-0 rows carry a raw ArrayList that is handed to the looping banner.
            looperVp.setDatas((ArrayList) mDatas.get(position).obj);
        }
        return convertView;
    }
}
