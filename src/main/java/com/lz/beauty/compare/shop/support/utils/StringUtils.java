/*
 * Treats text as empty after trimming, so "  " and " null " both count as empty.
 */
package com.lz.beauty.compare.shop.support.utils;

/**
 * 字符串工具
 */
public class StringUtils {

    /**
     * 是否为空：null、空白串，以及文本 "null"（服务器 JSON 的 null 经 getString 或 x+"" 得到的就是它）都算空。
     */
    public static boolean isEmpty(String str) {
        if (str == null) {
            return true;
        }
        String s = str.trim();
        return s.length() == 0 || s.equals("null");
    }
}
