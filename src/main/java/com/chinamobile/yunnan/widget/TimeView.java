/*
 * Shows a countdown as text that refreshes every second while the view is attached to a window.
 * setServerTime pins the given server time to the boot clock, and each tick estimates the current
 * server time from the boot clock elapsed since then. The remaining time until endTime is shown
 * either with the day count split into two companion TextViews or as one day-and-clock string, as
 * the time-buy flag selects. A settings observer is registered on attach and removed on detach,
 * where the ticker also stops.
 */
package com.chinamobile.yunnan.widget;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.AttributeSet;
import android.widget.TextView;

import com.chinamobile.yunnan.util.TimeUtil;
import com.welretra.index.activity.SaleFlashActivity;

import java.util.Calendar;

public class TimeView extends TextView {
    private boolean mTickerStopped = false;
    Calendar mCalendar;
    String mFormat;

    private FormatChangeObserver mFormatChangeObserver;
    private Runnable mTicker;
    private Handler mHandler;
    protected static final String TAG = "TimeView";
    private TextView tv_date1;
    private TextView tv_date2;
    /**
     * Millisecond units used to split the remaining time; DAY_UNIT is 86,400,000.
     */
    private long DAY_UNIT= 3600000L*24;
    private long HOUR_UNIT = 3600000L;
    private long  MINUTE_UNIT = 60000L;
    private long serverTime = 0;// 现在手机上的服务器时间
    /**
     * Boot-clock reading taken when serverTime was set, so the real time elapsed since then can be
     * added to it.
     */
    private long distanceBoot =0;
    private long endTime = 0;// 原本时间
    private int day;
    private SaleFlashActivity mActivity;
	private boolean flagForTimeBuy = false;


    public TimeView(Context context) {
        super(context);
        initClock();
    }

    public TimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClock();
    }

   public void setActivity(SaleFlashActivity activity){
       mActivity=activity;
   }

    public TextView getTv_date1() {
        return tv_date1;
    }

    public void setTv_date1(TextView tv_date1) {
        this.tv_date1 = tv_date1;
    }

    public TextView getTv_date2() {
        return tv_date2;
    }

    public void setTv_date2(TextView tv_date2) {
        this.tv_date2 = tv_date2;
    }

    public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        // elapsedRealtime is unaffected by changes to the device clock and keeps counting during
        // sleep.
        distanceBoot = SystemClock.elapsedRealtime();
        this.serverTime = serverTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }
	
	public void setTimeBuyFlag(boolean flag){
		this.flagForTimeBuy = flag;
	}

    private void initClock() {
        if (mCalendar == null) {
            mCalendar = Calendar.getInstance();
        }
        mFormatChangeObserver = new FormatChangeObserver();

        setFormat();
    }

    @Override
    protected void onAttachedToWindow() {

        mTickerStopped = false;
        super.onAttachedToWindow();
        getContext().getContentResolver().registerContentObserver(
                Settings.System.CONTENT_URI, true, mFormatChangeObserver);
        mHandler = new Handler();

        /**
         * updates the countdown once per second
         */
        mTicker = new Runnable() {
            public void run() {
                if (mTickerStopped)
                    return;
                // Example: serverTime 1,000,000 set when the boot clock read 5,000 gives an
                // estimate of 1,003,000 when the boot clock reads 8,000.
                long currentTime =serverTime+SystemClock.elapsedRealtime()-distanceBoot;
                long distanceTime = endTime - currentTime;
                // Exactly zero stops ticking through onDetachedFromWindow; a negative remainder,
                // such as a tick landing past the end, shows zeros but keeps rescheduling.
                if (distanceTime == 0) {
                    setText("00:00:00");
                    //停止handler
                    onDetachedFromWindow();
                } else if (distanceTime < 0) {
                    setText("00:00:00");
                } else {
					if(flagForTimeBuy){
						setText(dealTimeNoday(distanceTime));
					}else{
						setText(dealTime(distanceTime));
					}
                    
                }
                invalidate();
                // Each tick reposts itself one second later, so the loop ends only when
                // mTickerStopped is set or the callback is removed.
                mHandler.postDelayed(mTicker, 1000L);
            }
        };
        mTicker.run();
    }
    
    protected void setDateZero(){
    	  tv_date1.setText("0");
          tv_date2.setText("0");
    }

    /**
     * Needs tv_date1 and tv_date2 to be set. Example: 90,061,000 ms is more than a day, so day is
     * 1 and TimeUtil formats the remaining 3,661,000 ms.
     */
    private CharSequence dealTime(long distanceTime) {
        String time;
        long showNum = distanceTime - DAY_UNIT;
        if (showNum > 0) {
            day = (int)(distanceTime/DAY_UNIT);
            time = TimeUtil.getTime(distanceTime-day*DAY_UNIT);
        }else{
            day = 0;
            time = TimeUtil.getTime(distanceTime);
        }
        // showNum is in milliseconds. Below 10, the whole day count goes into tv_date2; otherwise
        // the count is split into tens and units, so day 12 shows "1" and "2".
        if(showNum <10){
            tv_date1.setText("0");
            tv_date2.setText(String.valueOf(day));
        }else{
            tv_date1.setText(String.valueOf(day/10));
            tv_date2.setText(String.valueOf(day%10));
        }
        return time;
    }
	
	/**
	 * Needs setActivity to have been called. Example: 90,061,000 ms gives day 1, hour 1, minute 1
	 * and second 1, so the text is "1天01:01:01".
	 */
	private CharSequence dealTimeNoday(long distanceTime) {
		String time;
		
		long showNum = distanceTime - 999;
		// With under 999 ms left the activity task is started, and the time is still formatted and
		// returned.
		if(showNum < 0){
			mActivity.runGainActivityByIdTask();
		}
		
		long hour = 0;
		int minute = 0;
		int second = 0;
		// This local day shadows the field, so the day field is not changed here.
		int day = (int)(distanceTime/DAY_UNIT);
        hour = distanceTime%DAY_UNIT/HOUR_UNIT;
        minute = (int)(distanceTime%DAY_UNIT%HOUR_UNIT/MINUTE_UNIT);
        second = (int)(distanceTime%DAY_UNIT%HOUR_UNIT%MINUTE_UNIT/1000);
		String strDay = day + "天";
		String strHour;
		if(hour < 10){
			strHour = "0" + hour;
		}else{
			strHour = "" + hour;
		}
		String strMinute;
		if(minute < 10){
			strMinute = "0"+minute;
		}else{
			strMinute = ""+minute;
		}
		
		String strSecond;
		if(second < 10){
			strSecond = "0"+second;
		}else{
			strSecond =""+second;
		}
		time = strDay + strHour+":"+strMinute+":"+strSecond;
        
        return time;
    }

    @Override
    protected void onDetachedFromWindow() {
        // The ticker also calls this directly at zero; it relies on mHandler, which
        // onAttachedToWindow creates.
        super.onDetachedFromWindow();
        mTickerStopped = true;
        mHandler.removeCallbacks(mTicker);
        getContext().getContentResolver().unregisterContentObserver(mFormatChangeObserver);

    }

    /**
     * Sets what format is displayed.
     */
    private void setFormat() {
        mFormat = "yyyy-MM-dd hh:mm, EEEE";
    }

    private class FormatChangeObserver extends ContentObserver {
        public FormatChangeObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            setFormat();
        }
    }
}
