/*
 * Binds a bank card: six positional values go to Bandbankaccount in the background, and the reply
 * is reported to the handler.
 */
package com.chinamobile.yunnan.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.yunnan.util.HttpUtil;

import java.util.HashMap;

/**
 * 绑定银行卡
 */
public class BandbankaccountTask extends PublicAsyncTask {

	public BandbankaccountTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String httpGet = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			// The params order is real name, account number, bank name, province, city, area.
			// Fewer than six throws inside try, so the result is null.
			hashMap.put("realname", params[0]);
			hashMap.put("bankaccount", params[1]);
			hashMap.put("bankname", params[2]);
			hashMap.put("province", params[3]);
			hashMap.put("city", params[4]);
			hashMap.put("area", params[5]);
			httpGet = HttpUtil.getHttp("/StoreServer/Store/Bandbankaccount", hashMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return httpGet;
	}

	@Override
	protected void onPostExecute(String result) {
		// A null result is sent as message 0; otherwise 35 carries the response.
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(35, result, 0, 0);
		}
	}
}
