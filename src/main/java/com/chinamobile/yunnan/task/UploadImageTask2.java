/*
 * Decodes an image file into a downsampled bitmap on a background thread, compresses it into a
 * byte array and uploads that array through HttpUtil.getHttpUpload with a thumbnail flag and the
 * image type. onPostExecute then runs on the main thread, reads the JSON status of the reply and
 * reports one of three codes through sendMessage. Path, file name and type are fixed at
 * construction, so the execute arguments are never read.
 */
package com.chinamobile.yunnan.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;

import com.chinamobile.yunnan.util.BitmapUtils;
import com.chinamobile.yunnan.util.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class UploadImageTask2 extends PublicAsyncTask {
	String path;
	String fileName;
	int type;
	public UploadImageTask2(Context context, Handler handler,String path,final String fileName, final int type) {
		mContext = context;
		mHandler = handler;
		this.path = path;
		this.fileName = fileName;
		this.type = type;
	}

	@Override
	protected String doInBackground(String... params) {
		String httpUpload = null;
		try {
			
			Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromFilePath(path);
			if(bitmap != null){
				System.out.println("==========UploadImageTask2");
				// The bitmap is recycled only after its bytes have been taken, so its memory is
				// freed before the network wait and the upload works from the array alone.
				byte[] myBitmap2Bytes = BitmapUtils.bitmap2Bytes(BitmapUtils.compressImage(bitmap));
				
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				hashMap.put("isThumbnail", "1");
				hashMap.put("imgtype", type);
				if(!bitmap.isRecycled()){
					bitmap.recycle();
				}    
				httpUpload = HttpUtil.getHttpUpload("/common/VPFileUpload.ashx", hashMap, fileName, myBitmap2Bytes);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return httpUpload;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		System.out.println("==========" + result);
		// An empty result covers both a bitmap that failed to decode, where nothing was uploaded,
		// and a failed request. Status "1" gives 17 and any other status gives 221. Unparseable
		// JSON or a missing status falls back to 0 with the raw text.
		if (TextUtils.isEmpty(result)) {
			sendMessage(0, null, 0, 0);
		} else {
			try {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.getString("status").equals("1")) {
					sendMessage(17, result, 0, 0);
				} else {
					sendMessage(221, result, 0, 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
				sendMessage(0, result, 0, 0);
			}
			
		}
	}

}
