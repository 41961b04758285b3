/*
 * Looks up the five views of the password-recovery screen by resource id, stores them in the
 * activity's fields, and clears those fields again on unbind. bind must run after the layout is
 * set, because every lookup is required.
 */
package com.welretra.login.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.chinamobile.yunnan.R;

public class ForgetPwdActivity$$ViewBinder<T extends com.welretra.login.activity.ForgetPwdActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails instead of returning null when the id is absent. The quoted field
    // name only labels that failure, and castView converts the view to the field's declared type.
    view = finder.findRequiredView(source, R.id.btn_next, "field 'mBtnNext'");
    target.mBtnNext = finder.castView(view, R.id.btn_next, "field 'mBtnNext'");
    view = finder.findRequiredView(source, R.id.btn_getsms_nor, "field 'mBtnGetSmsNor'");
    target.mBtnGetSmsNor = finder.castView(view, R.id.btn_getsms_nor, "field 'mBtnGetSmsNor'");
    view = finder.findRequiredView(source, R.id.et_phone, "field 'etPhone'");
    target.etPhone = finder.castView(view, R.id.et_phone, "field 'etPhone'");
    view = finder.findRequiredView(source, R.id.btn_getsms_voice, "field 'mBtnGetSmsVoice'");
    target.mBtnGetSmsVoice = finder.castView(view, R.id.btn_getsms_voice, "field 'mBtnGetSmsVoice'");
    view = finder.findRequiredView(source, R.id.et_smscode, "field 'etCode'");
    target.etCode = finder.castView(view, R.id.et_smscode, "field 'etCode'");
  }

  @Override public void unbind(T target) {
    // Nulls each of the five bound fields, so the activity keeps no view references after
    // unbinding.
    target.mBtnNext = null;
    target.mBtnGetSmsNor = null;
    target.etPhone = null;
    target.mBtnGetSmsVoice = null;
    target.etCode = null;
  }
}
