/*
 * Carousel of news items for the shop screen. The constructor inflates the layout and gives the
 * ViewPager a page gap, three off-screen pages and a scaling page transformer. setDatas wraps a
 * MyNewsBean in a RecommendInformationAdapter and attaches it.
 */
package com.welretra.ppshare.index.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.chinamobile.yunnan.R;
import com.welretra.my.bean.MyNewsBean;
import com.welretra.ppshare.index.adapter.RecommendInformationAdapter;
import com.zhy.magicviewpager.transformer.ScaleInTransformer;

/**
 * 商城的 广告
 */
public class LooperInformationViewpager extends FrameLayout {
    private ViewPager commonViewPager;

    public LooperInformationViewpager(Context context) {
        this(context, null);
    }

    public LooperInformationViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.looper_information_viewpager_layout, this);
        commonViewPager = (ViewPager) findViewById(R.id.commonViewpager);
        commonViewPager.setPageMargin(58);
        // Keeping three pages alive on each side keeps nearby pages laid out for the transformer
        // while swiping.
        commonViewPager.setOffscreenPageLimit(3);
        commonViewPager.setPageTransformer(true,new ScaleInTransformer());
    }

    public void setDatas(MyNewsBean data) {
        RecommendInformationAdapter adapter = new RecommendInformationAdapter(getContext(), data);
        commonViewPager.setAdapter(adapter);
        // data itself must be non-null. With four or more items the pager opens on the second
        // page; for example, five items start at index 1. With three or fewer it stays on the
        // first page.
        if (data.Data != null && data.Data.size() > 3) {
            commonViewPager.setCurrentItem(1);
        }
    }
}
