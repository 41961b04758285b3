/*
 * Shows a pull-to-refresh list backed by a GoodsPhoneListViewAdapter. It also pops a short toast
 * the first time the fragment becomes visible after its view exists, and getInstance creates it
 * with the given arguments bundle.
 */
package com.welretra.ppshare.index.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.chinamobile.yunnan.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretra.GSApplication;
import com.welretra.base.BaseFragment;
import com.welretra.ppshare.index.adapter.GoodsPhoneListViewAdapter;

public class GoodPhoneFragment extends BaseFragment
{
    private PullToRefreshListView listview;
    
    public static GoodPhoneFragment getInstance(Bundle bd) {
        GoodPhoneFragment rf = new GoodPhoneFragment();
        rf.setArguments(bd);
        return rf;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_goodsphone_layout, container, false);
        listview = (PullToRefreshListView) inflate.findViewById(R.id.listview);
        // The adapter is built with no data from this fragment, so the list content comes entirely
        // from the adapter itself.
        listview.setAdapter(new GoodsPhoneListViewAdapter());
        return inflate;
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The toast fires only when the page is visible and its view already exists; clearing the
        // inherited isOnce flag stops it repeating on later visibility changes.
        if (getUserVisibleHint() && getView() != null && isOnce) {
            isOnce = false;
            Toast.makeText(GSApplication.getInstance(), "GoodShopFragment 可见", Toast.LENGTH_SHORT).show();
        }
    }
    
}
