/*
 * Sets up location, image loading, crash handling, push, HTTP and Volley when the process starts,
 * and exposes shared objects through static and instance accessors. Activities passed to
 * addActivity are kept in mLists, so either exit method can finish them together. Login values,
 * version data and the image cache are read on request; the version code and the cache are kept
 * after their first load. getInstance, getLoginvalue() and getRequestQueue depend on onCreate
 * having run.
 */
package com.welretra;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.chinamobile.yunnan.util.ImageCache;
import com.chinamobile.yunnan.task.UILApplication;
import com.chinamobile.yunnan.util.GSHandler;
import com.chinamobile.yunnan.util.Log;
import com.chinamobile.yunnan.util.SharedPreferencesHelper;
import com.welretra.bean.LocationResultBean;
import com.welretra.comm.Contents;
import com.welretra.util.LocationUtils;
import com.welretra.util.MapCoordinateUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GSApplication extends Application {

    /**
     * Replaced by every getLoginvalue call and by setLoginvalue, so a reference kept from an
     * earlier call can go stale.
     */
    public static HashMap<String, Object> loginvalue = new HashMap<String, Object>();

    /**
     * Set in onCreate and null before it runs.
     */
    private static GSApplication instance = null;

    private static ImageCache cache = null;

    private RequestQueue requestQueue;

    private static Handler handler = new Handler();

    private List<Activity> mLists = new LinkedList<Activity>();

    /**
     * 0 means not yet loaded; see getVersionCode.
     */
    private int vsersioncode = 0;

    public static GSApplication getInstance() {
        return instance;

    }

    public static Handler getHandler() {
        return handler;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public void addActivity(Activity activity) {
        mLists.add(activity);
    }

    /**
     * Matches only the exact runtime class, so an instance of a subclass of cla does not count.
     */
    public boolean isActivityExist(Class<?> cla) {
        for(Activity tmp : mLists){
            if(tmp.getClass().equals(cla))
                return true;
        }
        return false;
    }

    /**
     * System.exit(0) is in finally, so the process ends even if finishing an activity or
     * cancelling the notification throws. The notification cancelled is the one with the package
     * name as tag and id 0.
     */
    public void exit() {
        try {
            for (Activity activity : mLists) {
                if (activity != null)
                    activity.finish();
            }
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            System.exit(0);
        }
    }

    /**
     * Works like exit() but gets the notification service from the given context and leaves the
     * process running.
     */
    public void exit(Context mContext) {
        try {
            for (Activity activity : mLists) {
                if (activity != null)
                    activity.finish();
            }

            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(mContext.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLowMemory() {
        ShareSDK.stopSDK(this);
        super.onLowMemory();
        System.gc();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Location is requested first, and its result reaches shared preferences later through the
        // callback.
        location();//启动定位
        UILApplication.initImageLoader(this); //UIL全局初始化
        GSHandler crashHandler = GSHandler.getInstance();// 捕获异常
        crashHandler.init(this);// 注册crashHandler
        JPushInterface.init(GSApplication.this);
        JPushInterface.setDebugMode(true);
        OkHttpUtils.getInstance().debug("testDebug").setConnectTimeout(60, TimeUnit.SECONDS);
        // mkdirs also creates missing parent folders, and each directory is created only when it
        // is absent.
        File fileapp = new File(Contents.HOME_DIR);
        Log.i("GSApplication", "-GSApplication-fileapp" + fileapp);
        File filememo = new File(Contents.imagepathmemo);
        File filedownload = new File(Contents.apkdir);
        if (!fileapp.exists()) {
            fileapp.mkdirs();
        }
        if (!filememo.exists()) {
            filememo.mkdirs();
        }
        if (!filedownload.exists()) {
            filedownload.mkdirs();
        }
        instance = this;

        // Volley is set up last, so getRequestQueue returns null to any code that runs earlier in
        // onCreate.
        initVolley();
    }

    public void location() {
        //获取手机GPS经度纬度
        LocationUtils.startLocation(new LocationUtils.OnLocationListener() {

            @Override
            public void onComplate(LocationResultBean location) {
                // A null fix falls back to the last known location before the zero default below.
                if (location == null) {
                    location = LocationUtils.getLastLocation();
                }
                double[] lagg;
                SharedPreferencesHelper sp = SharedPreferencesHelper
                        .getInstance(getApplicationContext());
                if (location != null) {
                    // bd_encrypt gets precision and then dimensionality. Index 1 of its result is
                    // stored as lat and index 0 as lng; e.g. a result {102.7, 25.0} stores lat
                    // "25.0" and lng "102.7".
                    lagg = MapCoordinateUtil.bd_encrypt(
                            location.precision,
                            location.dimensionality);
                    sp.putStringValue("lat", lagg[1] + "");
                    sp.putStringValue("lng", lagg[0] + "");
                } else {
                    // With no location at all, both coordinates are stored as "0".
                    sp.putStringValue("lat", "0");
                    sp.putStringValue("lng", "0");
                }

            }
        });

    }


    private void initVolley() {
        requestQueue = Volley.newRequestQueue(getApplicationContext());
        requestQueue.start();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        requestQueue.stop();
    }


    /**
     * Builds a new map on every call from preferences reached through instance, so onCreate must
     * have run first. Keys are read exactly as spelled here, including the leading space.
     */
    public static HashMap<String, Object> getLoginvalue() {
        SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper
                .getInstance(instance);
        loginvalue = new HashMap<String, Object>();
        loginvalue.put("username", sharedPreferencesHelper.getStringValue(" username"));
        loginvalue.put("password", sharedPreferencesHelper.getStringValue(" password"));
        Log.i("username" + loginvalue.get("username"));
        return loginvalue;
    }

    /**
     * Works like the no-argument version but reaches preferences through the given context instead
     * of instance.
     */
    public static HashMap<String, Object> getLoginvalue(Context contenxt) {
        SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(contenxt);
        loginvalue = new HashMap<String, Object>();
        loginvalue.put("username", sharedPreferencesHelper.getStringValue(" username"));
        loginvalue.put("password", sharedPreferencesHelper.getStringValue(" password"));
        Log.i("username" + loginvalue.get("username"));
        return loginvalue;
    }

    public static void setLoginvalue(HashMap<String, Object> loginvalue) {
        GSApplication.loginvalue = loginvalue;
    }


    /**
     * Keeps the code after the first successful lookup. Because 0 also marks failure, a failed
     * lookup is tried again on the next call; e.g. once a first call reads 12, later calls return
     * 12 without querying the package manager.
     */
    public int getVersionCode(Context context) {
        if (vsersioncode == 0) {
            try {
                PackageInfo packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                vsersioncode = packInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                vsersioncode = 0;
                e.printStackTrace();
            }
            return vsersioncode;
        } else
            return vsersioncode;

    }

    /**
     * Created on the first request and then shared through the static field.
     */
    public ImageCache getCache() {
        if (cache == null) {
            cache = ImageCache.getCache();
        }
        return cache;
    }

    /**
     * Returns "" when the package is not found; a null versionName would give the text null
     * through string concatenation.
     */
    public String getVersionName(Context context) {
        String versionname = "";
        try {
            PackageInfo packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            versionname += packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionname;
    }
}
