/*
 * Describes a page as a homepage_type string and a list of Region entries, each with a title, a
 * name and its own list of Component entries. The nesting is two levels of non-static inner
 * classes, so each Component is tied to a Region and each Region to a HomeModel, and none of these
 * classes implements Serializable.
 */
package com.lz.beauty.compare.shop.support.model.home;

import java.util.List;

/**
 * 首页信息
 */
public class HomeModel {
    private String homepage_type;
    private List<Region> regions;

    public String getHomepage_type() {
        return homepage_type;
    }

    public void setHomepage_type(String homepage_type) {
        this.homepage_type = homepage_type;
    }

    public List<Region> getRegions() {
        return regions;
    }

    public void setRegions(List<Region> regions) {
        this.regions = regions;
    }

    public class Region {
        public String title;
        public String name;
        public List<Component> components;

        public class Component {
            public String title;
            public String subtitle;
            public String image;
            public String type;
            public String app_page_id;
            public String price;
            /**
             * image_size_type is the only int in Component; every other field is a String.
             */
            public int image_size_type;
            public String icon;
            public String entity_id;
            public String filter_category_id;
        }
    }
}
