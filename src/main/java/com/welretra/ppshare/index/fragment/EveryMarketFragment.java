/*
 * Hosts a tabbed market screen: a ViewPager filled by EveryMarketPagerAdapter under a
 * PagerSlidingTabStrip, plus a search bar and a cart icon that open their activities. onCreateView
 * inflates the layout and hands it to initViews, which binds the widgets, wires both click
 * listeners, styles the tab strip and only then attaches the pager and links the strip to it.
 */
package com.welretra.ppshare.index.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.chinamobile.yunnan.R;
import com.welretra.base.BaseFragment;
import com.welretra.ppshare.index.activity.SearchGoodsActivity;
import com.welretra.ppshare.index.adapter.EveryMarketPagerAdapter;
import com.welretra.store.activity.ShoppingCartActivity;
import com.welretra.util.CommonUtils;
import com.welretra.util.DensityUtil;
import com.welretra.widget.PagerSlidingTabStrip;

public class EveryMarketFragment extends BaseFragment {
    private ViewPager viewpager;
    private PagerSlidingTabStrip pagerSling;
    private ImageView imgCart;
    private RelativeLayout serarch;

    /**
     * Factory that attaches the given Bundle as arguments; nothing in this class reads them.
     */
    public static EveryMarketFragment getInstance(Bundle bd) {
        EveryMarketFragment instance = new EveryMarketFragment();
        instance.setArguments(bd);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_everymarket, container, false);
        initViews(inflate);
        return inflate;
    }

    private void initViews(View view) {
        imgCart = (ImageView) view.findViewById(R.id.img_cart);
        serarch = (RelativeLayout) view.findViewById(R.id.go_search);
        pagerSling = (PagerSlidingTabStrip) view.findViewById(R.id.pagerSliding);
        viewpager = (ViewPager) view.findViewById(R.id.viewpager);
        serarch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity returns null once the fragment is detached, so the search click does
                // nothing in that case.
                if (getActivity()!=null){
                    Intent intent = new Intent(getActivity(), SearchGoodsActivity.class);
                    getActivity().startActivity(intent);
                }
            }
        });
        imgCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent buyIntent = new Intent();
                buyIntent.setClass(getContext(), ShoppingCartActivity.class);
                startActivity(buyIntent);
            }
        });
        // Padding and divider offset are passed as raw numbers, while the text size is converted
        // from 16dp to pixels for the current screen density.
        pagerSling.setTabPaddingLeftRight(30);
        pagerSling.setSelectedTextColor(CommonUtils.getResultColor(R.color.public_new_red_textcolor));
        pagerSling.setUnSelectedTextColor(CommonUtils.getResultColor(R.color.public_new_black_textcolor));
        pagerSling.setDividerHeightOffset(20);
        pagerSling.setTextSize(DensityUtil.dip2px(getContext(),16));
        // Keeps up to 4 pages on each side of the current one alive, so switching tabs does not
        // recreate their fragments.
        viewpager.setOffscreenPageLimit(4);
        // The child fragment manager is used because the pages are fragments nested inside this
        // one.
        viewpager.setAdapter(new EveryMarketPagerAdapter(getChildFragmentManager()));
        // Linking comes after setAdapter, so the pager already holds its pages when the strip is
        // bound to it.
        pagerSling.setViewPager(viewpager);
        viewpager.setCurrentItem(0);
    }
}
