/*
 * Sends a phone number, an SMS code and a new password entered twice to the store registration
 * endpoint, taking them from params[0] to params[3] in that order.
 */
package com.chinamobile.yunnan.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.yunnan.util.HttpUtil;

import java.util.HashMap;

public class VerifyPasswordTask extends PublicAsyncTask {

	public VerifyPasswordTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {

		String httpGet = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("phonenumber", params[0]);
			hashMap.put("smscode", params[1]);
			hashMap.put("newPassword", params[2]);
			hashMap.put("repeatNewPassword", params[3]);

			httpGet = HttpUtil.getHttp("/StoreServer/Store/RegisterStore", hashMap);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return httpGet;
	}

	@Override
	protected void onPostExecute(String result) {
		// A null result means the request threw or returned nothing, and it sends code 0; any
		// other reply, including an empty one, is sent as code 1.
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(1, result, 0, 0);
		}
	}
}
