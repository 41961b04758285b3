package com.chinamobile.yunnan.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.yunnan.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 下单活动验证, 参数为活动id, 手机号(可为null), 商品列表的JSON
 */
public class ActivityCheckTask extends PublicAsyncTask {

	public ActivityCheckTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String httpGet = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("activityId", params[0]);
			if (params[1] != null) {
				hashMap.put("mobile", params[1]);
			}
			hashMap.put("products", params[2]);
			httpGet = HttpUtil.getHttp("/ProductServer/Artivities/ActivityCheck", hashMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return httpGet;
	}

	@Override
	protected void onPostExecute(String result) {
		// ResultCode 1000 报成功, 其它应答报失败; 无应答或无法解析时报 0
		try {
			if ("1000".equals(new JSONObject(result).getString("ResultCode"))) {
				sendMessage(218, result, 0, 0);
			} else {
				sendMessage(219, result, 0, 0);
			}
		} catch (Exception e) {
			sendMessage(0, null, 0, 0);
		}
	}
}
