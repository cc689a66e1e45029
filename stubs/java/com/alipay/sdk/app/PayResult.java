// Stand-in for the result of an Alipay payment (see PayClient): paid or not, and the Alipay
// trade number of a paid one. Written for the app's caller (utils.alipay.AliPay).
package com.alipay.sdk.app;

public class PayResult {

    private final boolean paid;
    private final String tradeNo;

    PayResult(boolean paid, String tradeNo) {
        this.paid = paid;
        this.tradeNo = tradeNo;
    }

    public boolean isPaid() {
        return paid;
    }

    /** The Alipay trade number of a paid order; empty when not paid. */
    public String getTradeNo() {
        return tradeNo;
    }
}
