/*
 * Sends a bank account id and a verification amount to the bind-bank check endpoint in the
 * background, then passes the raw reply on through sendMessage without parsing it.
 */
package com.chinamobile.yunnan.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.chinamobile.yunnan.util.HttpUtil;

import java.util.HashMap;

public class ValidBindBankTask extends PublicAsyncTask {
	private static final String TAG = "ValidBindBankTask";

	public ValidBindBankTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {

		String httpGet = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			// params needs at least two entries; a shorter array throws inside the try, is logged,
			// and leaves the result null.
			hashMap.put("id", params[0]);
			hashMap.put("validMoney", params[1]);
			httpGet = HttpUtil.getHttp("/FinanceServer/Verify/ValidBindBank", hashMap);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

		return httpGet;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Null and an empty body both count as failure and send code 0; any other text goes out as
		// code 403.
		if (TextUtils.isEmpty(result)) {
			sendMessage(0, null, 0, 0);
			return;
		}

		try {
			sendMessage(403, result, 0, 0);
		} catch (Exception e) {
			sendMessage(0, null, 0, 0);
		}
	}
}
