/*
 * Loads a store's wishing wall entries for an index range, reading the store id, start index and
 * stop index from three execute arguments, and reports 143 with the raw answer or 144 on failure.
 */
package com.chinamobile.yunnan.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.yunnan.util.HttpUtil;

import java.util.HashMap;

/**
 * 获取心愿墙
 */
public class GetWishingWallInfoTask extends PublicAsyncTask {

	public GetWishingWallInfoTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String httpGet = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			// The three values are sent as strings; fewer than three arguments end as message 144.
			hashMap.put("storeid", params[0]);
			hashMap.put("startIndex", params[1]);
			hashMap.put("stopIndex", params[2]);
			httpGet = HttpUtil.getHttp("/StoreServer/WishingWall/GetWishingWallInfo", hashMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return httpGet;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			sendMessage(144, null, 0, 0);
		} else {
			sendMessage(143, result, 0, 0);
		}
	}
}
