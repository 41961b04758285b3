/*
 * Adds a product to the shopping cart in the background, then reports success or failure to the
 * handler with separate message codes.
 */
package com.chinamobile.yunnan.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.yunnan.util.HttpUtil;

import java.util.HashMap;

/**
 * 加入购物车
 */
public class AddToShopCartAsyncTask extends PublicAsyncTask {

	public AddToShopCartAsyncTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String httpGet = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			// Five positional params map in order to goodsid, skuid, storeid, type and goodsnum;
			// fewer than five throws inside try, so the result is null.
			hashMap.put("goodsid", params[0]);
			hashMap.put("skuid", params[1]);
			hashMap.put("storeid", params[2]);
			hashMap.put("type", params[3]);
			hashMap.put("goodsnum", params[4]);
			httpGet = HttpUtil.getHttp("/ProductServer/ShopCart/AddToShopCart", hashMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return httpGet;
	}

	@Override
	protected void onPostExecute(String result) {
		// Failure is 207 with no payload; success is 206 with the response text.
		if (result == null) {
			sendMessage(207, null, 0, 0);
		} else {
			sendMessage(206, result, 0, 0);
		}
	}
}
