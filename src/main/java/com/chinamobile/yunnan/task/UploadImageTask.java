/*
 * Uploads image bytes the caller has already prepared, sending the image type as the only form
 * field. The name passed to the superclass comes from the last segment of the path.
 */
package com.chinamobile.yunnan.task;

import android.content.Context;
import android.os.Handler;

import com.chinamobile.yunnan.util.HttpUtil;

import java.io.File;
import java.util.HashMap;

/**
 * 上传已压缩好的图片字节, 参数为图片类型; 应答与 UploadImageTask2 相同 (17/221/0)
 */
public class UploadImageTask extends UploadImageTask2 {
	/**
	 * Bytes sent as the upload body; set once in the constructor.
	 */
	byte[] filebyte;

	public UploadImageTask(Context context, Handler handler, String path, byte[] filebyte) {
		super(context, handler, path, new File(path).getName(), 0);
		this.filebyte = filebyte;
	}

	@Override
	protected String doInBackground(String... params) {
		String httpUpload = null;
		try {
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			// Execute with the image type as the first argument; without it the index error is
			// caught and null is returned.
			hashMap.put("imgtype", params[0]);
			// Any exception leaves httpUpload null, and null is then the task's result.
			httpUpload = HttpUtil.getHttpUpload("/common/VPFileUpload.ashx", hashMap, fileName, filebyte);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return httpUpload;
	}
}
