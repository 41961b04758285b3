/*
 * Holds three serializable types for the privilege response, and the outer class has no fields of
 * its own. IntegralBean carries the point totals and Proportion, CouponsBean one coupon's code,
 * amount, validity window, limits and status, and AttachedBean an extra discount with a MustUse
 * flag.
 */
package com.welretra.store.bean;

import java.io.Serializable;

/**
 * 积分与优惠券(/ProductServer/Integral/GetPrivilege)的数据: 积分, 优惠券, 附加优惠
 */
public class SelectIntegralResultBean {

    public static class IntegralBean implements Serializable {
        public double Integral;
        public double ECoupon;
        /**
         * GoodsDetailTopIntegerTicket divides points by this value to get yuan.
         */
        public double Proportion;
        public int Amount;
    }

    public static class CouponsBean implements Serializable {
        public String couponCode;
        public int appid;
        public int jiGouId;
        public String couponTitle;
        public int couponType;
        public int amount;
        public String beginTime;
        public String endTime;
        public int limitGoodsType;
        public String limitGoods;
        public String Description;
        public String StatusName;
        public int status;
    }

    public static class AttachedBean implements Serializable {
        public double Amount;
        public String Typeid;
        public String Title;
        public int MustUse;
    }
}
