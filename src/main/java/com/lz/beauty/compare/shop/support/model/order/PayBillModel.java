/*
 * Holds one Order, with its totals, a CustomerAddress and a list of LineItem entries, next to a
 * list of PaymentMethod entries. Totals, fees and prices are strings, while quantity and
 * payment_method_id are ints. All nested classes are non-static, so each instance needs an
 * enclosing one, and nothing here implements Serializable.
 */
package com.lz.beauty.compare.shop.support.model.order;

import java.util.List;

/**
 * 订单支付信息
 */
public class PayBillModel {
    private Order order;
    private List<PaymentMethod> payment_methods;

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public List<PaymentMethod> getPayment_methods() {
        return payment_methods;
    }

    /**
     * The parameter name differs from the field, but the list is stored in payment_methods and is
     * what getPayment_methods returns.
     */
    public void setPayment_methods(List<PaymentMethod> payment_options) {
        this.payment_methods = payment_options;
    }

    public class Order {
        public String table_name;
        public String original_total;
        public String total;
        public String shipping_fee;
        public String order_id;
        public String credit_total;
        public String subtotal;
        public CustomerAddress customer_address;
        public String line_items_count;
        public String total_updated_diff;
        /**
         * total_updated is a boolean, while the amount beside it, total_updated_diff, stays a
         * String.
         */
        public boolean total_updated;
        public List<LineItem> line_items;

        public class CustomerAddress {
            public String community_name;
            public String contact_name;
            public String address;
            public boolean is_default;
            public String address_id;
            public String phone;
            public String shop_id;
            public String community_id;
        }

        public class LineItem {
            public int quantity;
            public String price;
            public String product_name;
        }
    }

    public class PaymentMethod {
        public String notify_url;
        public int payment_method_id;
        public String name;
    }
}
