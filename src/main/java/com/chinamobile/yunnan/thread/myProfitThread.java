/*
 * Runs one profit query off the main thread: the start and end times go to
 * HttpUtil.getHttpObject1, and the raw response string is posted back through the handler. Start
 * it with start(); calling run() would block the caller on the request.
 */
package com.chinamobile.yunnan.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.chinamobile.yunnan.util.HttpUtil;

import java.util.HashMap;

/**
 * 取店主收益与收款银行信息 (/StoreServer/Store/MyProfit), 应答以消息 28 交给 handler, 无应答为 0
 */
public class myProfitThread extends Thread {

	private Handler handler;
	private String startTime;
	private String endTime;
	private Context context;

	public myProfitThread(Handler handler, String startTime, String endTime, Context context) {
		this.handler = handler;
		this.startTime = startTime;
		this.endTime = endTime;
		this.context = context;
	}

	@Override
	public void run() {
		String result = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("starttime", startTime);
			hashMap.put("endtime", endTime);
			// Exceptions are swallowed, so a failed request reaches the handler the same way as an
			// empty reply: result stays null.
			result = HttpUtil.getHttpObject1("/StoreServer/Store/MyProfit", hashMap, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Message message = handler.obtainMessage();
		// The receiver tells the outcomes apart only by what; obj is null whenever what is 0.
		message.what = result == null ? 0 : 28;
		message.obj = result;
		handler.sendMessage(message);
	}
}
