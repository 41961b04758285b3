/*
 * A generic server reply: a result code, a message, a typed Data payload and paging counts. parse
 * and simpleParse build it from JSON with fastjson, and the overrides keep the base class's empty
 * and success rules.
 */
package com.welretra.bean;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.welretra.GSApplication;

import java.util.Collection;

/**
 * Redeclares ResultCode and Message, hiding VPBaseBean's fields; the overrides here read these
 * copies.
 */
public class NetResultBean<T> extends VPBaseBean{
	public int ResultCode;
	public String Message = "网络异常!";
	public T Data;
	public int PageIndex;
	public int PageSize;
	public int TotalPage;
	public int TotalCount;

	@Override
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

	@Override
	public boolean isSuccess() {
		return ResultCode == 1000;
	}

	@Override
	public void showErrorMsg() {
		showErrorMsg(GSApplication.getInstance());
	}

	@Override
	public void showErrorMsg(final Context cxt) {
		if (cxt != null) {
			try {
				new Exception().printStackTrace();
				Toast.makeText(cxt, Message + "", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public NetResultBean<T> parse(String json) throws Exception{
		// Does not use this instance's state and returns a new object; malformed JSON throws to
		// the caller.
		NetResultBean<T> netbean = JSON.parseObject(json, new TypeReference<NetResultBean<T>>(){});
		return netbean;
	}

	public static NetResultBean<Object> simpleParse(String json) throws Exception{
		// Static form that leaves Data untyped as Object.
		NetResultBean<Object> netbean = JSON.parseObject(json, new TypeReference<NetResultBean<Object>>(){});
		return netbean;
	}
}
