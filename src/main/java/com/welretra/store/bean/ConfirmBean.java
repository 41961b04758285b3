/*
 * Order-confirmation bean that fastjson fills by public field name. One class plays both roles:
 * the wrapper, whose data list holds the goods along with the cost and the integral and coupon
 * flags, and each goods row with its sku, price, quantity and spec titles. parser maps one
 * JSONObject by passing it through its string form.
 */
package com.welretra.store.bean;

import com.alibaba.fastjson.JSON;
import com.welretra.bean.VPBaseBean;

import java.util.List;

import org.json.JSONObject;

/**
 * 确认订单的商品. 立即购买时整体为 {data:[商品…], CostPrice, IsIntegra, IsCoupon};
 * 从购物车结算时每行购物车商品由 parser 解析
 */
public class ConfirmBean extends VPBaseBean {
    public List<ConfirmBean> data;
    public int IsIntegra;
    public int IsCoupon;
    public double CostPrice;

    public String id;
    public String goodsid;
    public String storeid;
    public int skuid;
    public String img_url;
    public String title;
    public double currentPrice;
    public int goodsnum;
    public int virtual_type;
    public String color_title;
    public String color_basetitle;
    public String package_title;
    public String package_basetitle;
    public String unit_title;
    public String unit_basetitle;

    public static ConfirmBean parser(JSONObject json) {
        return JSON.parseObject(json.toString(), ConfirmBean.class);
    }
}
