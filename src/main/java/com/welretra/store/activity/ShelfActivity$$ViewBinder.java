/*
 * Binds the shelf screen's views into an activity's fields and hooks up its click handlers. bind
 * looks up each required view by resource id in the source and casts it into the matching target
 * field. For the seven clickable views (five sort buttons, the select-all box and the buy button),
 * it also attaches a debouncing listener that calls the target's handler. unbind clears the same
 * ten fields to null, so it only makes sense after bind on that target.
 */
package com.welretra.store.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.chinamobile.yunnan.R;

public class ShelfActivity$$ViewBinder<T extends ShelfActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * A single local view is reused for every id in turn, so each listener has to be attached right
   * after its own lookup, before view is reassigned. The description string passed to
   * findRequiredView names the field and method, and ButterKnife reports it if the id is absent
   * from the source.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.sort_sales, "field 'mSortSales' and method 'onSortSales'");
    target.mSortSales = finder.castView(view, R.id.sort_sales, "field 'mSortSales'");
    // DebouncingOnClickListener ignores clicks that arrive before the previous one has been
    // handled, so a quick double tap calls onSortSales once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onSortSales();
      }
    });
    view = finder.findRequiredView(source, R.id.sort_merchant, "field 'mSortMerchant' and method 'onSortMerchant'");
    target.mSortMerchant = finder.castView(view, R.id.sort_merchant, "field 'mSortMerchant'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onSortMerchant();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_pay_actual, "field 'tv_pay_actual'");
    target.tv_pay_actual = finder.castView(view, R.id.tv_pay_actual, "field 'tv_pay_actual'");
    // The sort_new view lands in the field mSortTime, and the description string records that
    // pairing; its handler is onSortNew.
    view = finder.findRequiredView(source, R.id.sort_new, "field 'mSortTime' and method 'onSortNew'");
    target.mSortTime = finder.castView(view, R.id.sort_new, "field 'mSortTime'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onSortNew();
      }
    });
    // list_show, tv_pay_actual and the pull list get no listener here; the activity sets up
    // whatever behavior they have.
    view = finder.findRequiredView(source, R.id.list_show, "field 'list_show'");
    target.list_show = finder.castView(view, R.id.list_show, "field 'list_show'");
    view = finder.findRequiredView(source, R.id.pull_fragshop_good_list, "field 'mPullListView'");
    target.mPullListView = finder.castView(view, R.id.pull_fragshop_good_list, "field 'mPullListView'");
    view = finder.findRequiredView(source, R.id.btn_shoppingcart_buy, "field 'btn_shoppingcart_buy' and method 'onBuy'");
    target.btn_shoppingcart_buy = finder.castView(view, R.id.btn_shoppingcart_buy, "field 'btn_shoppingcart_buy'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onBuy();
      }
    });
    view = finder.findRequiredView(source, R.id.cb_all, "field 'cb_all' and method 'onCheckAll'");
    target.cb_all = finder.castView(view, R.id.cb_all, "field 'cb_all'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onCheckAll();
      }
    });
    view = finder.findRequiredView(source, R.id.sort_price, "field 'mSortPrice' and method 'onSortPrice'");
    target.mSortPrice = finder.castView(view, R.id.sort_price, "field 'mSortPrice'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onSortPrice();
      }
    });
    view = finder.findRequiredView(source, R.id.sort_rebate, "field 'mSortRebate' and method 'onSortRebate'");
    target.mSortRebate = finder.castView(view, R.id.sort_rebate, "field 'mSortRebate'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onSortRebate();
      }
    });
  }

  /**
   * Only the fields are cleared; the click listeners set in bind stay on the views and still
   * capture target through their anonymous classes.
   */
  @Override public void unbind(T target) {
    target.mSortSales = null;
    target.mSortMerchant = null;
    target.tv_pay_actual = null;
    target.mSortTime = null;
    target.list_show = null;
    target.mPullListView = null;
    target.btn_shoppingcart_buy = null;
    target.cb_all = null;
    target.mSortPrice = null;
    target.mSortRebate = null;
  }
}
