package com.chinamobile.yunnan.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.yunnan.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 心愿点赞(type 1)或评论(type 0)
 */
public class CommentWishTask extends PublicAsyncTask {

	public CommentWishTask(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		String httpGet = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("wallId", params[0]);
			hashMap.put("content", params[1]);
			hashMap.put("type", params[2]);
			hashMap.put("toUserId", params[3]);
			httpGet = HttpUtil.getHttp("/StoreServer/WishingWall/CommentWish", hashMap);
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
				sendMessage(151, result, 0, 0);
			} else {
				sendMessage(152, result, 0, 0);
			}
		} catch (Exception e) {
			sendMessage(0, null, 0, 0);
		}
	}
}
