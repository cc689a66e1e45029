/*
 * Pairs a Shop with a list of Table entries, each a name and a table_id string, reached through
 * plain getters and setters; none of these classes implements Serializable.
 */
package com.lz.beauty.compare.shop.support.model.order;

import java.util.List;

/**
 * 选择桌子
 */
public class TableChooseModel {
    private Shop shop;
    private List<Table> tables;

    public Shop getShop() {
        return shop;
    }

    public void setShop(Shop shop) {
        this.shop = shop;
    }

    public List<Table> getTables() {
        return tables;
    }

    public void setTables(List<Table> tables) {
        this.tables = tables;
    }

    public class Shop {
        public String phone;
        public String address;
        public String name;
    }

    public class Table {
        public String name;
        public String table_id;
    }
}
