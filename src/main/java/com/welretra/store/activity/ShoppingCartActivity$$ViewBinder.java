/*
 * Binds the three views of the cart screen into fields of ShoppingCartActivity and sends clicks on
 * the select-all box and the bottom button to its handlers. bind runs once the layout is set, and
 * unbind later clears the fields.
 */
package com.welretra.store.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.chinamobile.yunnan.R;

public class ShoppingCartActivity$$ViewBinder<T extends ShoppingCartActivity> implements ButterKnife.ViewBinder<T> {
	@Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// The description string is what ButterKnife reports when no view with this id exists in
		// the layout, so it names both the field and the click method that depend on it.
		view = finder.findRequiredView(source, R.id.cb_all, "field 'cb_all' and method 'onCheckAll'");
		target.cb_all = finder.castView(view, R.id.cb_all, "field 'cb_all'");
		// The debouncing listener ignores a click that follows another too closely, so a quick
		// double tap does not run onCheckAll twice.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View p0) {
				target.onCheckAll();
			}
		});
		view = finder.findRequiredView(source, R.id.btn_shoppingcart_buy, "field 'btn_shoppingcart_buy' and method 'onBuy'");
		target.btn_shoppingcart_buy = finder.castView(view, R.id.btn_shoppingcart_buy, "field 'btn_shoppingcart_buy'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override public void doClick(View p0) {
				target.onBuy();
			}
		});
		// The list gets no click listener here, because the activity sets up its swipe menu and
		// item clicks itself.
		view = finder.findRequiredView(source, R.id.lv_goods, "field 'lv_goods'");
		target.lv_goods = finder.castView(view, R.id.lv_goods, "field 'lv_goods'");
	}

	/**
	 * Only the fields are cleared; the listeners stay attached to the views.
	 */
	@Override public void unbind(T target) {
		target.cb_all = null;
		target.btn_shoppingcart_buy = null;
		target.lv_goods = null;
	}
}
