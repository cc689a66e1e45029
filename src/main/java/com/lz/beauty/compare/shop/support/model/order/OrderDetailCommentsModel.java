/*
 * Wraps a list of OrderComment entries, each with text, a Float rating, a Customer and a list of
 * Image entries; getUrls flattens those images into their URL strings.
 */
package com.lz.beauty.compare.shop.support.model.order;

import java.util.ArrayList;
import java.util.List;

/**
 * 产品评论
 */
public class OrderDetailCommentsModel {

    private List<OrderComment> addObj;

    public List<OrderComment> getAddObj() {
        return addObj;
    }

    public void setAddObj(List<OrderComment> addObj) {
        this.addObj = addObj;
    }

    public class OrderComment {
        public String rating_time;
        public String content;
        public Customer customer;
        public Float rating;
        public List<Image> images;

        /**
         * Copies each image's image_url, in list order, into a new ArrayList; images must be
         * non-null, and an empty list gives an empty result. Example: two images with urls u1 and
         * u2 give [u1, u2].
         */
        public ArrayList<String> getUrls() {
            ArrayList<String> imgUrls = new ArrayList<>();
            for (Image image : images) {
                imgUrls.add(image.image_url);
            }
            return imgUrls;
        }

        public class Customer {
            public String age_range;
            public String gender;
            public String avatar;
            public String name;
        }

        public class Image {
            public String image_size_type;
            public String image_url;
        }
    }
}
