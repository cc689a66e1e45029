/*
 * Reads and writes the order table of the shared cache, and getOrderResponse returns the stored
 * JSON text unchanged.
 */
package com.lz.beauty.compare.shop.support.utils.db;

import android.content.Context;

/**
 * 外卖商品列表的缓存，按 shop_id 存
 */
public class OrderDBManager extends BaseDBManager {

    public OrderDBManager(Context context) {
        super(context, TABLE_ORDER);
    }

    /**
     * 缓存的 JSON 文本，没有缓存时返回 null
     */
    public String getOrderResponse(String key) {
        return get(key);
    }
}
