/*
 * Fetches the advertisement list with an empty query on a background thread, then posts the raw
 * answer to the caller's Handler as message 168, or as message 0 when the request failed.
 */
package com.chinamobile.yunnan.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.yunnan.util.HttpUtil;

import java.util.HashMap;

/**
 * 获取广告列表
 */
public class GainAdvertisementListTask extends PublicAsyncTask {

	public GainAdvertisementListTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		// Stays null if getHttp throws, and onPostExecute reports that as message 0.
		String httpGet = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			httpGet = HttpUtil.getHttp("/ProductServer/Artivities/GainAdvertisementList", hashMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return httpGet;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(168, result, 0, 0);
		}
	}
}
