/*
 * Keeps a shared text log for push callbacks and reads values from the application's manifest
 * meta-data.
 */
package com.lz.beauty.compare.shop.support.utils.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 推送相关工具
 */
public class PushUtils {

    /**
     * 推送回调的日志文本（测试时显示用），各条之间以换行分隔。
     */
    public static String logStringCache = "";

    /**
     * 读取 AndroidManifest.xml 中 application 下的 meta-data（如 api_key），没有时返回 null。
     */
    public static String getMetaValue(Context context, String metaKey) {
        // A null context or key returns null without any package lookup.
        if (context == null || metaKey == null) {
            return null;
        }
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            // Values that are not strings, such as numbers, are turned into text with
            // String.valueOf. A missing key or missing meta-data bundle gives null.
            if (metaData != null && metaData.get(metaKey) != null) {
                return String.valueOf(metaData.get(metaKey));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
