/*
 * Plain holder for a merchant's id and name. Both fields are public and null until set.
 */
package com.chinamobile.yunnan.util;

public class Merchant {
	public String merchantId = null;
	public String merchantName = null;
}
