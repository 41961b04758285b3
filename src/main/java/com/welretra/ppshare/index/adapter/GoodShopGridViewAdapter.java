/*
 * Grid adapter for shop items in which position 0 is a header placeholder. The constructor inserts
 * that placeholder as null into the caller's own list. Each cell gets a background picked at
 * random from four drawables every time it is bound.
 */
package com.welretra.ppshare.index.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.chinamobile.yunnan.R;
import com.welretra.ppshare.index.bean.GoodsShopBean;
import com.welretra.ppshare.index.widget.GoodShopItems;

import java.util.List;
import java.util.Random;

public class GoodShopGridViewAdapter extends BaseAdapter {
    public List<GoodsShopBean.DataBean> mDatas;
    private int[] bgs = {R.drawable.home_shop_take2,R.drawable.home_shop_take1,R.drawable.home_shop_take3,R.drawable.home_shop_take4};
    private Random random = new Random();
    public GoodShopGridViewAdapter(List<GoodsShopBean.DataBean> datas) {
        mDatas = datas;
        // The null is inserted into the list that was passed in, so getData and the caller both
        // see it; building two adapters on the same list adds two nulls.
        datas.add(0,null);
    }
    public List<GoodsShopBean.DataBean> getData(){
        return mDatas;
    }
    @Override
    public int getCount() {
        // The count includes the placeholder row.
        return mDatas != null && mDatas.size() > 0 ? mDatas.size() : 0;
    }
    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GoodShopItems items = null;
        if(convertView == null){
            items = new GoodShopItems(parent.getContext());
            convertView = items;
        }else{
            items = (GoodShopItems) convertView;
        }
        // The background is picked again on every bind, so a cell can change colour when it
        // scrolls back into view.
        items.setRootBgResource(bgs[random.nextInt(bgs.length)]);
        items.setTopViewIsVisiable(position == 0);
        //第0项为顶部占位，不设置数据
        if(position != 0){
            items.setData(mDatas.get(position));
        }
        return convertView;
    }
}
