/*
 * Base activity that registers itself with GSApplication on creation, wires the shared title bar
 * once the layout is set, copies setTitle into that bar, and offers a phone-number check.
 */
package com.welretra.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.chinamobile.yunnan.R;
import com.welretra.GSApplication;
import com.welretra.widget.PublicTitleView;

import java.util.regex.Pattern;

/**
 * Activity 基类: 公共标题栏与手机号校验
 */
public class VpActivity extends FragmentActivity {

    /**
     * Evaluated per instance, so it holds the concrete subclass's name.
     */
    protected String tag = getClass().getSimpleName();

    protected PublicTitleView mPublicTitleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GSApplication.getInstance().addActivity(this);
    }

    /**
     * 在 setContentView 之后调用, 找到布局中的 publicTitleView1, 左边按钮返回
     */
    protected void initPublicTitle() {
        mPublicTitleView = (PublicTitleView) findViewById(R.id.publicTitleView1);
        // The layout must contain publicTitleView1; otherwise findViewById returns null and this
        // line throws.
        mPublicTitleView.mLeftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Before initPublicTitle only the window title changes; a null title shows as empty text.
        if (mPublicTitleView != null) {
            mPublicTitleView.setTitle(title == null ? "" : title.toString());
        }
    }

    protected boolean isPhoneNumberValid(String phoneNumber) {
        // Same pattern as VerifyUtils.checkPhone, except that null returns false instead of
        // throwing.
        return phoneNumber != null && Pattern.matches("^1[3-9]\\d{9}$", phoneNumber);
    }
}
