/*
 * Carries one value, app_page_id, which is readable only through its getter; no setter or
 * constructor here assigns it.
 */
package com.lz.beauty.compare.shop.support.model;

import java.io.Serializable;

/**
 * 扫描二维码后服务器返回的跳转信息（作为 Intent 的 "data" 传递）
 */
public class ScanModel implements Serializable {

    private String app_page_id;

    public String getApp_page_id() {
        return app_page_id;
    }
}
