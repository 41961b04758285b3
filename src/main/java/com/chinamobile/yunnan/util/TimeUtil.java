/*
 * Converts between date strings, epoch milliseconds and display strings with SimpleDateFormat in
 * the default time zone. Parse failures are printed and replaced by 0 or by the input itself.
 */
package com.chinamobile.yunnan.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

	/**
	 * "yyyy-MM-dd HH:mm:ss" → 毫秒
	 */
	public static long getTime(String time) {
		try {
			// A new formatter per call avoids sharing one SimpleDateFormat between threads.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 毫秒时长 → "HH:mm:ss" (不足一天的部分)
	 */
	public static String getTime(long time) {
		long second = time / 1000;
		// Example: 3725000 ms is 3725 s, giving 3725/3600 = 1 hour, 125/60 = 2 minutes and 5
		// seconds, so "01:02:05".
		return String.format("%02d:%02d:%02d", second / 3600, second % 3600 / 60, second % 60);
	}

	/**
	 * "yyyy-MM-dd" → 图表横轴的 "MM/dd"
	 */
	public static String strToDate(String date) {
		try {
			Date d = new SimpleDateFormat("yyyy-MM-dd").parse(date);
			return new SimpleDateFormat("MM/dd").format(d);
		} catch (ParseException e) {
			e.printStackTrace();
			// Unparseable input is returned unchanged.
			return date;
		}
	}

	/**
	 * 以当前时间命名的文件名, 如 "20160301093005123.jpg"
	 */
	public static String getFileName(String suffix) {
		// Millisecond precision, so two calls in the same millisecond produce the same name.
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + "." + suffix;
	}
}
