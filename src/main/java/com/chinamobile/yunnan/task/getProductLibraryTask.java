/*
 * Loads one page of a store's product library in the background from a positional params array. It
 * then sends the handler a Message whose code depends on whether the reply carries ResultCode
 * "1000" and whether the page is the first. doInBackground saves the page in a field and
 * onPostExecute reads it back, so both must run on the same instance in AsyncTask's order.
 */
package com.chinamobile.yunnan.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.chinamobile.yunnan.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 获取商家产品库的任务类
 * 
 */

public class getProductLibraryTask extends AsyncTask<String, Void, String> {

	Context context = null;
	Handler handler = null;
	String page = null;

	public getProductLibraryTask(Context c, Handler h) {
		context = c;
		handler = h;
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("storeid", params[0]);
			hashMap.put("pageindex", params[1]);
			page = params[1];

			// Missing group and catalogue ids default to "0" and missing keywords to an empty
			// string, so these keys are always sent.
			if (params[2] != null) {
				hashMap.put("jgid", params[2]);
			} else {
				hashMap.put("jgid", "0");
			}

			if (params[3] != null) {
				hashMap.put("catalogueid", params[3]);
			} else {
				hashMap.put("catalogueid", "0");
			}

			if (params[4] != null) {
				hashMap.put("keywords", params[4]);
			} else {
				hashMap.put("keywords", "");
			}

			if (params.length > 5) {
				if (params[5] != null) {
					hashMap.put("sort", params[5]);
				} else {
					hashMap.put("sort", "0");
				}
			}

			// sequence is added only when more than seven params are given, and gysid only when
			// params[7] is not null.
			if (params.length > 7) {
				if (params[6] != null) {
					hashMap.put("sequence", params[6]);
				}
			}

			if (null != params[7]) {
				hashMap.put("gysid", params[7]);
			}
			// params[8] is optional
			try {
				// An array without a ninth entry throws here; the exception is caught, so the
				// request goes out without is_hot.
				if (params[8] != null) {
					hashMap.put("is_hot", params[8]);
				}
			} catch (Exception e) {

			}
			return HttpUtil.getHttp("/ProductServer/Product/GetProductLibrary", hashMap);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		Message message = handler.obtainMessage();
		// Codes 74 and 75 are for a null or "1" page, and 76 and 77 for later pages. For example,
		// page "3" with ResultCode "1000" gives 76, while a null reply, another code or bad JSON
		// on page "1" gives 75.
		if (result == null) {
			if (page == null || page.equals("1")) {
				message.what = 75;
			} else {
				message.what = 77;
			}

		} else {
			try {
				JSONObject jb = new JSONObject(result);
				if (jb.getString("ResultCode").equals("1000")) {
					if (page == null || page.equals("1")) {
						message.what = 74;
					} else {
						message.what = 76;
					}
				} else if (page == null || page.equals("1")) {
					message.what = 75;
				} else {
					message.what = 77;
				}
			} catch (Exception e) {
				if (page == null || page.equals("1")) {
					message.what = 75;
				} else {
					message.what = 77;
				}
			}
		}
		message.obj = result;
		message.arg1 = 0;
		message.arg2 = 0;
		handler.sendMessageDelayed(message, 0);
	}

}
