/*
 * Binds DataFragment's mPullListView to the view with id pull_fragshop_good_list in the given
 * source, and on unbind nulls that field so the fragment no longer holds the old view.
 */
package com.chinamobile.yunnan.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.chinamobile.yunnan.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class DataFragment$$ViewBinder<T extends com.chinamobile.yunnan.activity.DataFragment> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pull_fragshop_good_list, "field 'mPullListView'");
    target.mPullListView = finder.castView(view, R.id.pull_fragshop_good_list, "field 'mPullListView'");
  }

  @Override
  public void unbind(T target) {
    target.mPullListView = null;
  }
}
