/*
 * Helpers for producing JPEG data for upload, either shrunk toward a 100 KB cap or at full
 * quality.
 */
package com.chinamobile.yunnan.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class BitmapUtils {

	/** 上传图片的大小上限 */
	private static final int MAX_SIZE = 100 * 1024;

	public static Bitmap decodeSampledBitmapFromFilePath(String filePath) {
		return PictureUtil.getSmallBitmap(filePath);
	}

	/**
	 * 逐步降低 JPEG 质量, 直到不超过 100KB
	 */
	public static Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Quality steps through 100, 90, ..., 10, so there are at most ten compress passes. If the
		// output is still over MAX_SIZE at quality 10, it is used anyway.
		while (baos.size() > MAX_SIZE && quality > 10) {
			baos.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		// The limit applies to the encoded bytes, not to the returned bitmap, which decodes back
		// to full pixel size.
		return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()));
	}

	public static byte[] bitmap2Bytes(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Always uses quality 100, so these bytes are not held to MAX_SIZE.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}
}
