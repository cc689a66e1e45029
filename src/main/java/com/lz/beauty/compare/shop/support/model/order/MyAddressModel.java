/*
 * Wraps a list of MyAddress entries; both classes implement Serializable, and because MyAddress is
 * a non-static inner class, serializing one address also serializes the enclosing MyAddressModel
 * and its whole list.
 */
package com.lz.beauty.compare.shop.support.model.order;

import java.io.Serializable;
import java.util.List;

/**
 * 获取地址列表
 */
public class MyAddressModel implements Serializable {
    private List<MyAddress> addObj;

    public List<MyAddress> getAddObj() {
        return addObj;
    }

    public void setAddObj(List<MyAddress> addObj) {
        this.addObj = addObj;
    }

    public class MyAddress implements Serializable {
        public String address;
        public boolean is_default;
        public String contact_name;
        public String phone;
        public boolean in_shop_scope;
        public String community_id;
        public String address_id;
    }

}
