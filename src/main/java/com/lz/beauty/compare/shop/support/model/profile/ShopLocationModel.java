/*
 * Holds the shop locations under "addObj".
 */
package com.lz.beauty.compare.shop.support.model.profile;

import java.util.List;

/**
 * 门店地址
 */
public class ShopLocationModel {

    private List<ShopLocation> addObj;

    public List<ShopLocation> getAddObj() {
        return addObj;
    }

    /**
     * distance 以米为单位；longitude、latitude 为百度坐标
     */
    public class ShopLocation {
        public String image_url;
        public String name;
        public String phone;
        public String address;
        /**
         * distance, longitude and latitude are Strings, so they need parsing before any arithmetic
         * or map use.
         */
        public String distance;
        public String longitude;
        public String latitude;
    }
}
