package com.welretra.index.activity;

/**
 * 商品筛选的热门类型, id 为商品的 Is_Hot 值 (14 积分换购, 11 营业厅)
 */
public class GoodsHotType {
    private int id;
    private String name;

    public GoodsHotType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
