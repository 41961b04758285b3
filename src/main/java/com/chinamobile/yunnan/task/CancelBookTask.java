/*
 * Deletes one address by consignee id in the background, then passes the reply with codes 190 and
 * 191 to sendResult.
 */
package com.chinamobile.yunnan.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.yunnan.util.HttpUtil;

import java.util.HashMap;

/**
 * 删除收货地址
 */
public class CancelBookTask extends PublicAsyncTask {

	public CancelBookTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String httpGet = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			// Only params[0] is read; a missing one throws inside try, so the result is null.
			hashMap.put("consignee_id", params[0]);
			httpGet = HttpUtil.getHttp("/StoreServer/Store/CancelBook", hashMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return httpGet;
	}

	@Override
	protected void onPostExecute(String result) {
		sendResult(result, 190, 191);
	}
}
