/*
 * Connects RankingActivity's mPullListView field to the pull_list view. bind looks the view up in
 * the given source, failing if it is missing, and casts it; unbind sets the field back to null.
 */
package com.welretra.statistics.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.chinamobile.yunnan.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class RankingActivity$$ViewBinder<T extends com.welretra.statistics.activity.RankingActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.pull_list, "field 'mPullListView'");
    target.mPullListView = (PullToRefreshListView) finder.castView(view, R.id.pull_list, "field 'mPullListView'");
  }

  @Override public void unbind(T target) {
    target.mPullListView = null;
  }
}
