/*
 * Base class for reply beans: it holds a result code and a message, tests whether data is empty
 * and whether the call succeeded, and shows Message as a toast.
 */
package com.welretra.bean;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.welretra.GSApplication;
import com.welretra.util.ToastUtil;

import java.io.Serializable;
import java.util.Collection;

public class VPBaseBean implements Serializable {
	public int ResultCode;
	/**
	 * Default text, kept if nothing overwrites Message, so showErrorMsg always has something to
	 * show.
	 */
	public String Message = "网络异常！";

	public boolean isEmpty(Object data) {
		boolean isEmpty = true;
		if (data != null) {
			if (data instanceof Collection<?>) {
				Collection<?> s = (Collection<?>) data;
				isEmpty = s.size() == 0;
			} else if (data instanceof String) {
				String s = (String) data;
				isEmpty = TextUtils.isEmpty(s);
			} else {
				isEmpty = false;
			}
		}

		return isEmpty;
	}

	public boolean isSuccess() {
		// Only the code 1000 counts as success.
		return ResultCode == 1000;
	}

	public void showErrorMsg() {
		// Falls back to the application instance as the context.
		showErrorMsg(GSApplication.getInstance());
	}

	public void showErrorMsg(final Context cxt) {
		if (cxt != null) {
			try {
				// Message + "" turns a null Message into the text "null" instead of passing null.
				ToastUtil.showToast(cxt, Message + "", Toast.LENGTH_SHORT);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
