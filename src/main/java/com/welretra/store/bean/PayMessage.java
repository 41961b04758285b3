/*
 * Payload for submitting an order, holding the receiver, delivery, payment, message and invoice
 * fields. goodArray maps a key to one product line, and each GoodMessage carries the product and
 * store ids, the quantity, the sku and the unit price.
 */
package com.welretra.store.bean;

import java.util.HashMap;

/**
 * 提交订单时的收货, 支付与商品信息
 */
public class PayMessage {
    public HashMap<String, GoodMessage> goodArray = new HashMap<String, GoodMessage>();
    public int payment;
    public String receiveUserName;
    public String receiveUserTel;
    public String province;
    public String city;
    public String deliveryArea;
    public String deliveryAddress;
    public String deliveryZip;
    public String payContactName;
    public String payContactTel;
    public String leaveMessage;
    public String invoice;

    public static class GoodMessage {
        public String productId;
        public String storeId;
        public int quantum;
        public int skuId;
        public double unitPrice;
    }
}
