/*
 * Connects the activity's failure-reason row and text to their layout views. bind looks up each
 * view by id, requires that it exists, and casts it into the activity field. unbind sets both
 * fields back to null.
 */
package com.welretra.my.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.chinamobile.yunnan.R;

public class NameAuthActivity$$ViewBinder<T extends com.welretra.my.activity.NameAuthActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name is the label the finder uses when it reports a missing view.
    view = finder.findRequiredView(source, R.id.ll_fail_reason, "field 'll_fail_reason'");
    target.ll_fail_reason = finder.castView(view, R.id.ll_fail_reason, "field 'll_fail_reason'");
    view = finder.findRequiredView(source, R.id.tv_fail_reason, "field 'tv_fail_reason'");
    target.tv_fail_reason = finder.castView(view, R.id.tv_fail_reason, "field 'tv_fail_reason'");
  }

  @Override public void unbind(T target) {
    target.ll_fail_reason = null;
    target.tv_fail_reason = null;
  }
}
