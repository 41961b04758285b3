/*
 * Public, non-final static fields hold server addresses, the session token, version fields and
 * storage paths. The paths are built from external storage once, when the class loads, and any
 * code can reassign them.
 */
package com.welretra.comm;

import android.os.Environment;

/**
 * 全局常量与登录状态
 */
public class Contents {

    /** 服务器地址 (本机的后台) */
    public static String URL_HTTP = "http://127.0.0.1:8080";

    /** 搜索服务地址 */
    public static String url_search = "http://127.0.0.1:8080";

    /** 图片与上传地址 */
    public static String PIC_URL_HTTP = "http://127.0.0.1:8080";

    /** H5 页面地址 */
    public static String H5_URL = "http://h5.example";

    public static String TOKEN = "";

    public static int VERSION_CODE = 0;

    public static boolean hideRebate = false;

    public static String HOME_DIR = Environment.getExternalStorageDirectory().getPath() + "/zteweidian/";

    public static String imagepath = HOME_DIR + "image/";

    public static String imagepathmemo = HOME_DIR + "image/memo/";

    /**
     * UpdateOperation stores downloaded packages here.
     */
    public static String apkdir = HOME_DIR + "download/";
}
