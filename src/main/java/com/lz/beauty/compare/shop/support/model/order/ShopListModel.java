/*
 * Holds the selectable shops under "addObj"; each ShopDetail carries an id, name, address, phone
 * and image URL as text.
 */
package com.lz.beauty.compare.shop.support.model.order;

import java.util.List;

/**
 * 选择店铺
 */
public class ShopListModel {

    private List<ShopDetail> addObj;

    public List<ShopDetail> getAddObj() {
        return addObj;
    }

    public class ShopDetail {
        public String shop_id;
        public String name;
        public String address;
        public String phone;
        public String image_url;
    }
}
