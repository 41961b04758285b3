/*
 * Static helpers that report whether the shared ImageLoader singleton is initialised and hand its
 * setup to UILApplication.
 */
package com.chinamobile.yunnan;

import android.content.Context;

import com.chinamobile.yunnan.task.UILApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片加载器的初始化入口, 实际配置见 UILApplication
 */
public class YuPinHuiApplication {

	public static boolean getInitState() {
		return ImageLoader.getInstance().isInited();
	}

	public static void initImageLoader(Context context) {
		UILApplication.initImageLoader(context);
	}
}
