/*
 * Wraps a list of FoodOrder entries, each with a boolean removable flag and string fields for
 * total, id, status and date; none of these classes implements Serializable.
 */
package com.lz.beauty.compare.shop.support.model.order;

import java.util.List;

/**
 * 点餐订单
 */
public class FoodOrderModel {

    private List<FoodOrder> addObj;

    public List<FoodOrder> getAddObj() {
        return addObj;
    }

    public void setAddObj(List<FoodOrder> addObj) {
        this.addObj = addObj;
    }

    public class FoodOrder {
        public boolean removable;
        public String total;
        public String order_id;
        public String status;
        public String order_date;
    }
}
