/*
 * Fetches the store theme with an empty map and posts the raw answer as message 45, or the
 * task-specific failure message 46 with no object.
 */
package com.chinamobile.yunnan.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.yunnan.util.HttpUtil;

import java.util.HashMap;

/**
 * 获取店铺主题
 */
public class GetStoreThemeTask extends PublicAsyncTask {

	public GetStoreThemeTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String httpGet = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			httpGet = HttpUtil.getHttp("/StoreServer/Store/GetStoreTheme", hashMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return httpGet;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			sendMessage(46, null, 0, 0);
		} else {
			// Only a null result counts as failure, so an error body still arrives as 45.
			sendMessage(45, result, 0, 0);
		}
	}
}
