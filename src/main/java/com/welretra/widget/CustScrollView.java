/*
 * Lets a parent take over a vertical drag once this ScrollView was at its bottom at the press and
 * the finger keeps moving up; otherwise it keeps the parent from intercepting. State set on
 * ACTION_DOWN decides the rest of the gesture.
 */
package com.welretra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustScrollView extends ScrollView{

    boolean needConsumeTouch = true;

    float downY = 0;

    boolean allowDragBottom = true;// 按下时是否已滚动到底部

    public CustScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustScrollView(Context context) {
        this(context, null);
    }

    public CustScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.scrollViewStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getRawY();
            needConsumeTouch = true;//“默认消耗事件”
            // Counts as bottom within 2 px: scrollY 800 plus height 600 gives 1400, which passes
            // for a range of 1401 since 1400 >= 1399.
            allowDragBottom = getScrollY() + getMeasuredHeight() >= computeVerticalScrollRange() - 2;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            if (!needConsumeTouch) {
                getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
            // Upward motion of more than 2 px from the press gives up the gesture;
            // needConsumeTouch then stays false until the next ACTION_DOWN.
            if (allowDragBottom && downY - ev.getRawY() > 2) {
                // 已在底部且继续向上拖动,因此不消耗事件
                needConsumeTouch = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        }
        getParent().requestDisallowInterceptTouchEvent(needConsumeTouch);
        return super.dispatchTouchEvent(ev);
    }
}
