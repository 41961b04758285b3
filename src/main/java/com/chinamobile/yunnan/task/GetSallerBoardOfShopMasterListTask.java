/*
 * Loads the salesperson ranking for a store master, takes the master id, query type, sort type and
 * identity id as four execute arguments in that order, and reports 236 with the raw answer or 0.
 */
package com.chinamobile.yunnan.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.yunnan.util.HttpUtil;

import java.util.HashMap;

/**
 * 店员排行
 */
public class GetSallerBoardOfShopMasterListTask extends PublicAsyncTask {

	public GetSallerBoardOfShopMasterListTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String httpGet = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			// The identity id comes last here, unlike the sale statistics task, which sends it
			// first. All four arguments are required.
			hashMap.put("storemasterid", params[0]);
			hashMap.put("querytype", params[1]);
			hashMap.put("sorttype", params[2]);
			hashMap.put("identityid", params[3]);
			httpGet = HttpUtil.getHttp("/StatisticServer/Statistic/SallerBoardOfShopMasterList", hashMap);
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
			sendMessage(236, result, 0, 0);
		}
	}
}
