/*
 * Fetches the daily sale statistics list, sending the identity, store master and store ids from
 * the first three execute arguments, and posts the raw answer as message 235 or as message 0 on
 * failure.
 */
package com.chinamobile.yunnan.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.yunnan.util.HttpUtil;

import java.util.HashMap;

/**
 * 销量统计
 */
public class GetSaleStatisticListTask extends PublicAsyncTask {

	public GetSaleStatisticListTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String httpGet = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			// Argument order matters: identityid, then storemasterid, then storeid. A missing
			// argument ends as message 0.
			hashMap.put("identityid", params[0]);
			hashMap.put("storemasterid", params[1]);
			hashMap.put("storeid", params[2]);
			httpGet = HttpUtil.getHttp("/StatisticServer/Statistic/ShopperDailySaleStatisticList", hashMap);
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
			sendMessage(235, result, 0, 0);
		}
	}
}
