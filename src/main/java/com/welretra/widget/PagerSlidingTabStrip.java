/*
 * A HorizontalScrollView holding one LinearLayout of TextView tabs, which notifyDataSetChanged
 * builds from the pager's adapter. setViewPager must come first: it stores the pager, adds a
 * listener and builds the tabs. Scroll events update mCurrentPosition and mCurrentPositionOffset,
 * scroll the strip to keep the tab centred, and trigger onDraw, which reads those two fields to
 * place the underline. Page selection and the style setters restyle the tabs through
 * updateTabStyles.
 */
package com.welretra.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welretra.util.DensityUtil;

/**
 * ViewPager 的标签栏: 标题取自适配器的 getPageTitle, 点击切换页面, 选中的标签变色并画下划线, 标签之间画分隔线
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Child i is the tab for page i, which scrollToChild and onDraw rely on.
     */
    private LinearLayout mTabsContainer;
    private ViewPager mPager;
    private int mTabCount;
    private int mCurrentPosition;
    /**
     * The fraction, from 0 to 1, of the way from mCurrentPosition to the next page.
     */
    private float mCurrentPositionOffset;

    private int mSelectedTextColor = Color.RED;
    private int mUnSelectedTextColor = Color.DKGRAY;
    private int mTabPaddingLeftRight;
    private int mDividerHeightOffset;
    private int mTextSize;
    private int mIndicatorHeight;

    private Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mDividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill viewport lets the weighted tabs stretch across the strip; ViewGroups skip onDraw by
        // default, so setWillNotDraw(false) is needed to draw the underline and dividers.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        mTabPaddingLeftRight = DensityUtil.dip2px(context, 12);
        mDividerHeightOffset = DensityUtil.dip2px(context, 12);
        mIndicatorHeight = DensityUtil.dip2px(context, 2);
        mTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        // Translucent black for the dividers.
        mDividerPaint.setColor(0x1A000000);
        mDividerPaint.setStrokeWidth(DensityUtil.dip2px(context, 1));

        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * The pager must already have an adapter, since notifyDataSetChanged below reads it.
     */
    public void setViewPager(ViewPager pager) {
        mPager = pager;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mCurrentPosition = position;
                mCurrentPositionOffset = positionOffset;
                // The pixel offset is the fraction times the current tab's width: 0.5 over a 200
                // px tab scrolls 100 px further.
                scrollToChild(position, (int) (positionOffset * mTabsContainer.getChildAt(position).getWidth()));
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                updateTabStyles();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // Once scrolling stops, centres exactly on the selected tab and drops any
                    // leftover offset.
                    scrollToChild(mPager.getCurrentItem(), 0);
                }
            }
        });
        notifyDataSetChanged();
    }

    /** 按适配器重建标签 */
    public void notifyDataSetChanged() {
        mTabsContainer.removeAllViews();
        PagerAdapter adapter = mPager.getAdapter();
        // An adapter with no pages leaves the strip empty, and onDraw then draws nothing.
        mTabCount = adapter.getCount();
        for (int i = 0; i < mTabCount; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                }
            });
            // The width wraps the title, but weight 1 shares any spare width equally among the
            // tabs.
            mTabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1.0f));
        }
        // Syncs the underline with the page shown after a rebuild.
        mCurrentPosition = mPager.getCurrentItem();
        updateTabStyles();
    }

    /**
     * Reapplies padding, size and colour to every tab, so setters called after the tabs exist
     * still take effect.
     */
    private void updateTabStyles() {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) mTabsContainer.getChildAt(i);
            tab.setPadding(mTabPaddingLeftRight, 0, mTabPaddingLeftRight, 0);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
            tab.setTextColor(mPager != null && i == mPager.getCurrentItem() ? mSelectedTextColor : mUnSelectedTextColor);
        }
        invalidate();
    }

    private void scrollToChild(int position, int offset) {
        View tab = mTabsContainer.getChildAt(position);
        if (tab != null) {
            // Centres the tab: left 300 and width 100 in a 400 px strip scrolls to 300 - 150 =
            // 150; HorizontalScrollView clamps the result to its scroll range.
            scrollTo(tab.getLeft() + offset - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mTabCount == 0 || mTabsContainer.getChildCount() == 0) {
            return;
        }
        int height = getHeight();
        View currentTab = mTabsContainer.getChildAt(mCurrentPosition);
        float left = currentTab.getLeft();
        float right = currentTab.getRight();
        // 滑动时下划线在当前和下一个标签之间移动
        if (mCurrentPositionOffset > 0f && mCurrentPosition < mTabCount - 1) {
            View nextTab = mTabsContainer.getChildAt(mCurrentPosition + 1);
            // A linear blend: offset 0.25 with current left 0 and next left 200 gives 50.
            left = mCurrentPositionOffset * nextTab.getLeft() + (1f - mCurrentPositionOffset) * left;
            right = mCurrentPositionOffset * nextTab.getRight() + (1f - mCurrentPositionOffset) * right;
        }
        // The underline always uses the selected text colour.
        mIndicatorPaint.setColor(mSelectedTextColor);
        canvas.drawRect(left, height - mIndicatorHeight, right, height, mIndicatorPaint);
        // One divider at the right edge of every tab but the last, inset by mDividerHeightOffset
        // at top and bottom.
        for (int i = 0; i < mTabCount - 1; i++) {
            View tab = mTabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), mDividerHeightOffset, tab.getRight(), height - mDividerHeightOffset, mDividerPaint);
        }
    }

    /** 标签左右内边距, px */
    public void setTabPaddingLeftRight(int paddingPx) {
        mTabPaddingLeftRight = paddingPx;
        updateTabStyles();
    }

    public void setSelectedTextColor(int color) {
        mSelectedTextColor = color;
        updateTabStyles();
    }

    public void setUnSelectedTextColor(int color) {
        mUnSelectedTextColor = color;
        updateTabStyles();
    }

    /** 分隔线上下各缩进的距离, px */
    public void setDividerHeightOffset(int offsetPx) {
        mDividerHeightOffset = offsetPx;
        invalidate();
    }

    /** 标签文字大小, px */
    public void setTextSize(int textSizePx) {
        mTextSize = textSizePx;
        updateTabStyles();
    }
}
