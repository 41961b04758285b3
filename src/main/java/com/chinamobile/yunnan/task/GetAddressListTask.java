/*
 * Fetches the delivery address list and, unlike most tasks here, checks the answer's ResultCode
 * through sendResult: 188 on success, 189 for any other code.
 */
package com.chinamobile.yunnan.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.yunnan.util.HttpUtil;

import java.util.HashMap;

/**
 * 获取收货地址列表
 */
public class GetAddressListTask extends PublicAsyncTask {

	public GetAddressListTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String httpGet = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			httpGet = HttpUtil.getHttp("/StoreServer/Store/GainBook", hashMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return httpGet;
	}

	@Override
	protected void onPostExecute(String result) {
		// Both 188 and 189 carry the raw answer text in obj.
		sendResult(result, 188, 189);
	}
}
