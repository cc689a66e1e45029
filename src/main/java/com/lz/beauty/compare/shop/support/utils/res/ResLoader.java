/*
 * Looks up colors, strings, string arrays and resource ids through the context returned by
 * BeautyApplication.getBeautyContext, so callers without a Context can reach resources. Every
 * method needs that context to be non-null when called.
 */
package com.lz.beauty.compare.shop.support.utils.res;

import android.content.Context;

import com.lz.beauty.compare.shop.support.BeautyApplication;

/**
 * 读取应用自身的资源（不需要手边有 Context 的地方用）
 */
public class ResLoader {

    private static Context getContext() {
        return BeautyApplication.getBeautyContext();
    }

    public static int getColor(int colorRes) {
        // Uses the older Resources.getColor(int), which takes no theme and throws for an unknown
        // id.
        return getContext().getResources().getColor(colorRes);
    }

    public static String getString(int strRes) {
        return getContext().getResources().getString(strRes);
    }

    public static String[] getStringArray(int arrRes) {
        return getContext().getResources().getStringArray(arrRes);
    }

    /**
     * 按名字查资源 id（在应用自己的包里找），找不到时为 0。
     *
     * @param name    资源名，如 "_menu_cart"
     * @param defType 资源类型，如 "drawable"、"string"
     */
    public static int getIdentifier(String name, String defType) {
        Context context = getContext();
        // Searches only this app's package, so a name defined only in another package gives 0.
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }
}
