/*
 * Holds app-wide static values: the storage root and its picture cache folder, both worked out
 * once when the class loads, and a WeChat pay result flag that several screens share.
 */
package com.lz.beauty.compare.shop.support;

import android.content.Context;

import java.io.File;

/**
 * 全局常量
 */
public class Contants {

    /**
     * 应用的存储根目录：外部存储上的应用目录，不可用时用内部 files 目录。设置页的"清除缓存"统计并清空它。
     * Read once, when the class is first used (after BeautyApplication has its context).
     */
    public static String BEAUTY_PATH = getBeautyPath();

    /**
     * 图片缓存目录（ImageLoader 的磁盘缓存），在 BEAUTY_PATH 之下。
     */
    public static String PIC_CACHE = BEAUTY_PATH + File.separator + "pic_cache";

    /**
     * 微信支付是否成功：WXPayEntryActivity 写入，确认订单页和买单页读取后复位。
     */
    public static boolean wechatPaySuccess = false;

    /**
     * Tries external app files first, then internal files; either way the path ends in a child
     * folder named "beauty", e.g. <externalFiles>/beauty.
     */
    private static String getBeautyPath() {
        Context context = BeautyApplication.getBeautyContext();
        File dir = null;
        if (context != null) {
            dir = context.getExternalFilesDir(null);
            if (dir == null) {
                dir = context.getFilesDir();
            }
        }
        // Reached when there is no context yet or neither app directory was found, so the path is
        // never null.
        if (dir == null) {
            dir = new File(System.getProperty("java.io.tmpdir"), "beauty");
        }
        return new File(dir, "beauty").getAbsolutePath();
    }
}
