/*
 * Deletes one wish by wall id in the background, then passes the reply with codes 149 and 150 to
 * sendResult.
 */
package com.chinamobile.yunnan.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.yunnan.util.HttpUtil;

import java.util.HashMap;

/**
 * 删除心愿
 */
public class DeleteWishTask extends PublicAsyncTask {

	public DeleteWishTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String httpGet = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			// A missing params[0] throws inside try, so the task yields null.
			hashMap.put("wallId", params[0]);
			httpGet = HttpUtil.getHttp("/StoreServer/WishingWall/DeleteWish", hashMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return httpGet;
	}

	@Override
	protected void onPostExecute(String result) {
		sendResult(result, 149, 150);
	}
}
