/*
 * Static helpers: dp/px conversion by screen density, MD5 hex digests, two-decimal money strings,
 * package version lookup, the isClerk preference, network state and toasts. Each method reads only
 * the Context or value passed in and keeps no state of its own.
 */
package com.chinamobile.yunnan.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.MessageDigest;

public class ZteUtil {

	public static int dip2px(Context context, int dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel; for example, 3 dp at density
		// 1.5 is 4.5, which becomes 5.
		return (int) (dip * scale + 0.5f);
	}

	public static int px2dip(Context context, int px) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (px / scale + 0.5f);
	}

	/**
	 * 32 位小写十六进制的 MD5 摘要
	 */
	public static String stringToMD5(String string) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder(hash.length * 2);
			for (byte b : hash) {
				// Bytes below 0x10 get a leading zero so each byte yields exactly two hex digits.
				if ((b & 0xFF) < 0x10) {
					hex.append("0");
				}
				// b & 0xFF turns the signed byte into 0 to 255, so -1 prints as ff instead of
				// ffffffff.
				hex.append(Integer.toHexString(b & 0xFF));
			}
			return hex.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 金额保留两位小数, 如 12.5 → "12.50"
	 */
	public static String getUnitMoney(double money) {
		// BigDecimal.valueOf uses the double's shortest decimal text, so 2.675 rounds half-up to
		// 2.68, whereas new BigDecimal(2.675) would give 2.67.
		return BigDecimal.valueOf(money).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	public static String getUnitMoney(String money) {
		// Parses the trimmed text exactly; non-numeric input throws NumberFormatException, which
		// SalesChartView.formatValue catches.
		return new BigDecimal(money.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	public static int GetVersionCode(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// A version code of 0 makes any server version look newer in
			// UpdateOperation.onChecked.
			return 0;
		}
	}

	public static String GetVersion(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 店员版: 登录时按 IdentityId 保存的 isClerk
	 */
	public static boolean isClerk(Context context) {
		// Reads false when the key was never stored.
		return SharedPreferencesHelper.getInstance(context).getBooleanValue("isClerk");
	}

	public static boolean isConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null, which counts as disconnected.
		return info != null && info.isConnected();
	}

	public static void showToast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}
}
