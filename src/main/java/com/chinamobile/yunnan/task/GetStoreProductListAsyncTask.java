/*
 * Loads one page of a store's products, optionally searched and sorted, and checks the answer's
 * ResultCode through sendResult, with codes chosen by whether the page string is "1".
 */
package com.chinamobile.yunnan.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.yunnan.util.HttpUtil;

import java.util.HashMap;

/**
 * 店铺商品列表, 参数为店铺id, 页码, 搜索关键字, 排序(可为null).
 * 第一页报 80 (失败 81), 其它页报 78 (失败 79)
 */
public class GetStoreProductListAsyncTask extends PublicAsyncTask {

	String page = null;

	/**
	 * Takes the Handler before the Context, the reverse of the sibling tasks.
	 */
	public GetStoreProductListAsyncTask(Handler handler, Context context) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String httpGet = null;
		try {
			page = params[1];
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("storeid", params[0]);
			hashMap.put("pageindex", params[1]);
			hashMap.put("keywords", params[2]);
			// All four arguments must be present, but the fourth may be null, which leaves sort
			// out of the request.
			if (params[3] != null) {
				hashMap.put("sort", params[3]);
			}
			httpGet = HttpUtil.getHttp("/ProductServer/Product/GetStoreProductList", hashMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return httpGet;
	}

	@Override
	protected void onPostExecute(String result) {
		boolean first = "1".equals(page);
		sendResult(result, first ? 80 : 78, first ? 81 : 79);
	}
}
