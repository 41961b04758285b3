/*
 * Sends a payment result to the server from nine ordered execute arguments. It has no Handler and
 * no onPostExecute override, so nothing is posted back.
 */
package com.chinamobile.yunnan.task;

import com.chinamobile.yunnan.util.HttpUtil;

import java.util.HashMap;

/**
 * 支付结果回调通知, 不需要处理应答
 */
public class PayCallBackTask extends PublicAsyncTask {

	@Override
	protected String doInBackground(String... params) {
		String httpGet = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			// All nine arguments are required; with fewer, the request is never sent and the error
			// is only printed.
			hashMap.put("payOrdeNo", params[0]);
			hashMap.put("tn", params[1]);
			hashMap.put("trade_no", params[2]);
			hashMap.put("trade_status", params[3]);
			hashMap.put("payAmount", params[4]);
			hashMap.put("payment", params[5]);
			hashMap.put("paymentDate", params[6]);
			hashMap.put("payBackRemark", params[7]);
			hashMap.put("appBackremark", params[8]);
			httpGet = HttpUtil.getHttp("/PayServer/Pay/PayCallBack", hashMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return httpGet;
	}
}
