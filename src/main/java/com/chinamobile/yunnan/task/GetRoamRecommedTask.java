/*
 * Pages through recommended products: the first page is forwarded raw, later pages are rewrapped
 * so their Data array sits under a product key, and each path has its own reply codes.
 */
package com.chinamobile.yunnan.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.yunnan.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 漫游推荐商品, 参数为页码. 第一页报 103/104; 加载更多报 105 (商品列表放在 product 下) 或 106
 */
public class GetRoamRecommedTask extends PublicAsyncTask {

	String page = null;

	public GetRoamRecommedTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String httpGet = null;
		try {
			page = params[0];
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("pageindex", params[0]);
			httpGet = HttpUtil.getHttp("/ProductServer/Product/TodayRecommed", hashMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return httpGet;
	}

	@Override
	protected void onPostExecute(String result) {
		if ("1".equals(page)) {
			sendMessage(result == null ? 104 : 103, result, 0, 0);
			return;
		}
		try {
			// For a later page, {"Data":[...]} becomes {"product":[...]}. A null result, or an
			// answer without a Data array, throws and is reported as 106.
			JSONObject more = new JSONObject();
			more.put("product", new JSONObject(result).getJSONArray("Data"));
			sendMessage(105, more.toString(), 0, 0);
		} catch (Exception e) {
			sendMessage(106, null, 0, 0);
		}
	}
}
