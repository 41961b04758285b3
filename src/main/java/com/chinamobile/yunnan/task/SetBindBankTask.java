/*
 * Saves a bound bank card by sending the caller's JSON text as the bindBank field and posts the
 * raw answer as message 402, or as message 0 when the request yields nothing.
 */
package com.chinamobile.yunnan.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.yunnan.util.HttpUtil;

import java.util.HashMap;

/**
 * 保存绑定银行卡, 参数为银行卡信息的JSON
 */
public class SetBindBankTask extends PublicAsyncTask {

	public SetBindBankTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String httpGet = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("bindBank", params[0]);
			httpGet = HttpUtil.getHttp("/FinanceServer/Verify/SetBindBank", hashMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return httpGet;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			// Only a null result maps to 0, so a rejected card still arrives as 402.
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(402, result, 0, 0);
		}
	}
}
