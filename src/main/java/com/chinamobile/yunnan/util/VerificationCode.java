/*
 * Generates a four-character image captcha on the device. createBitmap picks a new random code,
 * stores it, and draws it onto a 120x50 bitmap with random colors, skew and offsets plus noise
 * lines. getCode returns the code from the latest createBitmap, or null before the first one. All
 * callers share one instance, so they all see the same latest code.
 */
package com.chinamobile.yunnan.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 本地图片验证码: createBitmap 生成新的随机码并画出, getCode 取最近一次的码
 */
public class VerificationCode {

	private static final char[] CHARS = "23456789abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ".toCharArray();

	private static final int CODE_LENGTH = 4;
	private static final int WIDTH = 120;
	private static final int HEIGHT = 50;
	private static final int FONT_SIZE = 36;
	private static final int LINE_COUNT = 4;

	private static VerificationCode instance;

	private Random random = new Random();
	private String code;

	public static synchronized VerificationCode getInstance() {
		if (instance == null) {
			instance = new VerificationCode();
		}
		return instance;
	}

	public Bitmap createBitmap() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < CODE_LENGTH; i++) {
			sb.append(CHARS[random.nextInt(CHARS.length)]);
		}
		code = sb.toString();

		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(FONT_SIZE);
		paint.setFakeBoldText(true);
		// The width is split into CODE_LENGTH + 1 columns of 24 px. Character i is drawn at 12 +
		// 24i plus a random 0 to 11 px, so the x positions range from 12 to 95.
		int step = WIDTH / (CODE_LENGTH + 1);
		for (int i = 0; i < CODE_LENGTH; i++) {
			paint.setColor(randomColor());
			paint.setTextSkewX(random.nextBoolean() ? 0.25f : -0.25f);
			// The baseline y is 38 plus a random -3 to 2, so it falls between 35 and 40.
			canvas.drawText(String.valueOf(code.charAt(i)), step / 2 + step * i + random.nextInt(step / 2),
					HEIGHT - 12 + random.nextInt(6) - 3, paint);
		}
		paint.setStrokeWidth(2);
		for (int i = 0; i < LINE_COUNT; i++) {
			paint.setColor(randomColor());
			canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
		}
		return bitmap;
	}

	public String getCode() {
		return code;
	}

	private int randomColor() {
		// Each channel is below 150, which keeps every color darker than the white background.
		return Color.rgb(random.nextInt(150), random.nextInt(150), random.nextInt(150));
	}
}
