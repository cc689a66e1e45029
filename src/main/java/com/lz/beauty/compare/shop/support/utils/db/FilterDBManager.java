/*
 * Reads and writes the filter table of the shared cache; getFilterResponse returns the stored JSON
 * text unchanged, and writes go through the inherited add.
 */
package com.lz.beauty.compare.shop.support.utils.db;

import android.content.Context;

/**
 * 外卖筛选条件（takeaways/products/header）的缓存，按 shop_id 存
 */
public class FilterDBManager extends BaseDBManager {

    public FilterDBManager(Context context) {
        super(context, TABLE_FILTER);
    }

    /**
     * 缓存的 JSON 文本，没有缓存时返回 null
     */
    public String getFilterResponse(String key) {
        return get(key);
    }
}
