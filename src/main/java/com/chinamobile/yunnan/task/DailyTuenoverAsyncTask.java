/*
 * Fetches the daily turnover statistics in the background and reports them to the handler.
 */
package com.chinamobile.yunnan.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.yunnan.util.HttpUtil;

import java.util.HashMap;

/**
 * 近7天交易量
 */
public class DailyTuenoverAsyncTask extends PublicAsyncTask {

	public DailyTuenoverAsyncTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String httpGet = null;
		try {
			// The map is empty, so the request carries only what HttpUtil adds.
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			httpGet = HttpUtil.getHttp("/StatisticServer/Statistic/DailyTurnover", hashMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return httpGet;
	}

	@Override
	protected void onPostExecute(String result) {
		// A null result from a caught exception is sent as 1022 with no payload; otherwise 22
		// carries the response text.
		if (result == null) {
			sendMessage(1022, null, 0, 0);
		} else {
			sendMessage(22, result, 0, 0);
		}
	}
}
