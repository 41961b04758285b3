/*
 * Loads a range of other people's wishes for a store, taking the store id, start index and stop
 * index as the three execute arguments, and reports 145 with the raw answer or 146 on failure.
 */
package com.chinamobile.yunnan.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.yunnan.util.HttpUtil;

import java.util.HashMap;

/**
 * 获取其他人的心愿
 */
public class GetOtherWishesTask extends PublicAsyncTask {

	public GetOtherWishesTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String httpGet = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			// All three arguments are required; with fewer, the task ends in the catch and sends
			// message 146.
			hashMap.put("storeid", params[0]);
			hashMap.put("startIndex", params[1]);
			hashMap.put("stopIndex", params[2]);
			httpGet = HttpUtil.getHttp("/StoreServer/WishingWall/GetOtherWishes", hashMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return httpGet;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			sendMessage(146, null, 0, 0);
		} else {
			sendMessage(145, result, 0, 0);
		}
	}
}
