/*
 * Fetches an image by URL on AsyncTask's thread pool, either from a file cache or by download. It
 * decodes the image, sampled when a size is set, optionally reshapes it to a circle or rounded
 * rectangle, and sets it on a view on the main thread. loadData handles the cache file and
 * DrawableCache.download, decode handles sampling, and toRound does the shaping. rounded,
 * rectangle_tag, pixels and storelogo_tag are read while the task runs, while reflash is captured
 * at each call.
 */
package com.chinamobile.yunnan.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.chinamobile.yunnan.R;
import com.welretra.comm.Contents;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 下载网络图片 (文件缓存于 Contents.imagepath) 并显示.
 * 调用者先把 url 设为显示图片的 View 的 tag, 下载完成时 tag 已变的 View (列表复用) 不再设置.
 */
public class DownloadImageFile {

	/** true: 每次重新下载; false: 有缓存文件时直接使用 */
	public boolean reflash_tag = true;
	/** 圆角矩形, 半径为 pixels */
	public boolean rectangle_tag = false;
	/** 店铺头像: 下载失败时显示默认头像 */
	public boolean storelogo_tag = false;
	/**
	 * Corner radius in pixels; used only when rectangle_tag is set and rounded is not.
	 */
	public int pixels = 0;

	private boolean rounded = false;
	/**
	 * Sampling applies only when both width and height are above 0.
	 */
	private int width = 0;
	private int height = 0;

	public DownloadImageFile() {
	}

	/**
	 * 按 width x height 采样, 省内存
	 */
	public DownloadImageFile(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/** 圆形图片 */
	public void setRoundedTag(boolean rounded) {
		this.rounded = rounded;
	}

	/**
	 * 图片设为 bgView 的背景; bgView 为 null 时设为 target 的图片
	 */
	public void loadimage(View bgView, String url, ImageView target) {
		loadimage(bgView, url, target, reflash_tag);
	}

	public void loadimage(View bgView, String url, ImageView target, boolean reflash) {
		// background is true only when bgView is given; with target alone, the bitmap goes through
		// setImageBitmap.
		new LoadTask(bgView != null ? bgView : target, url, bgView != null, reflash)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * 图片设为 view 的图片 (按其 scaleType 适应大小); view 为 null 时设为 target 的图片
	 */
	public void loadimageFit(ImageView view, String url, ImageView target) {
		// Always sets the image, never the background, whichever view is chosen.
		new LoadTask(view != null ? view : target, url, false, reflash_tag)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private class LoadTask extends AsyncTask<Void, Void, Bitmap> {
		private View view;
		private String url;
		private boolean background;
		private boolean reflash;

		LoadTask(View view, String url, boolean background, boolean reflash) {
			this.view = view;
			this.url = url;
			this.background = background;
			this.reflash = reflash;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			try {
				byte[] data = loadData(url, reflash);
				if (data == null) {
					return null;
				}
				Bitmap bitmap = decode(data);
				// rounded takes precedence over rectangle_tag. A radius of half the shorter side
				// makes toRound yield a full circle.
				if (bitmap != null && rounded) {
					bitmap = toRound(bitmap, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2f, true);
				} else if (bitmap != null && rectangle_tag) {
					bitmap = toRound(bitmap, pixels, false);
				}
				return bitmap;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// A recycled view whose tag now holds another URL, or has no tag, is left alone, since
			// url.equals(null) is false.
			if (!url.equals(view.getTag())) {
				return;
			}
			if (bitmap == null) {
				// Without storelogo_tag, a failed load leaves whatever the view already shows.
				if (storelogo_tag) {
					if (background) {
						view.setBackgroundResource(R.drawable.common_defult_logo2);
					} else {
						((ImageView) view).setImageResource(R.drawable.common_defult_logo2);
					}
				}
				return;
			}
			if (background) {
				view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
			} else {
				((ImageView) view).setImageBitmap(bitmap);
			}
		}
	}

	private static byte[] loadData(String url, boolean reflash) throws Exception {
		// The cache file is named by ZteUtil.stringToMD5(url), so the same URL always maps to the
		// same file.
		File file = new File(Contents.imagepath, ZteUtil.stringToMD5(url));
		// With reflash true the cache is skipped; the image is downloaded and the file
		// overwritten.
		if (!reflash && file.exists()) {
			FileInputStream in = new FileInputStream(file);
			try {
				byte[] data = new byte[(int) file.length()];
				int offset = 0;
				int len;
				// read may return fewer bytes than asked, so it loops until the array is full or
				// the stream ends.
				while (offset < data.length && (len = in.read(data, offset, data.length - offset)) != -1) {
					offset += len;
				}
				return data;
			} finally {
				in.close();
			}
		}
		// On a failed download null is returned and any existing cache file is kept.
		byte[] data = DrawableCache.download(url);
		if (data != null) {
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			boolean written = false;
			try {
				out.write(data);
				written = true;
			} finally {
				out.close();
				// A partly written file is deleted so a later cached read does not get a truncated
				// image.
				if (!written) {
					file.delete();
				}
			}
		}
		return data;
	}

	private Bitmap decode(byte[] data) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (width > 0 && height > 0) {
			// This first pass reads only the dimensions, not the pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			int inSampleSize = 1;
			// Example: a 1000x800 image with width and height 200 gives inSampleSize 4. At 4 the
			// image is 250x200, which still fits; at 8 the width would be 125, below 200. It
			// decodes at 250x200.
			while (options.outWidth / (inSampleSize * 2) >= width && options.outHeight / (inSampleSize * 2) >= height) {
				inSampleSize *= 2;
			}
			options.inSampleSize = inSampleSize;
			options.inJustDecodeBounds = false;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/**
	 * circle 为 true 时裁成居中的圆形, 否则画成圆角矩形
	 */
	private static Bitmap toRound(Bitmap source, float radius, boolean circle) {
		int w = source.getWidth();
		int h = source.getHeight();
		int left = 0;
		int top = 0;
		if (circle) {
			// Example: 300x200 gives size 200, left 50 and top 0, so the middle 200x200 square is
			// kept.
			int size = Math.min(w, h);
			left = (w - size) / 2;
			top = (h - size) / 2;
			w = size;
			h = size;
		}
		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		if (left != 0 || top != 0) {
			Matrix matrix = new Matrix();
			// Shifting the shader by -left, -top maps the cropped square's corner onto the
			// output's origin.
			matrix.setTranslate(-left, -top);
			shader.setLocalMatrix(matrix);
		}
		paint.setShader(shader);
		canvas.drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);
		return output;
	}
}
