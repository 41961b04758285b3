/*
 * Wires the edit-mode cart row holder to its views. bind looks up nine views by id in the inflated
 * row and stores each one, cast to its field's type, into the matching holder field. unbind clears
 * those same fields. The holder's constructor calls ButterKnife.bind, which runs this binder, so
 * every field is set before the adapter first reads it.
 */
package com.chinamobile.yunnan.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.chinamobile.yunnan.R;

public class ShoppingCartAdapter$ItemViewEdit$$ViewBinder<T extends ShoppingCartAdapter.ItemViewEdit>
  implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is required, so a row layout lacking any of these ids makes the lookup fail instead
   * of leaving a null field. The description string names that field in the resulting error.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tv_name'");
    target.tv_name = finder.castView(view, R.id.tv_name, "field 'tv_name'");
    view = finder.findRequiredView(source, R.id.iv_pic, "field 'iv_pic'");
    target.iv_pic = finder.castView(view, R.id.iv_pic, "field 'iv_pic'");
    view = finder.findRequiredView(source, R.id.gift_layout, "field 'gift_layout'");
    target.gift_layout = finder.castView(view, R.id.gift_layout, "field 'gift_layout'");
    view = finder.findRequiredView(source, R.id.ib_add, "field 'ib_add'");
    target.ib_add = finder.castView(view, R.id.ib_add, "field 'ib_add'");
    view = finder.findRequiredView(source, R.id.ib_delete, "field 'ib_delete'");
    target.ib_delete = finder.castView(view, R.id.ib_delete, "field 'ib_delete'");
    view = finder.findRequiredView(source, R.id.tv_num, "field 'tv_num'");
    target.tv_num = finder.castView(view, R.id.tv_num, "field 'tv_num'");
    view = finder.findRequiredView(source, R.id.ib_minus, "field 'ib_minus'");
    target.ib_minus = finder.castView(view, R.id.ib_minus, "field 'ib_minus'");
    view = finder.findRequiredView(source, R.id.gift, "field 'gift'");
    target.gift = finder.castView(view, R.id.gift, "field 'gift'");
    view = finder.findRequiredView(source, R.id.cb_goods, "field 'cb_goods'");
    target.cb_goods = finder.castView(view, R.id.cb_goods, "field 'cb_goods'");
  }

  /**
   * Drops the holder's references to the row's views, so the fields must be bound again before the
   * holder is used.
   */
  @Override public void unbind(T target) {
    target.tv_name = null;
    target.iv_pic = null;
    target.gift_layout = null;
    target.ib_add = null;
    target.ib_delete = null;
    target.tv_num = null;
    target.ib_minus = null;
    target.gift = null;
    target.cb_goods = null;
  }
}
