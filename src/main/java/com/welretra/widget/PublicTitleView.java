/*
 * Builds a white title bar in code, with no layout file: a back icon and a fixed back label pinned
 * left, a title centred on the whole bar, and an empty text button pinned right. The parts are
 * public fields, so callers attach click listeners, swap the icon or set the right text directly;
 * setTitle only covers the title.
 */
package com.welretra.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinamobile.yunnan.R;
import com.welretra.util.DensityUtil;

/**
 * 公共标题栏: 左边返回, 中间标题, 右边按钮
 */
public class PublicTitleView extends RelativeLayout {

    public LinearLayout mLeftLayout;
    public ImageView mLeftImage;
    public TextView mTvTitle;
    public LinearLayout mRightLayout;
    public TextView mBtnRight;

    public PublicTitleView(Context context) {
        this(context, null);
    }

    public PublicTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both side groups get 12 dp of horizontal padding, which widens their tap area.
        int padding = DensityUtil.dip2px(context, 12);
        setMinimumHeight(DensityUtil.dip2px(context, 48));
        setBackgroundColor(Color.WHITE);

        mLeftLayout = new LinearLayout(context);
        mLeftLayout.setGravity(Gravity.CENTER_VERTICAL);
        mLeftLayout.setPadding(padding, 0, padding, 0);
        mLeftImage = new ImageView(context);
        mLeftImage.setImageResource(R.drawable.public_title_back);
        mLeftLayout.addView(mLeftImage);
        TextView back = new TextView(context);
        // The back label is hard-coded text, not a string resource.
        back.setText("返回");
        back.setTextColor(Color.DKGRAY);
        mLeftLayout.addView(back);
        // Full-height side groups make the whole height of the bar tappable.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_LEFT);
        addView(mLeftLayout, lp);

        mTvTitle = new TextView(context);
        mTvTitle.setTextColor(Color.BLACK);
        mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Centred on the whole bar, not between the side groups, so a long title can run under
        // them.
        lp.addRule(CENTER_IN_PARENT);
        addView(mTvTitle, lp);

        mRightLayout = new LinearLayout(context);
        mRightLayout.setGravity(Gravity.CENTER_VERTICAL);
        mRightLayout.setPadding(padding, 0, padding, 0);
        // Shows nothing until a caller sets its text.
        mBtnRight = new TextView(context);
        mBtnRight.setTextColor(Color.DKGRAY);
        mRightLayout.addView(mBtnRight);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_RIGHT);
        addView(mRightLayout, lp);
    }

    public void setTitle(String title) {
        mTvTitle.setText(title);
    }
}
