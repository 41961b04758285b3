/*
 * Adds nothing to WebViewActivity; it inherits all of its page loading and sharing.
 */
package com.welretra.comm.activity;

public class WebActivity extends WebViewActivity{
	
}
