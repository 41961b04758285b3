/*
 * Sends an activity check off the main thread. doInBackground puts the activity id, an optional
 * mobile number and the products JSON into a map for HttpUtil.getHttp. onPostExecute then hands
 * the reply, with codes 218 and 219, to the shared sendResult helper.
 */
package com.chinamobile.yunnan.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.yunnan.util.HttpUtil;

import java.util.HashMap;

/**
 * 下单活动验证, 参数为活动id, 手机号(可为null), 商品列表的JSON
 */
public class ActivityCheckTask extends PublicAsyncTask {

	public ActivityCheckTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String httpGet = null;
		// Any exception, including one from too few params, is caught here, so the task yields
		// null instead of crashing.
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("activityId", params[0]);
			// When mobile is null, the key is left out of the map entirely rather than sent empty.
			if (params[1] != null) {
				hashMap.put("mobile", params[1]);
			}
			hashMap.put("products", params[2]);
			httpGet = HttpUtil.getHttp("/ProductServer/Artivities/ActivityCheck", hashMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return httpGet;
	}

	@Override
	protected void onPostExecute(String result) {
		sendResult(result, 218, 219);
	}
}
