/*
 * Submits a product id, phone number, pass mode and SMS password, in that params order, to the
 * group verification endpoint. The reply is reported as code 238, or as code 0 with no object when
 * the request threw or returned null.
 */
package com.chinamobile.yunnan.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.yunnan.util.HttpUtil;

import java.util.HashMap;

public class VerifyGroupsTask extends PublicAsyncTask {

	public VerifyGroupsTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {

		String httpGet = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("product_id", params[0]);
			hashMap.put("phone_no", params[1]);
			hashMap.put("pass_mode", params[2]);
			hashMap.put("sms_pwd", params[3]);
			httpGet = HttpUtil.getHttp("/ProductServer/Product/VerifyGroups", hashMap);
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
			sendMessage(238, result, 0, 0);
		}
	}
}
