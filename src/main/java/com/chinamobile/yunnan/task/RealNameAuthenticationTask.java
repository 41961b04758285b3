/*
 * Submits a real-name authentication application, sending the caller's JSON text as the
 * realNameAuthentication field, and reports the raw answer as message 414, or as message 0 when
 * nothing came back.
 */
package com.chinamobile.yunnan.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.yunnan.util.HttpUtil;

import java.util.HashMap;

/**
 * 提交实名认证申请, 参数为认证信息的JSON
 */
public class RealNameAuthenticationTask extends PublicAsyncTask {

	public RealNameAuthenticationTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String httpGet = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			// The text is passed on as the caller built it, with no validation here.
			hashMap.put("realNameAuthentication", params[0]);
			httpGet = HttpUtil.getHttp("/FinanceServer/Verify/RealNameAuthentication", hashMap);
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
			sendMessage(414, result, 0, 0);
		}
	}
}
