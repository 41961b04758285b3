/*
 * Reuses VerifyGroupsTask's request unchanged and replaces only the reply routing.
 */
package com.chinamobile.yunnan.task;

import android.content.Context;
import android.os.Handler;

/**
 * 校验集团验证码: 与 VerifyGroupsTask 同一接口 (pass_mode 为 "1"), 应答报 239
 */
public class CheckVerifyGroupsCodeTask extends VerifyGroupsTask {

	public CheckVerifyGroupsCodeTask(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	protected void onPostExecute(String result) {
		// A null result is sent as message 0; any response is sent as 239.
		if (result == null) {
			sendMessage(0, null, 0, 0);
		} else {
			sendMessage(239, result, 0, 0);
		}
	}
}
