/*
 * Loads one page of orders of a given type, with both values fixed at construction rather than
 * passed to execute, and picks the reply code by mode when the answer comes back.
 */
package com.chinamobile.yunnan.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.yunnan.util.HttpUtil;

import java.util.HashMap;

/**
 * 订单列表. mode 0 为(重新)加载, 报 12; mode 1 为加载更多, 报 66, 失败报 67
 */
public class GetOrderListAsyncTask extends PublicAsyncTask {

	int page;
	int orderType;
	int mode;

	public GetOrderListAsyncTask(Context context, Handler handler, int page, int orderType, int mode) {
		mContext = context;
		mHandler = handler;
		this.page = page;
		this.orderType = orderType;
		this.mode = mode;
	}

	@Override
	protected String doInBackground(String... params) {
		String httpGet = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			// The int fields are boxed into the map as Integer, not as String.
			hashMap.put("pageindex", page);
			hashMap.put("ordertype", orderType);
			httpGet = HttpUtil.getHttp("/OrderServer/Order/GainOrderList", hashMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return httpGet;
	}

	@Override
	protected void onPostExecute(String result) {
		if (mode == 0) {
			sendMessage(result == null ? 0 : 12, result, 0, 0);
		} else {
			sendMessage(result == null ? 67 : 66, result, 0, 0);
		}
	}
}
