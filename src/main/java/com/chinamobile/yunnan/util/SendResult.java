/*
 * Prints the boolean result reported through CollectionSendResult to standard output.
 */
package com.chinamobile.yunnan.util;

import com.zte.statistics.sdk.CollectionSendResult;

public class SendResult implements CollectionSendResult {

	@Override
	public void result(boolean arg0) {
		System.out.println("SendResult arg0=" + arg0);

	}
}
