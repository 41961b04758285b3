/*
 * Date formatting and parsing helpers using the default time zone. Each call creates its own
 * SimpleDateFormat, since one instance is not safe to share across threads.
 */
package com.chinamobile.yunnan.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MUtil {

	/**
	 * 接口签名用的时间戳, 精确到秒, 如 "20160301093005"
	 */
	public static String getTimeStamp() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	public static String getStringDate(long time) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	public static Date strDate2ObjDate(String pattern, String date) {
		try {
			// Returns null when the text does not match the pattern, so callers must check the
			// result.
			return new SimpleDateFormat(pattern).parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getStringTime(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}

	public static String getNoewStringTime() {
		// Gives the current time in "yyyy-MM-dd HH:mm:ss" form.
		return getStringTime(System.currentTimeMillis());
	}

	public static String getStringMonth() {
		return new SimpleDateFormat("yyyy-MM").format(new Date());
	}
}
