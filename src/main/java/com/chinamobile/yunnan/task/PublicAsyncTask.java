/*
 * Base for the network tasks: subclasses fill mContext and mHandler, return the raw answer from
 * doInBackground, and call sendMessage or sendResult from onPostExecute to post a Message.
 */
package com.chinamobile.yunnan.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

/**
 * 网络任务基类: doInBackground 返回服务器的原始应答, 结果以 Handler 消息交给调用者
 */
public abstract class PublicAsyncTask extends AsyncTask<String, Void, String> {

	protected Context mContext;

	protected Handler mHandler;

	protected void sendMessage(int what, Object obj, int arg1, int arg2) {
		// Tasks built without a Handler post nothing.
		if (mHandler == null) {
			return;
		}
		Message message = mHandler.obtainMessage();
		message.what = what;
		message.obj = obj;
		message.arg1 = arg1;
		message.arg2 = arg2;
		mHandler.sendMessageDelayed(message, 0);
	}

	/**
	 * ResultCode 1000 报 success, 其它应答报 failure, 都带原始应答; 无应答或无法解析时报 0
	 */
	protected void sendResult(String result, int success, int failure) {
		try {
			// getString also accepts a numeric ResultCode, so {"ResultCode":1000} and
			// {"ResultCode":"1000"} both count as success.
			if ("1000".equals(new JSONObject(result).getString("ResultCode"))) {
				sendMessage(success, result, 0, 0);
			} else {
				sendMessage(failure, result, 0, 0);
			}
		} catch (Exception e) {
			sendMessage(0, null, 0, 0);
		}
	}
}
