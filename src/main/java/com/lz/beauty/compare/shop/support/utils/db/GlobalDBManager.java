/*
 * Reads and writes the global table of the shared cache. The reader parses the stored JSON into a
 * GlobalModel with Gson. Writes go through the inherited add as raw JSON.
 */
package com.lz.beauty.compare.shop.support.utils.db;

import android.content.Context;

import com.google.gson.Gson;
import com.lz.beauty.compare.shop.support.model.GlobalModel;

/**
 * 商家全局配置（global-configs）的缓存，按 shop_id 存
 */
public class GlobalDBManager extends BaseDBManager {

    public GlobalDBManager(Context context) {
        super(context, TABLE_GLOBAL);
    }

    /**
     * 该商家缓存的全局配置，没有缓存时返回 null
     */
    public GlobalModel getGlobalResponse(String shopId) {
        String json = get(shopId);
        if (json == null) {
            return null;
        }
        return new Gson().fromJson(json, GlobalModel.class);
    }
}
