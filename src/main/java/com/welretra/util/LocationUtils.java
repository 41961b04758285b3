/*
 * Wraps one shared AMap client, set up once at class load for a single high-accuracy fix with
 * address data. startLocation registers a wrapper listener and starts a fix. Results pass through
 * getLocationStr, which builds a JSONObject and parses it into a LocationResultBean with fastjson.
 * getLastLocation converts the cached fix the same way. All timestamps go through formatUTC, which
 * shares one SimpleDateFormat.
 */
package com.welretra.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.welretra.GSApplication;
import com.welretra.bean.LocationResultBean;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONObject;

public class LocationUtils {

	/**
	 * onComplate receives null when the conversion throws.
	 */
	public static interface OnLocationListener {
		void onComplate(LocationResultBean locationResultJson);
	}

	/**
	 * Created lazily and re-patterned on each formatUTC call. The lock on getLocationStr covers
	 * its own uses, but not direct public calls.
	 */
	private static SimpleDateFormat sdf = null;

	private static class LocationListener implements AMapLocationListener {

		private OnLocationListener listener;

		public LocationListener(OnLocationListener listener) {
			this.listener = listener;
		}

		@Override
		public void onLocationChanged(AMapLocation amapLocation) {
			// A null location is dropped and the listener is not called.
			if (amapLocation != null) {
				LocationResultBean json = null;
				try {
					json = getLocationStr(amapLocation);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (listener != null) {
					listener.onComplate(json);
				}
			}
		}
	}

	/**
	 * Built from GSApplication.getInstance() at class load, so the application instance must exist
	 * before this class is first touched.
	 */
	private static AMapLocationClient locationClient = new AMapLocationClient(GSApplication.getInstance());
	static {
		AMapLocationClientOption mOption = new AMapLocationClientOption();
		mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);// 设置定位模式为高精度模式
		mOption.setGpsFirst(false);// 设置是否优先返回GPS定位结果，如果30秒内GPS没有返回定位结果则进行网络定位
		mOption.setHttpTimeOut(30000);// 设置网络请求超时时间
		mOption.setInterval(2000);// 设置定位间隔,单位毫秒,默认为2000ms
		mOption.setNeedAddress(true);// 设置是否返回地址信息（默认返回地址信息）
		mOption.setOnceLocation(true);// 设置是否只定位一次,默认为false
		mOption.setOnceLocationLatest(false);// 设置是否同步返回最后一次定位
		locationClient.setLocationOption(mOption);// 给定位客户端对象设置定位参数
	}

	/**
	 * 启动定位
	 */
	public static void startLocation(OnLocationListener listener) {
		// Each call wraps the given listener in a new LocationListener.
		locationClient.setLocationListener(new LocationListener(listener)); // 设置定位回调监听
		locationClient.startLocation();
	}

	/**
	 * 获取最后一次定位，失败时返回null
	 */
	public static LocationResultBean getLastLocation() {
		// When there is no cached fix, getLocationStr throws on null; the exception is caught and
		// null is returned.
		AMapLocation location = locationClient.getLastKnownLocation();
		LocationResultBean json = null;
		try {
			json = getLocationStr(location);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 获取定位结果返回json数据
	 */
	private synchronized static LocationResultBean getLocationStr(AMapLocation location) throws Exception {
		if (null == location) {
			throw new RuntimeException("AMapLocation not is null");
		}
		JSONObject obj = new JSONObject();
		// Error code 0 gives resultCode 1. Longitude is stored under "precision" and latitude
		// under "dimensionality", the keys the bean is parsed from.
		if(location.getErrorCode() ==0){
			obj.put("resultCode", 1);
			obj.put("locationType", location.getLocationType());
			obj.put("precision",location.getLongitude());
			obj.put("dimensionality",location.getLatitude());
			obj.put("locationOffset",location.getAccuracy());
			obj.put("provider",location.getProvider());
			// GPS fixes get speed, bearing and satellites, but no address fields or locationTime.
			if (location.getProvider().equalsIgnoreCase(android.location.LocationManager.GPS_PROVIDER)) {
				// 以下信息只有提供者是GPS时才会有
				obj.put("speed", location.getSpeed());
				obj.put("angle", location.getBearing());
				obj.put("gpsNumber", location.getSatellites());
				
			} else {
				obj.put("country", location.getCountry());
				obj.put("province", location.getProvince());
				obj.put("city", location.getCity());
				obj.put("cityCode", location.getCityCode());
				obj.put("district",location.getDistrict());
				obj.put("adCode", location.getAdCode());
				obj.put("address",location.getAddress());
				obj.put("poiname",location.getPoiName());
				// In SimpleDateFormat, uppercase "S" is milliseconds, so the last field holds the
				// milliseconds padded to three digits, e.g. "12:30:05:042".
				obj.put("locationTime", formatUTC(location.getTime(), "yyyy-MM-dd HH:mm:ss:SSS"));
			}
		}else{
			// Failure results keep resultCode 0 plus the error code, info and detail, with no
			// coordinates.
			obj.put("resultCode", 0);
			obj.put("errorCode", location.getErrorCode());
			obj.put("errorInfo",location.getErrorInfo());
			obj.put("errorMsg", location.getLocationDetail());
		}
		// Added on both paths, using the current time rather than the fix time.
		obj.put("successTime", formatUTC(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss:SSS"));
		// The string round trip maps the JSON keys onto bean fields by name.
		LocationResultBean bean = JSON.parseObject(obj.toString(), LocationResultBean.class);
		return bean;
	}

	/**
	 * 格式化时间戳为时间字符串
	 */
	public static String formatUTC(long l, String strPattern) {
		if (TextUtils.isEmpty(strPattern)) {
			strPattern = "yyyy-MM-dd HH:mm:ss";
		}
		if (sdf == null) {
			try {
				sdf = new SimpleDateFormat(strPattern, Locale.CHINA);
			} catch (Throwable e) {
			}
		} else {
			sdf.applyPattern(strPattern);
		}
		// A non-positive timestamp is replaced by now, e.g. 0 formats as the current time.
		if (l <= 0) {
			l = System.currentTimeMillis();
		}
		// If building the formatter threw, sdf stays null and the literal "NULL" is returned.
		return sdf == null ? "NULL" : sdf.format(l);
	}
}
