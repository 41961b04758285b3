/*
 * Makes a FrameLayout at least as tall as it is wide. It measures normally, then measures again
 * with a fixed height when the first result is shorter than the width.
 */
package com.welretra.ppshare.index.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 网格中的门店格子: 高度至少与宽度相同 (内容少时为正方形)
 */
public class AdaptFramelayout extends FrameLayout {

    public AdaptFramelayout(Context context) {
        super(context);
    }

    public AdaptFramelayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdaptFramelayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // For example, a 200 px wide, 120 px high result is remeasured to 200 by 200, while 200 by
        // 260 keeps its height.
        if (getMeasuredHeight() < width) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY));
        }
    }
}
