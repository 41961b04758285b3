/*
 * Validates a phone number (params[0]) and an SMS code (params[1]) against the contract validation
 * endpoint and reports the outcome through sendMessage.
 */
package com.chinamobile.yunnan.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.yunnan.util.HttpUtil;

import java.util.HashMap;

public class ValidateTask extends PublicAsyncTask {
	
	
	public ValidateTask(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }
	
	@Override
	protected String doInBackground(String... params) {

		String httpGet = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("telphone", params[0]);
			hashMap.put("smsCode",params[1]);
			httpGet = HttpUtil.getHttp("/VeriCodeServer/VeriCode/ValidateContract", hashMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return httpGet;
	}

	@Override
	protected void onPostExecute(String result) {
	    // Failure uses its own code 224 rather than 0, and any reply, even an empty one, goes out
	    // as 225.
	    if (result == null) {
			sendMessage(224, null, 0, 0);
		} else {
		    sendMessage(225, result, 0, 0);
		}

	}
}
