/*
 * Wires the normal-mode cart row holder to six views by id on bind and clears them on unbind. The
 * price and quantity views are not handled here; the adapter looks them up itself after the holder
 * is built.
 */
package com.chinamobile.yunnan.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.chinamobile.yunnan.R;

public class ShoppingCartAdapter$ItemViewNormal$$ViewBinder<T extends ShoppingCartAdapter.ItemViewNormal>
  implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required, so the normal row layout must contain all six ids or binding fails
   * at the first missing one.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gift_layout, "field 'gift_layout'");
    target.gift_layout = finder.castView(view, R.id.gift_layout, "field 'gift_layout'");
    view = finder.findRequiredView(source, R.id.tv_num, "field 'tv_num'");
    target.tv_num = finder.castView(view, R.id.tv_num, "field 'tv_num'");
    view = finder.findRequiredView(source, R.id.gift, "field 'gift'");
    target.gift = finder.castView(view, R.id.gift, "field 'gift'");
    view = finder.findRequiredView(source, R.id.iv_pic, "field 'iv_pic'");
    target.iv_pic = finder.castView(view, R.id.iv_pic, "field 'iv_pic'");
    view = finder.findRequiredView(source, R.id.tv_name, "field 'tv_name'");
    target.tv_name = finder.castView(view, R.id.tv_name, "field 'tv_name'");
    view = finder.findRequiredView(source, R.id.cb_goods, "field 'cb_goods'");
    target.cb_goods = finder.castView(view, R.id.cb_goods, "field 'cb_goods'");
  }

  /**
   * Clears only the six fields that bind set; goodsPrice and goodsNum are left as they are.
   */
  @Override public void unbind(T target) {
    target.gift_layout = null;
    target.tv_num = null;
    target.gift = null;
    target.iv_pic = null;
    target.tv_name = null;
    target.cb_goods = null;
  }
}
