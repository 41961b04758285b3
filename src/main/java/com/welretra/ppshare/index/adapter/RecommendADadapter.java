/*
 * Banner pager in which each page is an ImageView showing a placeholder, then the banner image,
 * and whose click opens a screen chosen by the banner's second type. The page position, taken
 * modulo the list size, picks the banner. Each created view is added to the container and returned
 * as the page key, and destroyItem removes that same view.
 */
package com.welretra.ppshare.index.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.activity.SalesBestActivity;
import com.welretra.comm.activity.WebActivity;
import com.welretra.index.bean.IndexBannerBean;
import com.welretra.store.activity.GoodsDetailActivity;
import com.welretra.util.VpGlideUtils;

import java.util.ArrayList;

public class RecommendADadapter extends PagerAdapter {
    private Context mContext;
    private ArrayList<IndexBannerBean> mDatas;
    public RecommendADadapter(Context context, ArrayList<IndexBannerBean> datas) {
        mContext = context;
        mDatas = datas;
    }
    @Override
    public int getCount() {
        // The count equals the list size, so the modulo lookup below leaves positions unchanged in
        // range; with 3 banners, a position of 4 would map to index 1.
        return mDatas != null && mDatas.size() > 0 ? mDatas.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The page key is the ImageView itself, as returned by instantiateItem.
        return view == o;
    }

    /**
     * This counter counts created pages, wrapping to 0 at each multiple of the size. The position
     * the pager asks for, not this counter, picks the banner, so a page created again after being
     * destroyed gets the banner for its position.
     */
    private int currentPositon= 0;
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        //按顺序循环取数据，到末尾后从头开始
        if (currentPositon%mDatas.size()==0) {
            currentPositon=0;
        }
        // final so the click listener can reach this page's banner.
        final IndexBannerBean indexBannerBean = mDatas.get(position % mDatas.size());
        ImageView imageView = new ImageView(container.getContext());
        // The local placeholder is shown until the remote image loads.
        imageView.setImageResource(R.drawable.a);
        VpGlideUtils.displayImage(container.getContext(), indexBannerBean.getActivityImage(), imageView);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                   // A null type throws inside the try and is swallowed by the catch below, so the
                   // click does nothing; types other than "0" to "3" also do nothing.
                   String type = indexBannerBean.getSecondType();
                    // 0：促销活动 1：可购买的热销 2：不可购买的热销 3：普通商品
                    if (type.equals("0")) {
                        // 促销活动跳转web
                        Intent intent = new Intent(mContext,WebActivity.class);
                        // The web screen receives the page URL, the share URL, the name and the
                        // image, with the preview and share-banner flags set.
                        intent.putExtra("url", indexBannerBean.getActivityUrl());
                        intent.putExtra("preview_url", indexBannerBean.getActivityShareUrl());
                        intent.putExtra("preview", true);
                        intent.putExtra("info", indexBannerBean.getActivityName());
                        intent.putExtra("img",indexBannerBean.getActivityImage());
                        intent.putExtra("sharebanner", true);
                        mContext.startActivity(intent);
                    } else if (type.equals("1")) {
                        // 可购买的热销页面
                        Intent intent = new Intent(mContext,SalesBestActivity.class);
                        intent.putExtra("hot_view", indexBannerBean.getProductID());
                        intent.putExtra("isHotSale", "2");
                        mContext.startActivity(intent);
                    } else if (type.equals("2")) {
                        // 不可购买的热销不做跳转
                    } else if (type.equals("3")) {
                        // 普通商品详情页
                        Intent intent = new Intent(mContext,GoodsDetailActivity.class);
                        intent.putExtra("id", indexBannerBean.getProductID());
                        mContext.startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The counter is incremented once per created page, but it plays no part in choosing the
        // banner.
        currentPositon++;
        container.addView(imageView);
        return imageView;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that was returned as the key, matching isViewFromObject.
        container.removeView(((View)object));
    }
}
