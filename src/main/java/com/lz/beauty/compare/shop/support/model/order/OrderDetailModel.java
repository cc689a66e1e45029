/*
 * Groups one Product with three rating lists: by age range and by score, each a group name with a
 * Float percentage, and by level, a group name with a count kept as a String. All four are reached
 * through plain getters and setters, and the inner classes are non-static holders of public fields
 * with no logic and no Serializable support.
 */
package com.lz.beauty.compare.shop.support.model.order;

import java.util.List;

/**
 * 产品详情
 */
public class OrderDetailModel {
    private Product product;
    private List<RatingByAgeRange> ratings_by_age_range;
    private List<RatingByScore> ratings_by_score;
    private List<RatingByLevel> ratings_by_level;

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public List<RatingByAgeRange> getRatings_by_age_range() {
        return ratings_by_age_range;
    }

    public void setRatings_by_age_range(List<RatingByAgeRange> ratings_by_age_range) {
        this.ratings_by_age_range = ratings_by_age_range;
    }

    public List<RatingByScore> getRatings_by_score() {
        return ratings_by_score;
    }

    public void setRatings_by_score(List<RatingByScore> ratings_by_score) {
        this.ratings_by_score = ratings_by_score;
    }

    public List<RatingByLevel> getRatings_by_level() {
        return ratings_by_level;
    }

    public void setRatings_by_level(List<RatingByLevel> ratings_by_level) {
        this.ratings_by_level = ratings_by_level;
    }

    public class RatingByAgeRange {
        public String group_name;
        /**
         * Float is boxed, so this can be null when no value was set, unlike a primitive float that
         * would read 0.
         */
        public Float rating_percentage;
    }

    public class RatingByLevel {
        public String group_name;
        /**
         * The count is a String, so callers must parse it before any arithmetic.
         */
        public String ratings_count;
    }

    public class RatingByScore {
        public String group_name;
        public Float rating_percentage;
    }

    /**
     * Product mixes types: product_id is an int and has_descriptions a boolean, while the prices,
     * sold_out and flash_sale_time_left are strings that callers must parse before comparing or
     * computing.
     */
    public class Product {
        public String sold_out;
        public String merchant_phone;
        public String flash_sale_time_left;
        public String app_price;
        public String tips;
        public String original_price;
        public String name;
        public String membership_price;
        public String merchant_qq;
        public boolean has_descriptions;
        public int product_id;
        public String image_url;
    }
}
