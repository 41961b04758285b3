/*
 * Fetches the integral gain list in the background with no request parameters. Unlike the
 * sendMessage-based tasks, it builds the handler Message itself.
 */
package com.chinamobile.yunnan.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.chinamobile.yunnan.util.HttpUtil;

import java.util.HashMap;

public class getGetIntegralListAsyncTask extends AsyncTask<Void,Void,String>{
	
	Context context = null;
	Handler handler = null;
	public getGetIntegralListAsyncTask(Context c,Handler h){
		context = c;
		handler = h;
	}

	@Override
	protected String doInBackground(Void... arg0) {
		String httpGetResult = null;
		try{
			HashMap<String,Object> hashMap = new HashMap<String,Object>();
			httpGetResult = HttpUtil.getHttp("/ProductServer/Integral/GainIntegralList", hashMap);
		}catch(Exception e){
			
		}
		return httpGetResult;
	}
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// obtainMessage reuses a pooled Message already targeted at this handler; what is 61 for
		// null and 60 otherwise, and the zero delay queues it at once.
		Message message = handler.obtainMessage();
		if(result == null){
			message.what = 61;
		}else{
			message.what = 60;
		}
		message.obj=result;
		message.arg1 = 0;
		message.arg2 = 0;
		handler.sendMessageDelayed(message, 0);
	}

}
