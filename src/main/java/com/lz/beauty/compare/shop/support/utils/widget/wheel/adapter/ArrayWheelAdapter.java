/*
 * Gives a wheel its item count and the display text for each index, backed by an array that may be
 * null.
 */
package com.lz.beauty.compare.shop.support.utils.widget.wheel.adapter;

import android.content.Context;

/**
 * 滚轮的数据：一个数组，每项显示它的 toString()
 */
public class ArrayWheelAdapter<T> {

    protected Context context;
    private T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    public int getItemsCount() {
        return items == null ? 0 : items.length;
    }

    public CharSequence getItemText(int index) {
        // Out-of-range indexes and null elements give an empty string instead of throwing, so a
        // wheel can ask for rows past either end.
        if (index < 0 || index >= getItemsCount() || items[index] == null) {
            return "";
        }
        return items[index].toString();
    }
}
