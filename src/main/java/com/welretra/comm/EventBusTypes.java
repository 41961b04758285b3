package com.welretra.comm;

/**
 * EventBus枚举类
 */
public enum EventBusTypes {

	INDEX_ADDGODDS_SUCCESS(1),							// 商家添加商品成功之后通知首页刷新
	STORE_ONE_KEY_SHARE_SHOWING(2),						// 通知我的界面正在显示分享弹出框
	REFRESH_STORE_GOODS(3);								// 刷新商家的商品
	
	/**
	 * EventBus的type条件
	 */
	private int type = 0;
	
	/**
	 * 枚举类的构造函数
	 * 
	 * @param type 枚举类型的值
	 */
	private EventBusTypes(int type) {
		this.type = type;
	}
	
	/**
	 * 获取枚举类的type类型
	 * 
	 * @return 枚举类型的值
	 */
	public int getType(){
		return type;
	}
}
