/*
 * Each operand goes through Double.toString before it becomes a BigDecimal, so 0.1 is taken as
 * exactly 0.1 rather than as its binary value. The exact result is then turned back into a double.
 */
package com.lz.beauty.compare.shop.support.utils;

import java.math.BigDecimal;

/**
 * 金额计算：double 的加减乘按十进制精确计算（0.1 + 0.2 = 0.3），避免二进制浮点的误差。
 */
public class ArithUtil {

    /**
     * 加法
     */
    public static double add(double v1, double v2) {
        return decimal(v1).add(decimal(v2)).doubleValue();
    }

    /**
     * 减法
     */
    public static double sub(double v1, double v2) {
        return decimal(v1).subtract(decimal(v2)).doubleValue();
    }

    /**
     * 乘法
     */
    public static double mul(double v1, double v2) {
        return decimal(v1).multiply(decimal(v2)).doubleValue();
    }

    private static BigDecimal decimal(double v) {
        return new BigDecimal(Double.toString(v));
    }
}
