package com.lz.beauty.compare.shop.support.interfaces;

/**
 * 支付结果回调
 */
public interface PayCallBackInterface {

    /**
     * isSuccess 为支付是否成功，transactionId 为支付流水号（失败时可为空）
     */
    void payCallBack(boolean isSuccess, String transactionId);
}
