/*
 * Loads the finance records with an empty parameter map off the main thread and delivers the raw
 * answer as message 404, falling back to message 0 without a payload when the call failed.
 */
package com.chinamobile.yunnan.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.yunnan.util.HttpUtil;

import java.util.HashMap;

/**
 * 获取资金记录
 */
public class GainFinanceRecordsTask extends PublicAsyncTask {

	public GainFinanceRecordsTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String httpGet = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			httpGet = HttpUtil.getHttp("/FinanceServer/Finance/GainFinanceRecords", hashMap);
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
			// The body is forwarded as an unparsed String in Message.obj.
			sendMessage(404, result, 0, 0);
		}
	}
}
