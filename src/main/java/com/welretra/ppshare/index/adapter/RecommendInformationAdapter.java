/*
 * News image pager that builds one ImageView per news entry in the constructor. Each view is
 * tagged with its entry and shares one click listener that opens a web view with the entry's URL
 * and image. instantiateItem and destroyItem add and remove these prebuilt views by position, so a
 * page is never rebuilt and list index must equal page position.
 */
package com.welretra.ppshare.index.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welretra.comm.activity.WebViewActivity;
import com.welretra.my.bean.MyNewsBean;
import com.welretra.util.VpGlideUtils;

import java.util.ArrayList;
import java.util.List;

public class RecommendInformationAdapter extends PagerAdapter{
    private Context mContext;
    private List<MyNewsBean.DataBean> mDatas;
    private List<ImageView> ivs = new ArrayList<>();
    public RecommendInformationAdapter(Context context, MyNewsBean data) {
        mContext = context;
        mDatas = data.Data;
        for(int i = 0;i < data.Data.size(); i++ ){
            MyNewsBean.DataBean dataBean = data.Data.get(i);
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // listEner is declared below, but field initializers run before the constructor body,
            // so it is already set here.
            imageView.setOnClickListener(listEner);
            VpGlideUtils.displayImage(context,dataBean.Image,imageView,1);
            // The tag tells the shared listener which news entry was tapped.
            imageView.setTag(dataBean);
            // ivs index i always matches Data index i, which the position-based lookups depend on.
            ivs.add(i,imageView);
        }
    }
    private View.OnClickListener listEner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MyNewsBean.DataBean dataBean = (MyNewsBean.DataBean) v.getTag();
            Intent intent = new Intent(mContext, WebViewActivity.class);
            intent.putExtra("url",dataBean.NewsUrl);
            intent.putExtra("img",dataBean.Image);
            mContext.startActivity(intent);
        }
    };
    @Override
    public int getCount() {
        return mDatas != null && mDatas.size() > 0 ? mDatas.size() : 0;
    }
    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        //复用构造时预先创建的ImageView
        ImageView imageView = ivs.get(position);
        container.addView(imageView);
        return imageView;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes by position; this is the same view that was added for that position.
        container.removeView(ivs.get(position));
    }
}
