// Stand-in for ShareSDK (no registry serves it; no social network here): nothing to start, stop or
// register; getPlatform gives a Platform whose share is handed to its listener as done.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
    }

    public static void stopSDK(Context context) {
    }

    public static Platform getPlatform(Context context, String name) {
        return new Platform();
    }

    public static void unregisterPlatform(Class<? extends Platform> platform) {
    }
}
