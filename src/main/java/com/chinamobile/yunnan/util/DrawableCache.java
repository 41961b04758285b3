/*
 * Provides bitmaps by URL through one shared instance. Bytes are looked up in ImageCache,
 * downloaded and stored there on a miss, then decoded. download is also called directly by
 * DownloadImageFile.
 */
package com.chinamobile.yunnan.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络图片缓存: 图片字节存于 ImageCache, 未命中时下载
 */
public class DrawableCache extends Cache {

	private static DrawableCache instance;

	/**
	 * synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized DrawableCache getInstance() {
		if (instance == null) {
			instance = new DrawableCache();
		}
		return instance;
	}

	@Override
	Bitmap getBitmap(String addr) {
		// Raw bytes are cached rather than bitmaps, so each call decodes a new Bitmap.
		byte[] data = ImageCache.getCache().get(addr);
		if (data == null) {
			data = download(addr);
			// Failed downloads are not cached, so the next call tries again.
			if (data == null) {
				return null;
			}
			ImageCache.getCache().put(addr, data);
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	static byte[] download(String addr) {
		HttpURLConnection connect = null;
		try {
			connect = (HttpURLConnection) new URL(addr).openConnection();
			// Allows 15 s each for connecting and for reading; a timeout throws and leads to null.
			connect.setConnectTimeout(15000);
			connect.setReadTimeout(15000);
			// Any status other than 200 returns null without reading the body.
			if (connect.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = connect.getInputStream();
			ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				bytestream.write(buffer, 0, len);
			}
			is.close();
			return bytestream.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connect != null) {
				// Runs on every path, including the early return and exceptions.
				connect.disconnect();
			}
		}
	}
}
