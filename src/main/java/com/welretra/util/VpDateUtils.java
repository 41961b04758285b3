/*
 * Formats the current time as year-month or as month alone, in the default time zone, with a new
 * SimpleDateFormat for each call.
 */
package com.welretra.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VpDateUtils {

    /**
     * 当前月份, 如 "2016-03"
     */
    public static String formatTimeYYMM() {
        return new SimpleDateFormat("yyyy-MM").format(new Date());
    }

    /**
     * 当前月份的两位数, 如 "03"
     */
    public static String formatTimeMM() {
        return new SimpleDateFormat("MM").format(new Date());
    }
}
