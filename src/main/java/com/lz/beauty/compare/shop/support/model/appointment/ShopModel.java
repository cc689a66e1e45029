/*
 * Wraps the shop list held under "addObj" and derives an array of the shops' names.
 */
package com.lz.beauty.compare.shop.support.model.appointment;

import java.util.List;

/**
 * 预约--分店列表
 */
public class ShopModel {

    private List<Shop> addObj;

    public List<Shop> getAddObj() {
        return addObj;
    }

    /**
     * 分店名称，顺序与 addObj 相同；没有数据时为 null
     */
    public String[] getShopsNameArr() {
        if (addObj == null) {
            return null;
        }
        // A new array is built on each call. An empty list gives a zero-length array, and a shop
        // with a null name leaves null at that index.
        String[] shopsNameArr = new String[addObj.size()];
        for (int i = 0; i < addObj.size(); i++) {
            shopsNameArr[i] = addObj.get(i).name;
        }
        return shopsNameArr;
    }

    public class Shop {
        public String shop_id;
        public String name;
    }
}
