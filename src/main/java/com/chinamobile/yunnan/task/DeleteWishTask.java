package com.chinamobile.yunnan.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.yunnan.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 删除心愿
 */
public class DeleteWishTask extends PublicAsyncTask {

	public DeleteWishTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String httpGet = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("wallId", params[0]);
			httpGet = HttpUtil.getHttp("/StoreServer/WishingWall/DeleteWish", hashMap);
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
				sendMessage(149, result, 0, 0);
			} else {
				sendMessage(150, result, 0, 0);
			}
		} catch (Exception e) {
			sendMessage(0, null, 0, 0);
		}
	}
}
