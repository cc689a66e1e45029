package com.lz.beauty.compare.shop.support.http.utils;

/**
 * 网络请求回调（HttpRequestClient / BaseHandler）
 */
public interface DataCallBack {

    /**
     * 请求发出之前，在调用线程上执行
     */
    void onHttpStart();

    /**
     * 请求成功：obj 为服务器返回的文本（数组已包成 {"addObj":[...]}），type 为请求时传入的类型
     */
    <T> void processData(T obj, boolean success, int type);

    /**
     * 每次请求结束（成功或失败）都会调用
     */
    void onFinish(int type);

    /**
     * 无网络、异常或没有数据时调用
     */
    void onFailed(int type);
}
