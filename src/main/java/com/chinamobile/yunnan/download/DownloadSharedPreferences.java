/*
 * Singleton wrapper over a private SharedPreferences file, offering string and boolean reads and
 * writes. Reads return null or false when a key is absent. Writes use commit, so they block the
 * caller until the value is stored.
 */
package com.chinamobile.yunnan.download;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 升级下载的配置 (单独的 SharedPreferences 文件, 退出登录时不清除)
 * usercheck: 用户手动检查更新, 检查结果要提示; checkdate: 最近一次自动检查的日期
 */
public class DownloadSharedPreferences {

	private static final String PREFERENCES_NAME = "download";

	private static DownloadSharedPreferences instance = null;

	private Context appContext;

	private SharedPreferences preferences;

	private DownloadSharedPreferences(Context appContext) {
		this.appContext = appContext;
		preferences = appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized DownloadSharedPreferences getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		// The application context is taken first and compared, so the instance stays bound to the
		// application context rather than the caller's, and it is rebuilt only if that context
		// differs.
		if (instance == null || instance.appContext != appContext) {
			instance = new DownloadSharedPreferences(appContext);
		}
		return instance;
	}

	public String getStringValue(String key) {
		return preferences.getString(key, null);
	}

	public void putStringValue(String key, String value) {
		// commit writes synchronously and returns a success flag, which is ignored here.
		preferences.edit().putString(key, value).commit();
	}

	public boolean getBooleanValue(String key) {
		return preferences.getBoolean(key, false);
	}

	public void putBooleanValue(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}
}
