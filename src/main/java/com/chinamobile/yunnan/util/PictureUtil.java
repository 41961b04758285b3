/*
 * Reads local images at reduced resolution and turns an image picker's Uri into a file path.
 * compressBitmap decodes twice: a bounds-only pass fills outWidth and outHeight,
 * calculateInSampleSize picks a power-of-two factor from them, and a second pass decodes the
 * pixels with that factor. getPath chooses a lookup by the Uri's kind, and each content lookup
 * ends in getDataColumn, which queries the single DATA column and returns the first row's value or
 * null.
 */
package com.chinamobile.yunnan.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class PictureUtil {

	/**
	 * 按屏幕大小 (480x800) 采样读取本地图片
	 */
	public static Bitmap getSmallBitmap(String filePath) {
		return compressBitmap(filePath, 480, 800);
	}

	/**
	 * 按 2 的幂采样读取本地图片, 结果不小于 reqWidth x reqHeight (原图更小时不缩放)
	 */
	public static Bitmap compressBitmap(String filePath, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds-only pass: decodeFile returns no pixels here, it only fills outWidth and
		// outHeight in options.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		// Must be switched back, otherwise the second decode would also return no bitmap.
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// Doubles only while both halved sides stay at or above the request. For example, a
		// 2000x3000 image with 480x800 gives 1000x1500 (passes, factor 2), then 500x750 (height
		// fails), so the result is 2.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	/**
	 * 选图返回的 Uri (4.4 起为文档 Uri) 转为文件路径
	 */
	public static String getPath(Context context, Uri uri) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			// Document ids have the form type:rest, and split[1] is the part after the first
			// colon.
			String[] split = docId.split(":");
			if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
				return Environment.getExternalStorageDirectory() + "/" + split[1];
			} else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
				// For downloads the whole document id is parsed as a numeric row id, so a
				// non-numeric id throws NumberFormatException.
				Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
				return getDataColumn(context, contentUri, null, null);
			} else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
				Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				// The id prefix picks the media table, and anything other than video or audio
				// falls back to images.
				if ("video".equals(split[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(split[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}
				return getDataColumn(context, contentUri, "_id=?", new String[] { split[1] });
			}
		} else if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		// Also reached for a document Uri whose authority matches none of the three branches.
		return null;
	}

	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			// The projection is only the DATA column; if moveToFirst finds no row the method falls
			// through to null.
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
