/*
 * Collects server endpoint paths, a role code, a storage directory and flags. As interface fields
 * they are all implicitly public, static and final, so any class can read them without an
 * instance.
 */
package com.welretra.comm;

import android.os.Environment;

public interface VpConstants {
	final String IsValidAccount = "/SmsServer/SMS/IsValidAccount";// 检查是否是有效的手机号和邮箱
	final String RegisterAccount = "/StoreServer/Store/RegisterAccount";// 注册
	final String GraphicVerificationCode = "/StoreServer/Store/GraphicVerificationCode";// 获取验证码
	final String Bandbankaccount = "/StoreServer/Store/Bandbankaccount";// 绑定银行帐户
	/**
	 * 分享产品或者店铺
	 */
	final String ShareProductOrStore = "/StoreServer/Store/ShareProductOrStore";

	final String GainMyProfile = "/StoreServer/StoreMasterInfo/GainMyProfile";
	
	final String StoreSearch = "/StoreServer/Store/StoreSearch";//店铺查询
	final String GetNewsList = "/StoreServer/NewsInfo/GetNewsList";//资讯列表
	final String ClearShopCartByProductId = "/ProductServer/ShopCart/ClearShopCartByProductId";//清除购物车
	
	final String GetPrivilege = "/ProductServer/Integral/GetPrivilege";//获取权限信息
	final String GainIntegralNumber = "/ProductServer/Integral/GainIntegralNumber";
	final String GainTransactionCode = "/ProductServer/Integral/GainTransactionCode";
	final String ApplyReturnBack = "/OrderServer/OrderFlow/ApplyReturnBack";
	class AppRole {
		public static final String RR_SHARE = "5";
	}
	/**
	 * Computed once when the interface is first initialized, by appending the subdirectory to the
	 * external storage root's path text; a later change of storage root is not picked up.
	 */
	String HOME_DIR = Environment.getExternalStorageDirectory() + "/xsb/";

	String AES_KEY = "YOUR_AES_KEY_16B";
	String MSG_KEY = "YOUR_MSG_KEY";
	boolean DEVELOPER_MODE = false;
}
