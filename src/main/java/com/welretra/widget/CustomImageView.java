/*
 * An ImageView that adds no behaviour: its constructors only pass through, so it works when built
 * in code and when inflated from XML, with or without a default style attribute.
 */
package com.welretra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 商品图片, 高度由使用者按屏幕宽度设置
 */
public class CustomImageView extends ImageView {

    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
