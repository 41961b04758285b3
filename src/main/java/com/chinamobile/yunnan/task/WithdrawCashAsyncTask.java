package com.chinamobile.yunnan.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.yunnan.util.HttpUtil;

import java.util.HashMap;

/**
 * Requests a cash withdrawal with an empty parameter map and passes the context to
 * HttpUtil.getHttpObject; the execute arguments are ignored. It reports code 135 with the reply,
 * or 136 when the result is null.
 */
public class WithdrawCashAsyncTask extends PublicAsyncTask {

    public WithdrawCashAsyncTask(Context c,Handler h){
        mContext=c;
        mHandler=h;
    }
	@Override
	protected String doInBackground(String... param) {
		String result=null;
        try {
            HashMap<String,Object> hm=new HashMap<String,Object>();
            result=HttpUtil.getHttpObject("/StoreServer/Store/WithdrawCash", hm, mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
	}
	@Override
	protected void onPostExecute(String result) {
		if(result == null){
			sendMessage(136, null, 0, 0);
		}else{
			sendMessage(135, result, 0, 0);
		}
	}
}
