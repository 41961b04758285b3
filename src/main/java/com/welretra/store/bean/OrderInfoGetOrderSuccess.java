package com.welretra.store.bean;

/**
 * 获取支付信息(/PayServer/Pay/GainPayInfo)的应答, 与提交订单的应答结构相同
 */
public class OrderInfoGetOrderSuccess extends PayResultBean {
}
