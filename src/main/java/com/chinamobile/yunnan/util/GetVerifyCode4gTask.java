/*
 * Requests an SMS verification code off the main thread and reports back through
 * PublicAsyncTask.sendMessage: 800 with the response string, or 801 when no response came.
 */
package com.chinamobile.yunnan.util;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.yunnan.task.PublicAsyncTask;

import java.util.HashMap;

/**
 * 获取4G合约机验证码, 参数为手机号, 商品虚拟类型, 商品编号
 */
public class GetVerifyCode4gTask extends PublicAsyncTask {

	public GetVerifyCode4gTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String httpGet = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			// Execute with exactly these three values in this order; a missing one throws inside
			// the try and results in 801.
			hashMap.put("phonenumber", params[0]);
			hashMap.put("pVirtualType", params[1]);
			hashMap.put("goodsNo", params[2]);
			httpGet = HttpUtil.getHttp("/SmsServer/SMS/SendSmsCode", hashMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return httpGet;
	}

	@Override
	protected void onPostExecute(String result) {
		// Only a null result counts as failure; an error carried in the response body still
		// arrives as 800.
		if (result == null) {
			sendMessage(801, null, 0, 0);
		} else {
			sendMessage(800, result, 0, 0);
		}
	}
}
