/*
 * Wraps one private preferences file in a single instance bound to the application context. Each
 * put writes one key and commits synchronously, and each get supplies a fixed default when the key
 * is missing.
 */
package com.chinamobile.yunnan.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用的配置存储 (一个 SharedPreferences 文件)
 * 未保存的键: 字符串为 null, 整数为 1 (如 weixinErrCode 的 "无待处理结果", 消息 news_* 的 "未读"), 长整数为 0, 布尔为 false
 */
public class SharedPreferencesHelper {

	private static final String PREFERENCES_NAME = "zteweidian";

	private static SharedPreferencesHelper instance = null;

	private Context appContext;

	private SharedPreferences preferences;

	private SharedPreferencesHelper(Context appContext) {
		this.appContext = appContext;
		preferences = appContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized SharedPreferencesHelper getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		// A new instance is made only when none exists or the application context differs, so
		// callers passing any Activity share one instance.
		if (instance == null || instance.appContext != appContext) {
			instance = new SharedPreferencesHelper(appContext);
		}
		return instance;
	}

	public String getStringValue(String key) {
		return preferences.getString(key, null);
	}

	public void putStringValue(String key, String value) {
		// commit blocks until the write finishes, unlike apply.
		preferences.edit().putString(key, value).commit();
	}

	public int getIntegerValue(String key) {
		// Missing keys read as 1, so a stored 0 can be told apart from an absent key.
		return preferences.getInt(key, 1);
	}

	public void putIntegerValue(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	public long getLongValue(String key) {
		return preferences.getLong(key, 0);
	}

	public void putLongValue(String key, long value) {
		preferences.edit().putLong(key, value).commit();
	}

	public boolean getBooleanValue(String key) {
		return preferences.getBoolean(key, false);
	}

	public void putBooleanValue(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	public void clearPreference() {
		// Removes every key in the file, including keys written by other code through the same
		// file name.
		preferences.edit().clear().commit();
	}
}
