/*
 * Checked exception carrying only a message.
 */
package com.chinamobile.yunnan.util;

public class GSException extends Exception {

	public GSException(String message) {
		super(message);
	}
}
