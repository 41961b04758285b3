/*
 * Fetches product categories, sending the first two execute arguments as showself and showref, and
 * reports 72 with the raw answer or its own failure code 73 instead of the usual 0.
 */
package com.chinamobile.yunnan.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.yunnan.util.HttpUtil;

import java.util.HashMap;

/**
 * 获取商品分类
 */
public class GetCategoryTask extends PublicAsyncTask {

	public GetCategoryTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String httpGet = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			// Both arguments are required; a shorter array throws inside the try and ends as
			// message 73.
			hashMap.put("showself", params[0]);
			hashMap.put("showref", params[1]);
			httpGet = HttpUtil.getHttp("/ProductServer/Product/GetCategory", hashMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return httpGet;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			sendMessage(73, null, 0, 0);
		} else {
			sendMessage(72, result, 0, 0);
		}
	}
}
