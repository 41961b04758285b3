/*
 * Saves profile changes from five execute arguments (passport, gender, nickname, email and
 * birthday, in that order) and reports the raw answer as message 96, or as message 0 on failure.
 */
package com.chinamobile.yunnan.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.yunnan.util.HttpUtil;

import java.util.HashMap;

/**
 * 修改个人信息
 */
public class ModifyProfileTask extends PublicAsyncTask {

	public ModifyProfileTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String httpGet = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			// All five must be supplied. A shorter array throws before getHttp is reached, so no
			// request is sent and the task reports message 0.
			hashMap.put("passPort", params[0]);
			hashMap.put("gender", params[1]);
			hashMap.put("nickname", params[2]);
			hashMap.put("email", params[3]);
			hashMap.put("birthday", params[4]);
			httpGet = HttpUtil.getHttp("/StoreServer/StoreMasterInfo/ModifyMyProfile", hashMap);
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
			sendMessage(96, result, 0, 0);
		}
	}
}
