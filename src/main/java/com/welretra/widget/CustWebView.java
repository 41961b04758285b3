/*
 * Hands a downward drag to the parent when this WebView was at its top at the press; otherwise it
 * stops the parent from intercepting. Events with two or more pointers always keep the touch
 * inside, so pinch zoom is not taken away.
 */
package com.welretra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class CustWebView extends WebView {

    boolean needConsumeTouch = true;

    float downY = 0;

    boolean allowDragTop = true;// 是否允许向下拖动

    public CustWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustWebView(Context context) {
        this(context, null);
    }

    public CustWebView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.webViewStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getPointerCount() > 1) {// 双指以上缩放，默认消耗事件
            needConsumeTouch = true;
        } else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getRawY();
            needConsumeTouch = true;//“默认消耗事件”
            // Being at the top is sampled once per gesture, so reaching the top mid-drag does not
            // release the drag until the next press.
            allowDragTop = isAtTop();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            if (!needConsumeTouch) {
                getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
            // Downward motion of more than 2 px: a press at rawY 300 is released once rawY passes
            // 302.
            if (allowDragTop && ev.getRawY() - downY > 2) {
                // 已在顶部且向下拖动,因此不消耗事件
                needConsumeTouch = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        }
        // True while consuming keeps ancestors from stealing the drag; false after the hand-off
        // lets them intercept.
        getParent().requestDisallowInterceptTouchEvent(needConsumeTouch);
        return super.dispatchTouchEvent(ev);
    }

    private boolean isAtTop() {
        // Exact zero, with no tolerance.
        return getScrollY() == 0;
    }
}
