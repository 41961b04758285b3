// Stand-in for the android-wheel library (no registry serves it): a vertical picker showing visibleItems
// rows of its adapter around the current item, which is drawn at full strength and in bold; dragging up or
// down moves the current item one row per row height, a tap on a row picks it, and each change is reported
// to the changing listeners.
package com.kankan.wheel.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kankan.wheel.widget.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's WheelView, which takes any WheelViewAdapter and scrolls through its
 * scroller with fling and smooth animation, this stub takes only an ArrayWheelAdapter and moves by
 * whole rows while the finger drags, with no momentum after release.
 */
public class WheelView extends LinearLayout {

    private ArrayWheelAdapter<?> mAdapter;
    private int mVisibleItems = 5;
    private int mCurrentItem;
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
    /** 行高，取自上次布局 */
    private int mRowHeight = 1;
    private float mLastY;
    private boolean mMoved;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setVisibleItems(int count) {
        mVisibleItems = count;
        rebuild();
    }

    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        mAdapter = adapter;
        mCurrentItem = 0;
        rebuild();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        index = Math.max(0, Math.min(mAdapter.getItemsCount() - 1, index));
        if (index == mCurrentItem) {
            return;
        }
        int old = mCurrentItem;
        mCurrentItem = index;
        rebuild();
        for (OnWheelChangedListener listener : mChangingListeners) {
            listener.onChanged(this, old, index);
        }
    }

    private void rebuild() {
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        for (int i = mCurrentItem - mVisibleItems / 2; i <= mCurrentItem + mVisibleItems / 2; i++) {
            TextView item = mAdapter.getItem(i, this);
            if (i == mCurrentItem) {
                item.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                item.setAlpha(0.4f);
            }
            addView(item);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getChildCount() > 0) {
            mRowHeight = Math.max(1, getChildAt(0).getHeight());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mAdapter == null) {
            return false;
        }
        int rowHeight = mRowHeight;
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mLastY = event.getY();
            mMoved = false;
            getParent().requestDisallowInterceptTouchEvent(true);
            break;
        case MotionEvent.ACTION_MOVE:
            int rows = (int) ((mLastY - event.getY()) / rowHeight);
            if (rows != 0) {
                mMoved = true;
                mLastY -= rows * rowHeight;
                setCurrentItem(mCurrentItem + rows);
            }
            break;
        case MotionEvent.ACTION_UP:
            if (!mMoved) {
                setCurrentItem(mCurrentItem - mVisibleItems / 2 + (int) (event.getY() / rowHeight));
            }
            break;
        }
        return true;
    }
}
