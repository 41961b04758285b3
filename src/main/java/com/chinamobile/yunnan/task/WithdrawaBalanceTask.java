/*
 * Submits an account and a bank card number, taken from params[0] and params[1], to the balance
 * withdrawal endpoint. The reply is reported as code 234, or as code 0 with no object when the
 * result is null.
 */
package com.chinamobile.yunnan.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.yunnan.util.HttpUtil;

import java.util.HashMap;

public class WithdrawaBalanceTask extends PublicAsyncTask {

	public WithdrawaBalanceTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {

		String httpGet = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("account", params[0]);
			hashMap.put("bankcardnum", params[1]);
			httpGet = HttpUtil.getHttp("/FinanceServer/Finance/WithdrawaBalance", hashMap);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return httpGet;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(234, result, 0, 0);
		}
	}
}
