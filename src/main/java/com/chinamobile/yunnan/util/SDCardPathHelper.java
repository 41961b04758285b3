/*
 * Lists storage volume root paths by calling StorageManager's non-public getVolumePaths through
 * reflection. Any failure in the lookup or the call is printed and yields an empty array instead
 * of an exception.
 */
package com.chinamobile.yunnan.util;

import android.content.Context;
import android.os.storage.StorageManager;

import java.lang.reflect.Method;

public class SDCardPathHelper {

	/**
	 * 所有存储卷的根路径, 第一个为内置存储, 其后为外置 SD 卡
	 */
	public static String[] StorePathList(Context context) {
		StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		try {
			Method getVolumePaths = StorageManager.class.getMethod("getVolumePaths");
			return (String[]) getVolumePaths.invoke(storageManager);
		} catch (Exception e) {
			e.printStackTrace();
			return new String[0];
		}
	}
}
