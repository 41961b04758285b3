/*
 * initScreen stores the window's pixel width in ScreenBean, and getScaleScreenWidth scales it:
 * 1080 px at 0.5 gives 540, or 0 before initScreen runs.
 */
package com.welretra.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenUtils {

    public static void initScreen(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        ScreenBean.screenWidth = metrics.widthPixels;
    }

    public static int getScaleScreenWidth(float scale) {
        return (int) (ScreenBean.screenWidth * scale);
    }
}
