/*
 * Returns true when the string is 11 digits, starting with 1 and then a digit from 3 to 9.
 */
package com.chinamobile.yunnan.util;

import java.util.regex.Pattern;

public class VerifyUtils {

	/**
	 * 11 位手机号
	 */
	public static boolean checkPhone(String phone) {
		return Pattern.matches("^1[3-9]\\d{9}$", phone);
	}
}
