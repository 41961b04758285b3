/*
 * Checks a phone number, SKU, SMS code and product id, taken from params[0] to params[3], against
 * the contract validation endpoint in the background. It reports code 227 with the reply, or 0
 * when no reply came back.
 */
package com.chinamobile.yunnan.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.yunnan.util.HttpUtil;

import java.util.HashMap;

public class ValidateContractTask extends PublicAsyncTask {

	public ValidateContractTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {

		String httpGet = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("telphone", params[0]);
			hashMap.put("SkuID", params[1]);
			hashMap.put("smsCode", params[2]);
			hashMap.put("productID", params[3]);
			httpGet = HttpUtil.getHttp("/VeriCodeServer/VeriCode/ValidateContractYUPINHUI",
					hashMap);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return httpGet;
	}

	@Override
	protected void onPostExecute(String result) {
		// Only null counts as failure here, so an empty body is still sent as code 227.
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(227, result, 0, 0);
		}
	}
}
