/*
 * Holds the profile page's entries under "addObj", each with a name, an app_page_id and an icon
 * name.
 */
package com.lz.beauty.compare.shop.support.model.profile;

import java.util.List;

/**
 * 我的--功能列表
 */
public class ProfileModel {

    private List<ProfileItem> addObj;

    public List<ProfileItem> getAddObj() {
        return addObj;
    }

    public class ProfileItem {
        public String name;
        public String app_page_id;
        /**
         * 图标的 drawable 名，如 "profile_orders"
         */
        public String image_name;

        /**
         * Returns the public image_name field as it is, so a null field gives null.
         */
        public String getImageName() {
            return image_name;
        }
    }
}
