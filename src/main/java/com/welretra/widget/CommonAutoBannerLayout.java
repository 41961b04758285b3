/*
 * Shows an auto-advancing image carousel: a ViewPager fills this RelativeLayout, and a row of dot
 * indicators sits over its bottom edge. setDatas installs the URL list, rebuilds the dots, sets a
 * fresh adapter and then calls initTouch, which attaches the listeners and starts the timer. A
 * Handler posts message 1 every defatultTime milliseconds to move one page forward; touches pause
 * it and the finger lifting restarts it. The adapter reports a huge page count and maps positions
 * back onto the list with modulo, so paging forward keeps cycling through the same images.
 */
package com.welretra.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.chinamobile.yunnan.R;
import com.welretra.util.VpGlideUtils;

import java.util.ArrayList;
import java.util.List;

public class CommonAutoBannerLayout extends RelativeLayout {

    private ViewPager mViewPager;
    private LinearLayout mViewPagerContainer;
    private List<String> mDatas = new ArrayList<String>();
    /**
     * Auto-advance interval in milliseconds, used for the first post and for every reschedule.
     */
    private int defatultTime = 4000;
    private Context mContext;
    private MyPagerAdapter mAdapter;
    /**
     * List index of the page under the finger, captured on ACTION_DOWN and passed to the click
     * listener on ACTION_UP.
     */
    private int currentPosition;
    private BannerPagerClickListener mListener;

    public CommonAutoBannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    public CommonAutoBannerLayout(Context context) {
        this(context,null);
    }

    private void initView() {
        mViewPager = new ViewPager(mContext);
        mViewPagerContainer = new LinearLayout(mContext);
        // The pager is added first so the dot row, added second, draws on top of it.
        addView(mViewPager);
        addView(mViewPagerContainer);
        LayoutParams pointParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        pointParams.addRule(ALIGN_PARENT_BOTTOM);
        pointParams.setMargins(0, 0, 0, 30);
        mViewPagerContainer.setLayoutParams(pointParams);
        mViewPagerContainer.setOrientation(LinearLayout.HORIZONTAL);
        mViewPagerContainer.setGravity(Gravity.CENTER);
    }

    public void setDatas(List<String> pathList){
        // A null or empty list is ignored, leaving the previous data, adapter and timer untouched.
        if(pathList != null && pathList.size() != 0){
            mDatas = pathList;
            addDian(pathList);
            mAdapter = new MyPagerAdapter();
            mViewPager.setAdapter(mAdapter);
            initTouch();
        }
    }

    /**
     * One dot per URL, with the first marked selected to match the pager's starting item 0.
     */
    private void addDian(List<String> pathList) {
        mViewPagerContainer.removeAllViews();
        for(int i=0;i<pathList.size();i++){
            ImageView iiv = new ImageView(mContext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
            params.leftMargin = 10;
            if(i == 0){
                iiv.setImageResource(R.drawable.common_banner_point_selected);
            }else{
                iiv.setImageResource(R.drawable.common_banner_point_normal);
            }
            mViewPagerContainer.addView(iiv,params);
        }
    }

    private  class MyPagerAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            // With zero or one image the real size is used, so a single image never scrolls; with
            // two or more the count is Integer.MAX_VALUE, so moving forward never reaches an end.
            return mDatas.size() <= 1 ? mDatas.size() : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if(mDatas.size() > 0){
                container.removeView((View)object);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Folds the virtual position onto the list: with 3 URLs, position 7 gives 7 % 3 = 1,
            // the second URL.
            int i = position % mDatas.size();
            String url = mDatas.get(i);
            ImageView iv = new ImageView(mContext);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            container.addView(iv);
            VpGlideUtils.displayImage(mContext, url, iv, 1);
            return iv;
        }

    }

    private void initTouch() {
        mViewPager.setOnTouchListener(new OnTouchListener() {

            private float downX;
            private float downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Uses the same modulo as the adapter, so the click listener gets an index
                        // into the URL list rather than the virtual page.
                        currentPosition = mViewPager.getCurrentItem() % mDatas.size();
                        // Any touch removes pending auto-advance so the page does not jump under
                        // the finger.
                        handler.removeCallbacksAndMessages(null);
                        downX = event.getX();
                        downY = event.getY();

                        break;
                    case MotionEvent.ACTION_UP:
                        handler.removeCallbacksAndMessages(null);
                        handler.sendEmptyMessageDelayed(1, defatultTime);
                        // A release within 5 px of the press on both axes counts as a tap.
                        if (Math.abs(event.getX() - downX) < 5 && Math.abs(event.getY() - downY) < 5) {
                            // 此处为点击事件代码
                            if(mListener != null){
                                mListener.onPagerClick(currentPosition);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        handler.removeCallbacksAndMessages(null);
                        handler.sendEmptyMessageDelayed(1, defatultTime);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        handler.removeCallbacksAndMessages(null);
                        break;
                }
                // Returning false lets the ViewPager still receive the event and handle the swipe.
                return false;
            }
        });

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < mViewPagerContainer.getChildCount(); i++) {
                    ImageView childAt = (ImageView) mViewPagerContainer.getChildAt(i);
                    // Lights the dot for position modulo the dot count; with 3 dots, virtual page
                    // 7 selects dot 1.
                    if (i == position % mViewPagerContainer.getChildCount()) {
                        childAt.setImageResource(R.drawable.common_banner_point_selected);
                    } else {
                        childAt.setImageResource(R.drawable.common_banner_point_normal);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // 重新设置数据时先清除已有的轮播消息
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(1, defatultTime);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Each tick advances one virtual page and posts the next tick, so the loop
                    // runs until messages are removed; with one image it stops without
                    // rescheduling.
                    if(mDatas != null && mDatas.size() > 1){
                        mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                        sendEmptyMessageDelayed(1, defatultTime);
                    }
                    break;
            }
        }
    };

    /**
     * Stops auto-advance until the next touch release or setDatas call starts it again.
     */
    public void handlerCancleAll(){
        handler.removeCallbacksAndMessages(null);
    }

    public void setBannerPagerChangeListner(BannerPagerClickListener listener){
        this.mListener = listener;
    }

    public interface BannerPagerClickListener {
        public void onPagerClick(int position);
    }

}
