/*
 * Fragment whose whole view is a MyinfoListViewHeader with its head shown; it starts the header's
 * request when the view is built and again on every resume, so the first display runs it twice, as
 * onResume follows onCreateView.
 */
package com.welretra.my.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welretra.my.widget.MyinfoListViewHeader;

public class AgainNewMyInfoFragment extends Fragment {
    private MyinfoListViewHeader rootView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = new MyinfoListViewHeader(getActivity());
        rootView.setHeadVisiable(true);
        rootView.startNewsHttp();
        return rootView;
    }
    @Override
    public void onResume() {
        super.onResume();
        if(getActivity() == null) return;
        if(rootView != null)rootView.startNewsHttp();
    }
}
