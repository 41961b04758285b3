/*
 * Wraps android.util.Log so that all output from these methods stops when the public isprint flag
 * is false. The one-argument i method uses the shared tag field.
 */
package com.chinamobile.yunnan.util;

public class Log {

	public static boolean isprint = true;
	public static String tag = "lisy";

	public static void i(String alltag, String value) {
		if (isprint) {
			android.util.Log.i(alltag, value);
		}
	}

	public static void i( Object value) {
		if (isprint) {
			android.util.Log.i(tag, value.toString());
		}
	}

	public static void e(String alltag, String msg, Throwable tr) {
		if (isprint) {
			android.util.Log.e(alltag, msg, tr);
		}
	}

}
