/*
 * Supplies the four tabs of a fragment pager. All four fragments are created once in the
 * constructor and kept in a list whose order matches the titles array. The tab count is taken from
 * the titles, so both arrays must keep the same length and order.
 */
package com.welretra.ppshare.index.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.welretra.ppshare.index.fragment.BusinessQueryFragment;
import com.welretra.ppshare.index.fragment.GoodShopFragment;
import com.welretra.ppshare.index.fragment.HaveGoodsPhoneFragment;
import com.welretra.ppshare.index.fragment.RecommendFragment;

import java.util.ArrayList;
import java.util.List;

public class EveryMarketPagerAdapter extends FragmentPagerAdapter {
    private String[] titles = {"推荐", "有好机", "有好店", "业务查询"};
    /**
     * Index i in this list pairs with titles[i].
     */
    private List<Fragment> fgs = new ArrayList<>();
   public EveryMarketPagerAdapter(FragmentManager fm) {
       super(fm);
       initFgs();
    }
    private void initFgs() {
        // Each tab fragment is made with a null argument.
        fgs.add(RecommendFragment.getInstance(null));
        fgs.add(HaveGoodsPhoneFragment.getInstance(null));
        fgs.add(GoodShopFragment.getInstance(null));
        fgs.add(BusinessQueryFragment.getInstance(null));
    }
    @Override
    public Fragment getItem(int position) {
        return fgs.get(position);
    }
    @Override
    public int getCount() {
        // The count comes from titles, so a title added without a matching fragment makes getItem
        // throw IndexOutOfBoundsException.
        return titles.length;
    }
    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
