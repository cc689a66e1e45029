// Stand-in for the QQ SDK's IUiListener: the callback of a QQ sign-in, user-info or share call.
// Written from the app's implementers (LoginActivity, RedEnvelopeActivity, OrderDetailActivity,
// SaleDetailActivity, SaleCommentsActivity).
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
