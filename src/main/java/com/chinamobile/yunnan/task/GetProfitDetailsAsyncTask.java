/*
 * Queries profit details for a page and month, and remembers the page string so onPostExecute can
 * choose the reply code once the answer is back.
 */
package com.chinamobile.yunnan.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.yunnan.util.HttpUtil;

import java.util.HashMap;

/**
 * 分润明细查询, 参数为页码和月份; 第一页报 101, 其它页报 102
 */
public class GetProfitDetailsAsyncTask extends PublicAsyncTask {

	String page = null;

	public GetProfitDetailsAsyncTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String httpGet = null;
		try {
			// Set on the worker thread and read in onPostExecute, which AsyncTask runs after
			// doInBackground finishes. Only the exact string "1" counts as the first page, so "01"
			// reports 102.
			page = params[0];
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("pageindex", params[0]);
			hashMap.put("month", params[1]);
			httpGet = HttpUtil.getHttp("/StoreServer/Store/MyProfitDetails", hashMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return httpGet;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else if ("1".equals(page)) {
			sendMessage(101, result, 0, 0);
		} else {
			sendMessage(102, result, 0, 0);
		}
	}
}
