/*
 * Copies eleven views from an inflated layout into the matching package-visible fields of a
 * FinanceRecordDetailActivity, and clears them again. bind looks up each id through the
 * ButterKnife Finder, which fails with the quoted field description when a required view is
 * absent, and casts the result to the field's declared type. unbind sets the same fields to null
 * so the activity no longer holds the views. bind must run after the content view is set, which
 * the activity's onCreate does.
 */
package com.chinamobile.yunnan.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.chinamobile.yunnan.R;
import com.welretra.widget.ArrowItemView;

/**
 * The type is generic over subclasses of the activity, so one binder serves any of them;
 * ButterKnife.bind(this) in the activity reaches it by the binder naming convention.
 */
public class FinanceRecordDetailActivity$$ViewBinder<T extends FinanceRecordDetailActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // view_line is a plain View field, so the lookup result is assigned without a castView
        // call.
        view = finder.findRequiredView(source, R.id.view_line, "field 'view_line'");
        target.view_line = view;
        // Each castView repeats the id and description so that a type mismatch is reported against
        // the right field.
        view = finder.findRequiredView(source, R.id.rl_progress, "field 'rl_progress'");
        target.rl_progress = (RelativeLayout) finder.castView(view, R.id.rl_progress, "field 'rl_progress'");
        view = finder.findRequiredView(source, R.id.aiv_trans_orderno, "field 'aiv_trans_orderno'");
        target.aiv_trans_orderno = (ArrowItemView) finder.castView(view, R.id.aiv_trans_orderno, "field 'aiv_trans_orderno'");
        view = finder.findRequiredView(source, R.id.aiv_item_amount, "field 'aiv_item_amount'");
        target.aiv_item_amount = (ArrowItemView) finder.castView(view, R.id.aiv_item_amount, "field 'aiv_item_amount'");
        view = finder.findRequiredView(source, R.id.aiv_time, "field 'aiv_time'");
        target.aiv_time = (ArrowItemView) finder.castView(view, R.id.aiv_time, "field 'aiv_time'");
        view = finder.findRequiredView(source, R.id.iv_progress, "field 'iv_progress'");
        target.iv_progress = (ImageView) finder.castView(view, R.id.iv_progress, "field 'iv_progress'");
        view = finder.findRequiredView(source, R.id.tv_end, "field 'tv_end'");
        target.tv_end = (TextView) finder.castView(view, R.id.tv_end, "field 'tv_end'");
        view = finder.findRequiredView(source, R.id.aiv_business_orderno, "field 'aiv_business_orderno'");
        target.aiv_business_orderno = (ArrowItemView) finder.castView(view, R.id.aiv_business_orderno, "field 'aiv_business_orderno'");
        view = finder.findRequiredView(source, R.id.aiv_pay_type, "field 'aiv_pay_type'");
        target.aiv_pay_type = (ArrowItemView) finder.castView(view, R.id.aiv_pay_type, "field 'aiv_pay_type'");
        view = finder.findRequiredView(source, R.id.aiv_order_goods, "field 'aiv_order_goods'");
        target.aiv_order_goods = (ArrowItemView) finder.castView(view, R.id.aiv_order_goods, "field 'aiv_order_goods'");
        view = finder.findRequiredView(source, R.id.tv_middle, "field 'tv_middle'");
        target.tv_middle = (TextView) finder.castView(view, R.id.tv_middle, "field 'tv_middle'");
    }

    /**
     * Clears exactly the fields that bind assigned, so none of the views outlives the binding.
     */
    @Override public void unbind(T target) {
        target.view_line = null;
        target.rl_progress = null;
        target.aiv_trans_orderno = null;
        target.aiv_item_amount = null;
        target.aiv_time = null;
        target.iv_progress = null;
        target.tv_end = null;
        target.aiv_business_orderno = null;
        target.aiv_pay_type = null;
        target.aiv_order_goods = null;
        target.tv_middle = null;
    }
}
