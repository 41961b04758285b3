/*
 * Searches all products by keyword for the page number given at construction. Page 1 results are
 * reported as code 164 and later pages as 166, with code 0 when the result is null.
 */
package com.chinamobile.yunnan.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.yunnan.util.HttpUtil;

import java.util.HashMap;

public class searchWithAllProductsAsyncTask extends
		PublicAsyncTask {

	int page;

	public searchWithAllProductsAsyncTask(Context c, Handler h, int i) {
		mContext = c;
		mHandler = h;
		page = i;
	}

	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put("keyword", params[0]);
			// pageIndex comes from the constructor, not from params, so params[0] supplies only
			// the keyword.
			hm.put("pageIndex", page);
			result = HttpUtil.getHttp("/ProductServer/Product/SearchWithAllProducts", hm);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				if (page == 1)
					sendMessage(
							164,
							result, 0, 0);
				else
					sendMessage(166, result, 0, 0);
			} catch (Exception e) {
				sendMessage(0, null, 0, 0);
			}
		}

	}

}
