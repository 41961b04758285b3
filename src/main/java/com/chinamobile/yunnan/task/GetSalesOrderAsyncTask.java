/*
 * Requests the sales order count for the day given as the first execute argument; a response goes
 * out as message 36 and a failure as message 1036 rather than 0.
 */
package com.chinamobile.yunnan.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.yunnan.util.HttpUtil;

import java.util.HashMap;

/**
 * 获取销售订单数量
 */
public class GetSalesOrderAsyncTask extends PublicAsyncTask {

	public GetSalesOrderAsyncTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String httpGet = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			// The day string is sent unchanged, so its format is left to the caller.
			hashMap.put("day", params[0]);
			httpGet = HttpUtil.getHttp("/StatisticServer/Statistic/GetSalesOrder", hashMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return httpGet;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			sendMessage(1036, null, 0, 0);
		} else {
			sendMessage(36, result, 0, 0);
		}
	}
}
