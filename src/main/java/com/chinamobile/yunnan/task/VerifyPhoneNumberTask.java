/*
 * Requests an SMS verification code for a phone number, with params[0] as the SMS type and
 * params[1] as the number. The server reply is reported as code 5, or as code 0 with a null object
 * when no reply came back.
 */
package com.chinamobile.yunnan.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.yunnan.util.HttpUtil;

import java.util.HashMap;

/**
 * 发送验证信息任务栈类
 */
public class VerifyPhoneNumberTask extends PublicAsyncTask {
	
	public VerifyPhoneNumberTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String httpGet = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("smstype", params[0]);
			hashMap.put("phonenumber", params[1]);
			httpGet = HttpUtil.getHttp("/SmsServer/SMS/SendSmsCode", hashMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return httpGet;
	}

	@Override
	protected void onPostExecute(String result) {
		if(result == null){
			sendMessage(0, null, 0, 0);
		}else{
			sendMessage(5, result, 0, 0);
		}
	}	
}
