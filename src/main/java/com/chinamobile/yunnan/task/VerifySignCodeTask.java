/*
 * Verifies an SMS sign code for a phone number and reports the reply as code 7, or code 0 when the
 * result is null.
 */
package com.chinamobile.yunnan.task;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.chinamobile.yunnan.util.HttpUtil;

import java.util.HashMap;

public class VerifySignCodeTask extends PublicAsyncTask {
	
	public VerifySignCodeTask(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

	@Override
	protected String doInBackground(String... params) {

		String httpGet = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("signcode", params[0]);
			hashMap.put("phonenumber",params[1]);
			
			// The virtual type and goods number are optional and are left out of the request when
			// null or empty. The array still needs four entries, because a shorter one throws and
			// leaves the result null.
			if(!TextUtils.isEmpty(params[2]))
				hashMap.put("pVirtualType", params[2]);
			
			if(!TextUtils.isEmpty(params[3]))
				hashMap.put("goodsNo", params[3]);

			httpGet = HttpUtil.getHttp("/SmsServer/SMS/VerifySignCode", hashMap);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		return httpGet;
	}

	@Override
	protected void onPostExecute(String result) {

		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(7, result, 0, 0);
		}

	}

}
