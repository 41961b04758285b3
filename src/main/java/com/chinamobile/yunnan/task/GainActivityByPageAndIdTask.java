/*
 * Fetches one page of an activity's products. The page index is fixed at construction, while id,
 * type and page size come from execute's params.
 */
package com.chinamobile.yunnan.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.yunnan.util.HttpUtil;

import java.util.HashMap;

/**
 * 分页获取活动商品列表, 参数为活动id, 活动类型, 每页条数
 */
public class GainActivityByPageAndIdTask extends PublicAsyncTask {

	/**
	 * An AsyncTask runs only once, so a new task is built for each page.
	 */
	int page;

	public GainActivityByPageAndIdTask(Context context, Handler handler, int page) {
		mContext = context;
		mHandler = handler;
		this.page = page;
	}

	@Override
	protected String doInBackground(String... params) {
		String httpGet = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("id", params[0]);
			hashMap.put("type", params[1]);
			hashMap.put("pagesize", params[2]);
			// pageindex comes from the field rather than params and is stored as an Integer in the
			// Object map.
			hashMap.put("pageindex", page);
			httpGet = HttpUtil.getHttp("/ProductServer/Artivities/GainActivityByPageAndId", hashMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return httpGet;
	}

	@Override
	protected void onPostExecute(String result) {
		// A null result is sent as message 0; otherwise 230 carries the page's response text.
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(230, result, 0, 0);
		}
	}
}
