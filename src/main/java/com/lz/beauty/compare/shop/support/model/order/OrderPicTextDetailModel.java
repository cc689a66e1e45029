/*
 * Holds a product's detail as an ordered list of Description entries, each pairing an image URL
 * with text.
 */
package com.lz.beauty.compare.shop.support.model.order;

import java.util.List;

/**
 * 产品图文详情
 */
public class OrderPicTextDetailModel {

    private List<Description> descriptions;

    public List<Description> getDescriptions() {
        return descriptions;
    }

    /**
     * 一段图文：图片和文字，任一可为空
     */
    public class Description {
        public String image_url;
        public String content;
    }
}
