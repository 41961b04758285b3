/*
 * Saves store settings: seven positional values go to EditStore in the background, and the reply
 * is reported to the handler.
 */
package com.chinamobile.yunnan.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.yunnan.util.HttpUtil;

import java.util.HashMap;

/**
 * 编辑店铺
 */
public class EditStoreTask extends PublicAsyncTask {

	public EditStoreTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String httpGet = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			// The params order is name, logo, WeChat id, theme id, phone-visibility flag, other
			// contacts, address. All seven must be present, or the exception is caught and the
			// result is null.
			hashMap.put("storeName", params[0]);
			hashMap.put("storeLogo", params[1]);
			hashMap.put("weixinNum", params[2]);
			hashMap.put("themeId", params[3]);
			hashMap.put("isShowPhoneNo", params[4]);
			hashMap.put("otherContacts", params[5]);
			hashMap.put("address", params[6]);
			httpGet = HttpUtil.getHttp("/StoreServer/Store/EditStore", hashMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return httpGet;
	}

	@Override
	protected void onPostExecute(String result) {
		// A null result is sent as message 0; otherwise 37 carries the response.
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(37, result, 0, 0);
		}
	}
}
