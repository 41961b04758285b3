/*
 * Fetches one activity's product list by id and type in the background, then reports it to the
 * handler.
 */
package com.chinamobile.yunnan.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.yunnan.util.HttpUtil;

import java.util.HashMap;

/**
 * 获取活动商品列表
 */
public class GainActivityByIdTask extends PublicAsyncTask {

	public GainActivityByIdTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String httpGet = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			// Two positional params, id then type; a missing one throws inside try, so the result
			// is null.
			hashMap.put("id", params[0]);
			hashMap.put("type", params[1]);
			httpGet = HttpUtil.getHttp("/ProductServer/Artivities/GainActivityById", hashMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return httpGet;
	}

	@Override
	protected void onPostExecute(String result) {
		// A null result is sent as message 0; otherwise 169 carries the response text.
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(169, result, 0, 0);
		}
	}
}
