/*
 * Looks up the three required views of the password reset screen by id, casts each into the
 * matching activity field, and nulls those fields again when unbound.
 */
package com.welretra.login.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.chinamobile.yunnan.R;

public class RestPwdActivity$$ViewBinder<T extends RestPwdActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with this field description if the layout has no such id, so a field
    // is assigned only after its view is found.
    view = finder.findRequiredView(source, R.id.btn_next, "field 'mBtnNext'");
    target.mBtnNext = finder.castView(view, R.id.btn_next, "field 'mBtnNext'");
    view = finder.findRequiredView(source, R.id.et_pwd, "field 'etPwd'");
    target.etPwd = finder.castView(view, R.id.et_pwd, "field 'etPwd'");
    view = finder.findRequiredView(source, R.id.et_pwd_retype, "field 'etPwdRetype'");
    target.etPwdRetype = finder.castView(view, R.id.et_pwd_retype, "field 'etPwdRetype'");
  }

  @Override public void unbind(T target) {
    target.mBtnNext = null;
    target.etPwd = null;
    target.etPwdRetype = null;
  }
}
