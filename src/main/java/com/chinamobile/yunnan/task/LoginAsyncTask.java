package com.chinamobile.yunnan.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.yunnan.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 自动登录
 */
public class LoginAsyncTask extends PublicAsyncTask {

	public LoginAsyncTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String httpGet = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("username", params[0]);
			hashMap.put("password", params[1]);
			httpGet = HttpUtil.getHttp("/StoreServer/Store/VerifyAccount", hashMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return httpGet;
	}

	@Override
	protected void onPostExecute(String result) {
		// ResultCode 1000 报成功, 其它应答报失败; 无应答或无法解析时报 0
		try {
			if ("1000".equals(new JSONObject(result).getString("ResultCode"))) {
				sendMessage(68, result, 0, 0);
			} else {
				sendMessage(69, result, 0, 0);
			}
		} catch (Exception e) {
			sendMessage(0, null, 0, 0);
		}
	}
}
