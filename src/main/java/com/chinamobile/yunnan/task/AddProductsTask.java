package com.chinamobile.yunnan.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.yunnan.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 添加商品到我的店铺, 参数为商品id, 多个以逗号分隔
 */
public class AddProductsTask extends PublicAsyncTask {

	public AddProductsTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String httpGet = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("productIds", params[0]);
			httpGet = HttpUtil.getHttp("/ProductServer/Product/AddProducts", hashMap);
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
				sendMessage(124, result, 0, 0);
			} else {
				sendMessage(125, result, 0, 0);
			}
		} catch (Exception e) {
			sendMessage(0, null, 0, 0);
		}
	}
}
