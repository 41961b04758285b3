/*
 * Plain data holder for one location result: codes, coordinates, accuracy, speed, address parts,
 * timing and error details, with a toString that dumps them for logging.
 */
package com.welretra.bean;

/**
 * The lowercase resultCode is its own field, separate from the inherited ResultCode that isSuccess
 * tests.
 */
public class LocationResultBean extends VPBaseBean{
	public int resultCode; // 定位结果返回码
	public int locationType; // 定位类型
	public double precision; // 定位精度
	public double dimensionality; // 纬度。
	public String locationOffset; // 定位坐标偏移标识
	public String provider; // 定位来源
	public int speed;// 速度
	public double angle;
	/** 接收到GPS卫星数 */
	public int gpsNumber;
	/** 国家 */
	public String country;
	/** 省 */
	public String province;
	/** 市 */
	public String city;
	/** 城市编码 */
	public String cityCode;

	/** 区 */
	public String district;
	/** 区域编码 */
	public String adCode;
	/** 地址 */
	public String address;
	/** 兴趣点 */
	public String poiname;
	/** 定位时间 */
	public String locationTime;
	/** 发生异常的错误码 */
	public String errorCode;
	/** 错误信息 */
	public String errorInfo;
	/** 开始定位到成功定位花费的总耗时 */
	public String successTime;
	public String errorMsg;

	@Override
	public String toString() {
		// Prints every field this class declares, in declaration order; the inherited ResultCode
		// and Message are not included.
		return "LocationResultBean [resultCode=" + resultCode
				+ ", locationType=" + locationType + ", precision=" + precision
				+ ", dimensionality=" + dimensionality + ", locationOffset="
				+ locationOffset + ", provider=" + provider + ", speed="
				+ speed + ", angle=" + angle + ", gpsNumber=" + gpsNumber
				+ ", country=" + country + ", province=" + province
				+ ", city=" + city + ", cityCode=" + cityCode + ", district="
				+ district + ", adCode=" + adCode + ", address=" + address
				+ ", poiname=" + poiname + ", locationTime=" + locationTime
				+ ", errorCode=" + errorCode + ", errorInfo=" + errorInfo
				+ ", successTime=" + successTime + ", errorMsg=" + errorMsg
				+ "]";
	}
}
