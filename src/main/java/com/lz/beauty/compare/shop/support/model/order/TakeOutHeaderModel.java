/*
 * Adds the shop and table name to the inherited filter data, so getCategoryNames and the other
 * name getters work here unchanged.
 */
package com.lz.beauty.compare.shop.support.model.order;

/**
 * 外卖列表头部：店铺、桌号，以及与点餐列表相同的筛选条件
 */
public class TakeOutHeaderModel extends OrderHeaderModel {

    private Shop shop;
    private String table_name;

    public Shop getShop() {
        return shop;
    }

    public String getTable_name() {
        return table_name;
    }

    public class Shop {
        public String name;
    }
}
