package com.lz.beauty.compare.shop.support.interfaces;

import org.json.JSONObject;

/**
 * BaseJsonHttpResponse 请求回调
 */
public interface ResponseCallBack {

    /**
     * json 为服务器返回的 JSON（数组已包成 {"addObj":[...]}），请求失败或不是 JSON 时为 null
     */
    void resCallBack(int type, JSONObject json);
}
