/*
 * Adds products to the user's store: the id list goes to AddProducts in the background, and the
 * reply goes with codes 124 and 125 to sendResult.
 */
package com.chinamobile.yunnan.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.yunnan.util.HttpUtil;

import java.util.HashMap;

/**
 * 添加商品到我的店铺, 参数为商品id, 多个以逗号分隔
 */
public class AddProductsTask extends PublicAsyncTask {

	public AddProductsTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String httpGet = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			// The comma-separated ids are sent as one string; this class never splits or checks
			// them.
			hashMap.put("productIds", params[0]);
			httpGet = HttpUtil.getHttp("/ProductServer/Product/AddProducts", hashMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return httpGet;
	}

	@Override
	protected void onPostExecute(String result) {
		sendResult(result, 124, 125);
	}
}
