/*
 * Requests a page of products filtered by category, brand and sort, passes an optional fifth
 * argument as sequence, and sends the raw answer as message 139 or as message 0 on failure.
 */
package com.chinamobile.yunnan.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.yunnan.util.HttpUtil;

import java.util.HashMap;

/**
 * 分类商品列表, 参数依次为分类, 品牌, 排序, 页码, 以及可选的排序方向
 */
public class GetProuctByListTask extends PublicAsyncTask {

	public GetProuctByListTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String httpGet = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("categoryId", params[0]);
			hashMap.put("brandid", params[1]);
			hashMap.put("sortid", params[2]);
			hashMap.put("pageIndex", params[3]);
			// With exactly four arguments, sequence is left out of the map; fewer than four throw
			// at params[3] and end as message 0.
			if (params.length > 4) {
				hashMap.put("sequence", params[4]);
			}
			httpGet = HttpUtil.getHttp("/ProductServer/Product/GetProductByList", hashMap);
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
			sendMessage(139, result, 0, 0);
		}
	}
}
