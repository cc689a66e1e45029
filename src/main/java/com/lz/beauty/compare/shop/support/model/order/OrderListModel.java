/*
 * Wraps a list of Order entries holding product and SKU values, mostly as strings, plus a specs
 * list typed with SpecificationModel.Specs; Order is a Serializable non-static inner class, so
 * serializing one also serializes the enclosing OrderListModel.
 */
package com.lz.beauty.compare.shop.support.model.order;

import java.io.Serializable;
import java.util.List;

/**
 * 购物车商品
 */
public class OrderListModel implements Serializable {

    private List<Order> addObj;

    public List<Order> getAddObj() {
        return addObj;
    }

    public void setAddObj(List<Order> addObj) {
        this.addObj = addObj;
    }

    public class Order implements Serializable {
        public boolean attend_shipping_start_amount;
        public String original_price;
        public String app_price;
        public boolean attend_credit;
        public String product_id;
        public String recommended;
        public String price;
        public String order_count;
        public String image_url;
        public String rating;
        public String default_product_sku_id;
        public String sold_out;
        public String product_sku_id;
        public String name;
        public String product_sku_name;
        /**
         * chooseNum and isCheck are the only fields with initializers: a newly constructed Order
         * starts at 1 and checked, while every other field starts as null, false or 0.
         */
        public int chooseNum = 1;
        public boolean isCheck = true;
        public boolean is_flash_sale;
        public List<SpecificationModel.Specs> specs;
    }

}
