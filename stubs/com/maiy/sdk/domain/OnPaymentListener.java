/* Stand-in: the 9917 channel SDK's payment listener (see MaiySDKManager). */
package com.maiy.sdk.domain;

public interface OnPaymentListener {
    void paymentSuccess(PaymentCallbackInfo result);

    void paymentError(PaymentErrorMsg errorMsg);
}
