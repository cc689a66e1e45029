/*
 * Checks whether text is a mobile or a landline number using two precompiled patterns, reached
 * through one lazily created shared instance. A mobile match always wins: "13800000000" passes
 * either way, while "010-12345678" passes only with mobileOnly false.
 */
package com.lz.beauty.compare.shop.support.utils;

import java.util.regex.Pattern;

/**
 * 字符串校验
 */
public class StringHelper {

    /** 手机号：11 位，1 开头，第二位 3-9 */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /** 固定电话：可带区号（0 开头 3-4 位，可用 - 隔开），号码 7-8 位 */
    private static final Pattern TELEPHONE = Pattern.compile("^(0\\d{2,3}-?)?[1-9]\\d{6,7}$");

    private static StringHelper instance;

    private StringHelper() {
    }

    public static synchronized StringHelper getInstance() {
        if (instance == null) {
            instance = new StringHelper();
        }
        return instance;
    }

    /**
     * 是否为电话号码。
     *
     * @param number     待检查的文本（不去空格）
     * @param mobileOnly true 只认 11 位手机号（调用方随后按 11 位做 "138*****000" 的遮挡，或校验收货手机）；
     *                   false 时固定电话也算
     */
    public boolean isPhoneNumber(String number, boolean mobileOnly) {
        if (number == null) {
            return false;
        }
        if (MOBILE.matcher(number).matches()) {
            return true;
        }
        return !mobileOnly && TELEPHONE.matcher(number).matches();
    }
}
