/*
 * Posts a like or comment on a wish in the background, then passes the reply with codes 151 and
 * 152 to sendResult.
 */
package com.chinamobile.yunnan.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.yunnan.util.HttpUtil;

import java.util.HashMap;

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
			// Positional params in order: wall id, content, type, target user id. Fewer than four
			// throws inside try, so the result is null.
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
		sendResult(result, 151, 152);
	}
}
