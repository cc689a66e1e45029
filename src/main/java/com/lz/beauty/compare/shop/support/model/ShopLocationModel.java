/*
 * Wraps a list of ShopInfo entries whose public fields are all strings, distance and in_scope
 * included, so callers must parse them; ShopInfo is a non-static Serializable inner class, so
 * serializing one also serializes its ShopLocationModel.
 */
package com.lz.beauty.compare.shop.support.model;

import java.io.Serializable;
import java.util.List;

/**
 * 商店定位
 */
public class ShopLocationModel implements Serializable {

    private List<ShopInfo> addObj;

    public List<ShopInfo> getAddObj() {
        return addObj;
    }

    public void setAddObj(List<ShopInfo> addObj) {
        this.addObj = addObj;
    }

    public class ShopInfo implements Serializable {
        public String shop_id;
        public String distance;
        public String in_scope;
        public String name;
    }
}
