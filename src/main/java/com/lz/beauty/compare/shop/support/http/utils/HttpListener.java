package com.lz.beauty.compare.shop.support.http.utils;

/**
 * HttpUrlUtils 请求结果监听
 */
public interface HttpListener {

    /**
     * code：257 无网络，258 异常，259 IO 错误，260 成功（body 为返回文本），261 连接断开
     */
    void action(int code, String body);
}
