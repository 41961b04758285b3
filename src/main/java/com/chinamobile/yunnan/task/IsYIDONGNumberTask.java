/*
 * Sends the phone number given as the first execute argument under the key telphone, then posts
 * the raw answer as message 226, or as message 0 when nothing came back.
 */
package com.chinamobile.yunnan.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.yunnan.util.HttpUtil;

import java.util.HashMap;

/**
 * 判断是否是移动的合约号
 */
public class IsYIDONGNumberTask extends PublicAsyncTask {

	public IsYIDONGNumberTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String httpGet = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("telphone", params[0]);
			httpGet = HttpUtil.getHttp("/VeriCodeServer/VeriCode/IsYIDONGNumber", hashMap);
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
			// The answer is not inspected here, so the outcome must be read from obj.
			sendMessage(226, result, 0, 0);
		}
	}
}
