/*
 * Reads and writes the home table of the shared cache; getHomeResponse returns the stored JSON
 * text unchanged, and writes use the inherited add.
 */
package com.lz.beauty.compare.shop.support.utils.db;

import android.content.Context;

/**
 * 首页数据的缓存，按 shop_id（HomeFruitActivity）或首页样式 "2"/"3"（HomeTwo/ThreeFragment）存
 */
public class HomeDBManager extends BaseDBManager {

    public HomeDBManager(Context context) {
        super(context, TABLE_HOME);
    }

    /**
     * 缓存的 JSON 文本，没有缓存时返回 null
     */
    public String getHomeResponse(String key) {
        return get(key);
    }
}
