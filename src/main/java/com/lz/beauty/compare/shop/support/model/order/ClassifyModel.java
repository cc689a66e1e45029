/*
 * Holds take-out categories under "addObj", each with a name, an image URL and the page target
 * described on Classify.
 */
package com.lz.beauty.compare.shop.support.model.order;

import java.util.List;

/**
 * 外卖分类
 */
public class ClassifyModel {

    private List<Classify> addObj;

    public List<Classify> getAddObj() {
        return addObj;
    }

    /**
     * 分类：点击后按 app_page_id 跳转，entity_id 为目标页的参数
     */
    public class Classify {
        public String name;
        public String image_url;
        public String app_page_id;
        public String entity_id;
    }
}
