/*
 * Loads an image URL into an ImageView with Glide, falling back to a default logo when no error
 * drawable is given.
 */
package com.welretra.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chinamobile.yunnan.R;

/**
 * glide的封装辅助类
 */
public class GlideImg {

	public static void load(Context context, ImageView imageView, String imgurl, int errrid, int placeholder) {
		if (errrid == 0) {
			errrid = R.drawable.common_defult_logo2;
		}
		Glide.with(context).load(imgurl).placeholder(placeholder).error(errrid).into(imageView);
	}

	/**
	 * Passing 0 for both ids selects the default error logo, and the placeholder stays 0.
	 */
	public static void load(Context context, ImageView imageView, String imgurl) {
		load(context, imageView, imgurl, 0, 0);
		VPLog.d("glide","img:"+imgurl);
	}
}
