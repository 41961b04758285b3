/*
 * Subclass of the support FragmentTabHost that adds no behavior and exposes only the constructor
 * used when inflating from XML.
 */
package com.chinamobile.yunnan.widget;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

/**
 * 主界面底部的 Tab, 即 support 库的 FragmentTabHost
 */
public class FragmentTabHost2 extends FragmentTabHost {

	public FragmentTabHost2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
