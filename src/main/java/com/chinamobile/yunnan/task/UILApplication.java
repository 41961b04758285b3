/*
 * Sets up the shared Universal-Image-Loader singleton and supplies one display-options preset.
 * initImageLoader must run once before ImageLoader.getInstance() is used to display images, and
 * setOptions builds the options passed with each display call.
 */
package com.chinamobile.yunnan.task;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * Universal-Image-Loader 的全局配置与显示参数
 */
public class UILApplication {

	public static void initImageLoader(Context context) {
		// Uses the application context so the loader does not hold an activity. LIFO serves the
		// newest requests first, and the disk cache is capped at 50 MB.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		ImageLoader.getInstance().init(config);
	}

	public static DisplayImageOptions setOptions() {
		// Builds a new options object on each call. RGB_565 stores two bytes per pixel instead of
		// four and has no alpha.
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
}
