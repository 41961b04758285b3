/*
 * Binds twelve view fields of MyDataFragment to views in its layout by resource id, and attaches
 * click handlers for the shop and clerk buttons that call back into the fragment. bind must run
 * after the layout is inflated. unbind clears the same twelve fields when the view is destroyed.
 */
package com.chinamobile.yunnan.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.chinamobile.yunnan.R;

public class MyDataFragment$$ViewBinder<T extends MyDataFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup goes through findRequiredView, which throws if the id is missing from the source
   * view. The quoted description is used only in that error message, so a layout without one of
   * these ids fails at bind time rather than later with a null field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_SalesTarget, "field 'mSalesTarget'");
    target.mSalesTarget = finder.castView(view, R.id.tv_SalesTarget, "field 'mSalesTarget'");
    view = finder.findRequiredView(source, R.id.amount_btn, "field 'mAmountBtn'");
    target.mAmountBtn = finder.castView(view, R.id.amount_btn, "field 'mAmountBtn'");
    view = finder.findRequiredView(source, R.id.chart_visitor, "field 'mChartVisitor'");
    target.mChartVisitor = finder.castView(view, R.id.chart_visitor, "field 'mChartVisitor'");
    // The description names both the field and the handler because this one view is both stored in
    // mShopBtn and wired to onShopRanking.
    view = finder.findRequiredView(source, R.id.shop_btn, "field 'mShopBtn' and method 'onShopRanking'");
    target.mShopBtn = finder.castView(view, R.id.shop_btn, "field 'mShopBtn'");
    // DebouncingOnClickListener suppresses rapid repeat clicks, so a double tap opens the ranking
    // screen once instead of twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onShopRanking();
      }
    });
    view = finder.findRequiredView(source, R.id.chart_order, "field 'mChartOrder'");
    target.mChartOrder = finder.castView(view, R.id.chart_order, "field 'mChartOrder'");
    view = finder.findRequiredView(source, R.id.visitor_btn, "field 'mVisitorBtn'");
    target.mVisitorBtn = finder.castView(view, R.id.visitor_btn, "field 'mVisitorBtn'");
    view = finder.findRequiredView(source, R.id.clerk_btn, "field 'mClerkBtn' and method 'onClerkRanking'");
    target.mClerkBtn = finder.castView(view, R.id.clerk_btn, "field 'mClerkBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClerkRanking();
      }
    });
    view = finder.findRequiredView(source, R.id.share_btn, "field 'mShareBtn'");
    target.mShareBtn = finder.castView(view, R.id.share_btn, "field 'mShareBtn'");
    view = finder.findRequiredView(source, R.id.pull_scrollview, "field 'mPullScrollView'");
    target.mPullScrollView = finder.castView(view, R.id.pull_scrollview, "field 'mPullScrollView'");
    view = finder.findRequiredView(source, R.id.chart_amount, "field 'mChartAmount'");
    target.mChartAmount = finder.castView(view, R.id.chart_amount, "field 'mChartAmount'");
    view = finder.findRequiredView(source, R.id.order_btn, "field 'mOrderBtn'");
    target.mOrderBtn = finder.castView(view, R.id.order_btn, "field 'mOrderBtn'");
    view = finder.findRequiredView(source, R.id.chart_share, "field 'mChartShare'");
    target.mChartShare = finder.castView(view, R.id.chart_share, "field 'mChartShare'");
  }

  /**
   * Only the fields are nulled. The click listeners stay on the views themselves, so after this
   * call the fragment no longer holds any view from the destroyed layout.
   */
  @Override public void unbind(T target) {
    target.mSalesTarget = null;
    target.mAmountBtn = null;
    target.mChartVisitor = null;
    target.mShopBtn = null;
    target.mChartOrder = null;
    target.mVisitorBtn = null;
    target.mClerkBtn = null;
    target.mShareBtn = null;
    target.mPullScrollView = null;
    target.mChartAmount = null;
    target.mOrderBtn = null;
    target.mChartShare = null;
  }
}
