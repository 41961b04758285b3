// Stand-in for JPush's internal logger (not served anywhere), for the vendored cn.jpush.cache.page.TypedRecord.
package cn.jpush.cache.core.log;

import android.util.Log;

public class Logger {

    public static void log(String message) {
        Log.d("JPush", message);
    }
}
