/*
 * Read-mostly detail of one food order. Amounts, contact data and status are Strings, the allowed
 * actions are booleans, and the ordered products come as a list of LineItem. Only credit_total has
 * a setter, so it is the one value other code can replace after the object is filled. The action
 * flags default to false, so a flag that was never set reads false for that action.
 */
package com.lz.beauty.compare.shop.support.model.order;

import java.util.List;

/**
 * 订单详情（点餐和外卖）
 */
public class FoodOrderDetailModel {

    private String order_id;
    private String order_date;
    // 如 "未支付"
    private String status;
    /**
     * Money amounts are kept as text, so sums such as subtotal plus shipping_fee must be parsed
     * before any arithmetic.
     */
    private String total;
    private String subtotal;
    private String shipping_fee;
    private String credit_total;
    private String total_updated_diff;
    /**
     * line_items_count is text and is set separately from line_items, so nothing forces the two to
     * agree.
     */
    private String line_items_count;
    private String payment_method;
    private String contact;
    private String phone;
    private String address;
    private String comment;
    private String shop_phone;
    // 为 true 时显示改价 total_updated_diff
    private boolean total_updated;
    // 可进行的操作
    private boolean removable;
    private boolean trackable;
    private boolean payable;
    private boolean cancellable;
    private boolean approvable;
    private boolean refundable;
    /**
     * May be null, because nothing in this class creates the list.
     */
    private List<LineItem> line_items;

    public String getOrder_id() {
        return order_id;
    }

    public String getOrder_date() {
        return order_date;
    }

    public String getStatus() {
        return status;
    }

    public String getTotal() {
        return total;
    }

    public String getSubtotal() {
        return subtotal;
    }

    public String getShipping_fee() {
        return shipping_fee;
    }

    public String getCredit_total() {
        return credit_total;
    }

    public void setCredit_total(String credit_total) {
        this.credit_total = credit_total;
    }

    public String getTotal_updated_diff() {
        return total_updated_diff;
    }

    public String getLine_items_count() {
        return line_items_count;
    }

    public String getPayment_method() {
        return payment_method;
    }

    public String getContact() {
        return contact;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public String getComment() {
        return comment;
    }

    public String getShop_phone() {
        return shop_phone;
    }

    public boolean isTotal_updated() {
        return total_updated;
    }

    public boolean getRemovable() {
        return removable;
    }

    public boolean getTrackable() {
        return trackable;
    }

    public boolean getPayable() {
        return payable;
    }

    public boolean getCancellable() {
        return cancellable;
    }

    public boolean getApprovable() {
        return approvable;
    }

    public boolean getRefundable() {
        return refundable;
    }

    public List<LineItem> getLine_items() {
        return line_items;
    }

    /**
     * attend_shipping_start_amount / attend_credit 为 false 时该商品不计入起送金额 / 红包金额
     */
    public class LineItem {
        public String image_url;
        public String product_name;
        public int quantity;
        public String subtotal;
        public boolean attend_shipping_start_amount;
        public boolean attend_credit;
        public boolean is_free_item;
    }
}
