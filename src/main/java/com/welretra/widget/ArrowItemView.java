/*
 * Builds a settings-style row by inflating a fixed layout into this LinearLayout and wiring four
 * child views: a left label with an optional icon, a middle text, a right picture and a trailing
 * arrow. Every constructor ends in the three-argument one, which inflates first and then applies
 * styled attributes, so the child lookups in initView only work after that inflation. After
 * construction, the public setters and getters change the same child views directly. The middle
 * TextView's visibility also acts as the flag that getRightText checks.
 */
package com.welretra.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.yunnan.R;
import com.chinamobile.yunnan.util.ZteUtil;

/**
 * 箭头条目控件
 */

public class ArrowItemView extends LinearLayout {

    private ImageView iv_pic;

    private ImageView iv_arrow;

    private TextView tv_left;

    private TextView tv_middle;

    public ArrowItemView(Context context) {
        this(context, null);
    }

    public ArrowItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArrowItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // attachToRoot is true, so the layout's views become children of this row and findViewById
        // below can reach them.
        LayoutInflater.from(context).inflate(R.layout.view_arrow_item, this,
                true);
        initView(context, attrs);
    }

    /**
     * 初始化View
     */
    private void initView(Context context, AttributeSet attrs) {
        tv_left = (TextView) findViewById(R.id.tv_left);
        tv_middle = (TextView) findViewById(R.id.tv_middle);
        iv_arrow = (ImageView) findViewById(R.id.iv_arrow);
        iv_pic = (ImageView) findViewById(R.id.iv_pic);
        // Attributes are read by index into the ArrowItemView styleable: 0 left icon, 1 left text,
        // 2 middle text, 4 middle color, 5 middle visibility, 6 middle size, 7 arrow visibility, 8
        // gravity.
        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.ArrowItemView);
        CharSequence leftText = array.getText(1);
        if (!TextUtils.isEmpty(leftText)) {
            tv_left.setText(leftText);
        }
        Drawable drawableLeft = array
                .getDrawable(0);

        if (drawableLeft != null) {

            // The XML icon is forced into a square of ZteUtil.dip2px(20) per side whatever its own
            // size, with ZteUtil.dip2px(12) padding before the text.
            drawableLeft.setBounds(
                    0,
                    0,
                    ZteUtil.dip2px(getContext(),
                            20),
                    ZteUtil.dip2px(getContext(),
                            20));
            tv_left.setCompoundDrawables(drawableLeft, null, null, null);
            tv_left.setCompoundDrawablePadding(ZteUtil
                    .dip2px(getContext(),
                            12));
        }

        CharSequence middleText = array
                .getText(2);
        int textmiddle_color = array.getColor(
                4, getResources()
                        .getColor(R.color.font_grey));
        // The 16sp default is already converted to pixels here, which is why the size is later
        // applied with COMPLEX_UNIT_PX instead of letting TextView scale it a second time.
        float text_size = array.getDimension(
                6, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                        getResources().getDisplayMetrics()));
        boolean isCanBeModify = array.getBoolean(
                5, true);
        boolean rightBtnVisible = array.getBoolean(7, true);
        int gravity = array.getInt(8, 0);
        // All attribute values are copied into locals before recycle, since the TypedArray must
        // not be read after it.
        array.recycle();

        if (!TextUtils.isEmpty(middleText)) {
            tv_middle.setText(middleText);
        }
        tv_middle.setTextColor(textmiddle_color);
        tv_middle.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size);
        // Gravity attribute 0, which is also the default, right-aligns; 1 centers; any other value
        // left-aligns.
        if (gravity == 0) {
            tv_middle.setGravity(Gravity.RIGHT);
        } else if (gravity == 1) {
            tv_middle.setGravity(Gravity.CENTER);
        }else{
            tv_middle.setGravity(Gravity.LEFT);

        }

        if (isCanBeModify) {
            tv_middle.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the middle text's space in the row, and it makes
            // getRightText return an empty string until setRightText shows the view again.
            tv_middle.setVisibility(View.INVISIBLE);
        }

        if(rightBtnVisible){
            iv_arrow.setVisibility(View.VISIBLE);
        }else{
            // GONE removes the arrow from the layout entirely, unlike the middle text.
            iv_arrow.setVisibility(View.GONE);
        }


    }




    public void setArrowPicVisiblity(int visibility) {
        iv_arrow.setVisibility(visibility);
    }

    /**
     * Getting the picture also makes it visible, so a caller that only wants a reference still
     * reveals it.
     */
    public ImageView getRightPic() {
        iv_pic.setVisibility(VISIBLE);
        return iv_pic;
    }

    public void setRightText(String text) {
        tv_middle.setVisibility(VISIBLE);
        tv_middle.setText(text);

    }

    public void setLeftText(String text) {
        tv_left.setVisibility(VISIBLE);
        tv_left.setText(text);

    }

    /**
     * Requires a non-null drawable; unlike the XML path, its bounds come from the drawable's
     * minimum size, not a fixed 20dp box.
     */
    public void setDrawableLeft(Drawable drawableLeft) {
        drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(),
                drawableLeft.getMinimumHeight());
        tv_left.setCompoundDrawables(drawableLeft, null, null, null);
        tv_left.setCompoundDrawablePadding(ZteUtil
                .dip2px(getContext(), 12));
    }

    /**
     * INVISIBLE and GONE both read as empty, so hidden text is reported as "" even when the
     * TextView still holds text.
     */
    public String getRightText() {
        if (tv_middle.getVisibility() == VISIBLE) {
            return tv_middle.getText().toString();
        } else {
            return "";
        }
    }

    public ImageView getArrowView() {
        return iv_arrow;
    }

    /**
     * Unlike setRightText, the middle-text setters leave visibility as it is, so text set on a
     * hidden middle view stays hidden.
     */
    public void setMiddleText(String middleText){
        tv_middle.setText(middleText);
    }

    public void setMiddleTextColor(int color) {
        tv_middle.setTextColor(color);
    }

    public void setMiddleText(String middleText, int gravity) {
        tv_middle.setText(middleText);
        tv_middle.setGravity(gravity);
    }

    /**
     * These overrides only delegate to LinearLayout, so measuring and touch dispatch behave
     * exactly as in the base class.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }
}
