/*
 * Shows a toast at once; duration is normally Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
 */
package com.welretra.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void showToast(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
