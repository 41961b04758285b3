/*
 * Builds a WeChat PayReq from the server's order JSON and sends it through the IWXAPI given to the
 * constructor; the caller must already hold a registered api.
 */
package com.chinamobile.yunnan.pay.alipay;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付: 由服务器下单返回的参数 (ExtendData) 组成 PayReq 发给微信; 结果由微信回调页存入 weixinErrCode
 */
public class WxPay {

	private IWXAPI mApi;

	/**
	 * Only the api is stored; the context is not kept.
	 */
	public WxPay(Context context, IWXAPI api) {
		mApi = api;
	}

	/**
	 * Every key is read with getString, so a missing key throws JSONException before sendReq runs.
	 * A request goes out only when all seven fields are present.
	 */
	public void parseWxResult(JSONObject json) throws JSONException {
		PayReq req = new PayReq();
		req.appId = json.getString("appid");
		req.partnerId = json.getString("partnerid");
		req.prepayId = json.getString("prepayid");
		req.nonceStr = json.getString("noncestr");
		req.timeStamp = json.getString("timestamp");
		req.packageValue = json.getString("package");
		req.sign = json.getString("sign");
		mApi.sendReq(req);
	}
}
