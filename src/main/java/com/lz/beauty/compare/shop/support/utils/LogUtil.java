/*
 * Wraps Log.i with a tag fixed per instance, and logs the text "null" for a null message.
 */
package com.lz.beauty.compare.shop.support.utils;

import android.util.Log;

/**
 * 带固定 tag 的日志
 */
public class LogUtil {

    private String tag;

    public LogUtil(String tag) {
        this.tag = tag;
    }

    public void i(String msg) {
        Log.i(tag, msg == null ? "null" : msg);
    }
}
