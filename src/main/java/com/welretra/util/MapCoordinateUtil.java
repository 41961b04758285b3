/*
 * Converts coordinates between the two systems named in the Javadoc using polar form: a small sine
 * term perturbs the radius, a cosine term perturbs the angle, then a fixed shift is added.
 */
package com.welretra.util;

public class MapCoordinateUtil {

	/**
	 * Scales the input values by 3000·π/180 inside the sine and cosine terms.
	 */
	private static double x_pi = Math.PI * 3000.0 / 180.0;

	/**
	 * 国测局谷歌、高德地图坐标转百度坐标
	 * 
	 * @param gg_lon
	 *            GG经度
	 * @param gg_lat
	 *            GG纬度
	 * @return 对象数组,[0]为百度经度，[1] 为百度纬度
	 */
	public static double[] bd_encrypt(double gg_lon, double gg_lat) {
		double[] location = new double[2];
		double x = gg_lon, y = gg_lat;
		double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * x_pi);
		double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * x_pi);
		double bd_lon = z * Math.cos(theta) + 0.0065;
		double bd_lat = z * Math.sin(theta) + 0.006;
		location[0] = bd_lon;
		location[1] = bd_lat;
		return location;
	}

	/**
	 * 百度坐标，国测局谷歌、高德地图坐标
	 * 
	 * @param bd_lon
	 *            百度经度
	 * @param bd_lat
	 *            百度纬度
	 * @return 对象数组，[0]为gg经度，[1]为gg纬度
	 */
	public static double[] bd_decrypt(double bd_lon, double bd_lat) {
		double[] location = new double[2];
		// Undoes the steps in reverse order, but evaluates the perturbations at the shifted point,
		// so a round trip comes out close, not exact.
		double x = bd_lon - 0.0065, y = bd_lat - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
		double gg_lon = z * Math.cos(theta);
		double gg_lat = z * Math.sin(theta);
		location[0] = gg_lon;
		location[1] = gg_lat;
		return location;
	}

}
