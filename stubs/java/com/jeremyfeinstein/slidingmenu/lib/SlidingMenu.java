// Stand-in for the SlidingMenu library (no registry serves it): the content ("above") lies over a menu
// ("behind"); showMenu slides the content right, leaving behindOffset of it on screen, and the menu in after
// it at behindScrollScale of its speed, fading by fadeDegree; showContent slides back. While the menu is
// open a tap on the content closes it. Only TOUCHMODE_NONE is known, so no swipe opens the menu.
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    /** 手势不能拉出菜单 */
    public static final int TOUCHMODE_NONE = 2;

    private final FrameLayout mBehind;
    private final FrameLayout mAbove;
    private float mBehindScrollScale;
    private float mFadeDegree;
    /** 0 关上，1 完全打开 */
    private float mOpen;
    private ValueAnimator mAnimator;

    public SlidingMenu(Context context) {
        super(context);
        mBehind = new FrameLayout(context);
        mAbove = new FrameLayout(context);
        addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mBehind.setVisibility(INVISIBLE);
    }

    public void setContent(View view) {
        mAbove.removeAllViews();
        mAbove.addView(view);
    }

    public void setMenu(View view) {
        mBehind.removeAllViews();
        mBehind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** 菜单打开时内容露在屏幕上的宽度 */
    public void setBehindOffsetRes(int resId) {
        ((LayoutParams) mBehind.getLayoutParams()).rightMargin = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    /** 只有 TOUCHMODE_NONE：手势从不拉出菜单 */
    public void setTouchModeAbove(int mode) {
    }

    public void setBehindScrollScale(float scale) {
        mBehindScrollScale = scale;
        apply();
    }

    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
        apply();
    }

    public void showMenu() {
        slideTo(1);
    }

    public void showContent() {
        slideTo(0);
    }

    public void toggle() {
        slideTo(mOpen > 0 ? 0 : 1);
    }

    private void slideTo(float target) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(mOpen, target);
        mAnimator.setDuration(250);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mOpen = (Float) animation.getAnimatedValue();
                apply();
            }
        });
        mAnimator.start();
    }

    private void apply() {
        int behindWidth = mBehind.getWidth();
        mAbove.setTranslationX(mOpen * behindWidth);
        mBehind.setTranslationX(-(1 - mOpen) * behindWidth * mBehindScrollScale);
        mBehind.setAlpha(1 - mFadeDegree * (1 - mOpen));
        mBehind.setVisibility(mOpen > 0 ? VISIBLE : INVISIBLE);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        apply();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mOpen > 0 && ev.getX() >= mAbove.getTranslationX();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mOpen > 0 && ev.getActionMasked() == MotionEvent.ACTION_UP) {
            showContent();
        }
        return mOpen > 0;
    }
}
