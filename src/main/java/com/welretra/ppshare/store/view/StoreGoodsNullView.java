/*
 * Inflates a fixed empty-state layout and exposes its reminder text and image as public fields so
 * callers can set their content. Construction also makes sure the shared screen size has been
 * measured.
 */
package com.welretra.ppshare.store.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinamobile.yunnan.R;
import com.welretra.util.ScreenBean;
import com.welretra.util.ScreenUtils;

public class StoreGoodsNullView extends RelativeLayout {

    public TextView tvRemind;
    public ImageView imgRemind;


    //*********************************** 构造方法 start *********************************

    public StoreGoodsNullView(Context context) {
        super(context);
        initView();
    }

    public StoreGoodsNullView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public StoreGoodsNullView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }
    //*********************************** 构造方法 end *********************************


    public void initView() {
        // In the layout editor nothing is inflated, so tvRemind and imgRemind stay null there.
        if (!isInEditMode()) {
            inflate(getContext(), R.layout.view_shop_good_null, this);
            // A zero width means ScreenBean has not been filled yet; the cast then requires that
            // this view was created with an Activity context.
            if (ScreenBean.screenWidth == 0) {
                ScreenUtils.initScreen((Activity) getContext());
            }

            tvRemind = (TextView) findViewById(R.id.tv_add_info);
            imgRemind = (ImageView) findViewById(R.id.remind_img);
        }
    }
}
