/*
 * Requests the profit summary with no query fields and forwards the raw answer as message 28, or
 * as message 0 with no object when the call failed.
 */
package com.chinamobile.yunnan.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.yunnan.util.HttpUtil;

import java.util.HashMap;

/**
 * 个人销售总额, 订单总量
 */
public class MyProfitAsyncTask extends PublicAsyncTask {

	public MyProfitAsyncTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String httpGet = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			httpGet = HttpUtil.getHttp("/StoreServer/Store/MyProfit", hashMap);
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
			// The body is not parsed here, so message 28 is sent even for an error body.
			sendMessage(28, result, 0, 0);
		}
	}
}
