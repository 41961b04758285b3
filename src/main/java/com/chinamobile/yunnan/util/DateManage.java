/*
 * Formats a timestamp relative to the current day for display: time of day, month and day, or the
 * full date.
 */
package com.chinamobile.yunnan.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Calendar;

public class DateManage {

	/**
	 * 当天显示时间, 当年显示月日, 否则显示年月日
	 */
	public static String formatTimeString(Context context, long when) {
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(when);
		Calendar now = Calendar.getInstance();

		int flags = DateUtils.FORMAT_NO_NOON_MIDNIGHT | DateUtils.FORMAT_ABBREV_ALL;
		// The year is compared first, so a time on today's day-of-year but in another year still
		// shows the year. Both calendars use the default time zone.
		if (then.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
			flags |= DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE;
		} else if (then.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR)) {
			flags |= DateUtils.FORMAT_SHOW_DATE;
		} else {
			flags |= DateUtils.FORMAT_SHOW_TIME;
		}
		return DateUtils.formatDateTime(context, when, flags);
	}
}
