/*
 * Shows a short toast with the given text; it must be called on a thread with a Looper.
 */
package com.chinamobile.yunnan.util;

import android.content.Context;
import android.widget.Toast;

public class UiUtils {

	public static void ToastMessage(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
