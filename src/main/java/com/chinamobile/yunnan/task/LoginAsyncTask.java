/*
 * Verifies a username and password taken from the first two execute arguments and uses sendResult,
 * so the Handler gets 68 on ResultCode 1000 and 69 on any other code.
 */
package com.chinamobile.yunnan.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.yunnan.util.HttpUtil;

import java.util.HashMap;

/**
 * 自动登录
 */
public class LoginAsyncTask extends PublicAsyncTask {

	public LoginAsyncTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String httpGet = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("username", params[0]);
			// Both arguments are required; a missing one leaves a null result, which sendResult
			// reports as 0.
			hashMap.put("password", params[1]);
			httpGet = HttpUtil.getHttp("/StoreServer/Store/VerifyAccount", hashMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return httpGet;
	}

	@Override
	protected void onPostExecute(String result) {
		sendResult(result, 68, 69);
	}
}
