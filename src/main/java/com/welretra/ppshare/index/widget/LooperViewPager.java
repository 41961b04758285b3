/*
 * Home-page banner carousel. The constructor inflates a LoopViewPager and a CirclePageIndicator,
 * then sets the indicator's side offset and the pager's boundary caching. setDatas builds a
 * RecommendADadapter from the banner list, sets it on the pager and then binds the indicator.
 */
package com.welretra.ppshare.index.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.chinamobile.yunnan.R;
import com.viewpagerindicator.CirclePageIndicator;
import com.welretra.index.bean.IndexBannerBean;
import com.welretra.ppshare.index.adapter.RecommendADadapter;
import com.welretra.widget.LoopViewPager;

import java.util.ArrayList;

/**
 * 首页上 轮播的 广告
 * <p>
 * 还需要一个 指示器
 */
public class LooperViewPager extends FrameLayout {
    private LoopViewPager looperViewpager;
    private CirclePageIndicator indicator;

    public LooperViewPager(Context context) {
        this(context, null);
    }

    public LooperViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.widget_looperviewpager_layout, this);
        looperViewpager = (LoopViewPager) findViewById(R.id.looperviewpager);
        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setoffsetLeftAndRight(5);
        looperViewpager.setBoundaryCaching(true);
    }

    public void setDatas(ArrayList<IndexBannerBean> datas) {
        RecommendADadapter adapter = new RecommendADadapter(getContext(), datas);
        looperViewpager.setAdapter(adapter);
        // The indicator is bound after the adapter is set, because it reads the pager's adapter to
        // count its dots.
        indicator.setViewPager(looperViewpager);
    }
}
