/*
 * Rounds a float half up through a BigDecimal built from Float.toString, so 2.45f with one decimal
 * gives "2.5". NaN and infinity are returned as their text.
 */
package com.lz.beauty.compare.shop.support.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 数字格式
 */
public class NumberUtils {

    /**
     * 保留 decimals 位小数（四舍五入），如 (33.333f, 1) 得 "33.3"，(50f, 1) 得 "50.0"。
     */
    public static String limitFloatDecimal(float value, int decimals) {
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            return String.valueOf(value);
        }
        return new BigDecimal(Float.toString(value)).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
    }
}
