/*
 * Reacts to a broadcast by checking the WiFi network state and shutting down the shared download
 * executor whenever WiFi is missing or not available, whatever the mobile network state is.
 */
package com.chinamobile.yunnan.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.chinamobile.yunnan.download.DownloadExcutor;

public class NetworkReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // 没有可用的wifi时停止下载
        if (wifiNetInfo == null || !wifiNetInfo.isAvailable()) {
            // Runs on every broadcast that finds WiFi unavailable, so repeated broadcasts call
            // shutdown repeatedly.
            DownloadExcutor.getInstance().shutdown();
        }
    }
}
