/*
 * Stores strings in a per-user SharedPreferences file named "xsb_info" plus userId. addKey
 * encrypts each value with AESUtil, and getValueForKey decrypts it with the same key string.
 */
package com.welretra.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 使用Android SharedPreferences 存储
 */
public class MsgSharePreferenceUtil {
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private String file = "xsb_info";

	/**
	 * A null userId still yields a file, since concatenation makes it "xsb_infonull".
	 */
	public MsgSharePreferenceUtil(Context context, String userId) throws Exception {

		if (context == null) {
			throw new Exception();
		}
		sp = context.getSharedPreferences(file + userId, Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	/**
	 * 得到 key的数据
	 * @param key
	 * @return
	 */
	public String getValueForKey(String key) {
		// Returns null for a null key, a missing or empty stored value, or a failed decryption.
		String result=null;
		if (key != null) {
			String src = sp.getString(key, null);
			if (!TextUtils.isEmpty(src)){
				try {
					result =AESUtil.Decrypt(src,"AES_KEY_PLACEHOLDER");
				}catch (Exception e){}
			}
		}
		return result;
}

	/**
	 * 移除key对应的值
	 * @param key
	 */
	public void removeKey(String key) {
		// Empty or null keys are ignored.
		if (!TextUtils.isEmpty(key)) {
			editor.remove(key).commit();
		}
	}

	/**
	 * 存入数据
	 * @param key
	 * @param value
	 */
	public void addKey(String key, String value) {
		try {
			// commit writes synchronously; if encryption throws, the existing value is left
			// unchanged.
			editor.putString(key, AESUtil.Encrypt(value,"AES_KEY_PLACEHOLDER")).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
