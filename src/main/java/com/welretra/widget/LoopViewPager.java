/*
 * LoopPagerAdapterWrapper wraps the caller's adapter and maps between inner positions, which
 * include the extra edge pages, and real ones. ViewPager itself sees only the wrapper and one
 * inner listener. That listener converts every event to a real position before passing it to the
 * listeners kept in mOuterListeners, and it makes the jump when scrolling stops on an edge page.
 * The overridden getters and setters convert positions the same way, so callers never see inner
 * positions.
 */
package com.welretra.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 循环滚动的 ViewPager: 首尾各多一页, 滑到边界页后无动画跳回对应的真实页.
 * getAdapter/getCurrentItem 和页面监听用的都是真实位置.
 */
public class LoopViewPager extends ViewPager {

    private LoopPagerAdapterWrapper mAdapter;
    /**
     * Kept here as well, so that an adapter set later gets the same setting.
     */
    private boolean mBoundaryCaching;
    private List<OnPageChangeListener> mOuterListeners;

    private final OnPageChangeListener mInnerListener = new OnPageChangeListener() {
        // Remembers the last reported real page, so the silent jump off an edge page, which lands
        // on the same real page, is not reported twice.
        private int mPreviousPosition = -1;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int realPosition = mAdapter != null ? mAdapter.toRealPosition(position) : position;
            for (OnPageChangeListener l : listeners()) {
                l.onPageScrolled(realPosition, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            int realPosition = mAdapter != null ? mAdapter.toRealPosition(position) : position;
            if (realPosition != mPreviousPosition) {
                mPreviousPosition = realPosition;
                for (OnPageChangeListener l : listeners()) {
                    l.onPageSelected(realPosition);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mAdapter != null && state == SCROLL_STATE_IDLE) {
                // Uses the inner position: with 3 pages, stopping on inner 0 means real 2, and
                // setCurrentItem(2, false) moves to inner 3 without animation.
                int position = LoopViewPager.super.getCurrentItem();
                if (position == 0 || position == mAdapter.getCount() - 1) {
                    setCurrentItem(mAdapter.toRealPosition(position), false);
                }
            }
            for (OnPageChangeListener l : listeners()) {
                l.onPageScrollStateChanged(state);
            }
        }
    };

    public LoopViewPager(Context context) {
        super(context);
        // Registered through super, so ViewPager calls it directly while it stays out of the outer
        // list.
        super.addOnPageChangeListener(mInnerListener);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.addOnPageChangeListener(mInnerListener);
    }

    private List<OnPageChangeListener> listeners() {
        if (mOuterListeners == null) {
            mOuterListeners = new ArrayList<OnPageChangeListener>();
        }
        return mOuterListeners;
    }

    /**
     * true: 真实首页和末页被移出时不销毁, 再回到同一位置时复用
     */
    public void setBoundaryCaching(boolean flag) {
        mBoundaryCaching = flag;
        if (mAdapter != null) {
            mAdapter.mBoundaryCaching = flag;
        }
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // The adapter must not be null, because the wrapper registers an observer on it.
        mAdapter = new LoopPagerAdapterWrapper(adapter);
        mAdapter.mBoundaryCaching = mBoundaryCaching;
        super.setAdapter(mAdapter);
        // Starts on real page 0, which is inner 1 when looping.
        setCurrentItem(0, false);
    }

    @Override
    public PagerAdapter getAdapter() {
        return mAdapter != null ? mAdapter.mAdapter : null;
    }

    @Override
    public int getCurrentItem() {
        // Reports 0 while no adapter is set.
        return mAdapter != null ? mAdapter.toRealPosition(super.getCurrentItem()) : 0;
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(mAdapter != null ? mAdapter.toInnerPosition(item) : item, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        // Compares real positions, so asking for the page already shown does nothing.
        if (getCurrentItem() != item) {
            setCurrentItem(item, true);
        }
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        // Replaces every outer listener with this one; null just clears the list.
        listeners().clear();
        if (listener != null) {
            listeners().add(listener);
        }
    }

    @Override
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        // There is no duplicate check: a listener added twice is called twice, and each remove
        // drops one copy.
        listeners().add(listener);
    }

    @Override
    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        listeners().remove(listener);
    }

    private static class LoopPagerAdapterWrapper extends PagerAdapter {

        private final PagerAdapter mAdapter;
        private boolean mBoundaryCaching;
        /**
         * Pages kept instead of destroyed, keyed by inner position; each one is handed out once.
         */
        private final SparseArray<Object> mCached = new SparseArray<Object>();

        LoopPagerAdapterWrapper(PagerAdapter adapter) {
            mAdapter = adapter;
            // getAdapter hands out the real adapter, so its changes reach the pager through here
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        private int getRealCount() {
            return mAdapter.getCount();
        }

        /** 只有一页或没有时不加边界页 */
        private boolean isLooping() {
            // With 0 or 1 pages, no edge pages are added, and inner and real positions are the
            // same.
            return getRealCount() > 1;
        }

        int toRealPosition(int position) {
            if (!isLooping()) {
                return position;
            }
            // Shifts by one and wraps: with 3 pages, inner 0 gives -1 % 3 = -1 and then 2, inner 4
            // gives 0, and inner 1 gives 0.
            int real = (position - 1) % getRealCount();
            return real < 0 ? real + getRealCount() : real;
        }

        int toInnerPosition(int realPosition) {
            // Adds the offset without wrapping, so an out-of-range real position stays out of
            // range.
            return isLooping() ? realPosition + 1 : realPosition;
        }

        @Override
        public int getCount() {
            return isLooping() ? getRealCount() + 2 : getRealCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (mBoundaryCaching) {
                Object cached = mCached.get(position);
                if (cached != null) {
                    mCached.remove(position);
                    return cached;
                }
            }
            return mAdapter.instantiateItem(container, toRealPosition(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the first and last real pages, at inner 1 and at the real count, are kept; the
            // edge pages are always destroyed.
            if (mBoundaryCaching && isLooping() && (position == 1 || position == getRealCount())) {
                mCached.put(position, object);
            } else {
                mAdapter.destroyItem(container, toRealPosition(position), object);
            }
        }

        @Override
        public void startUpdate(ViewGroup container) {
            // Batch updates and view matching go to the real adapter unchanged, since positions
            // play no part in them.
            mAdapter.startUpdate(container);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            mAdapter.finishUpdate(container);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return mAdapter.isViewFromObject(view, object);
        }
    }
}
