/* Stand-in: a paid answer of the 9917 channel SDK (see MaiySDKManager). */
package com.maiy.sdk.domain;

public class PaymentCallbackInfo {
    public String orderId;
    public String money;

    public PaymentCallbackInfo(String orderId, String money) {
        this.orderId = orderId;
        this.money = money;
    }

    @Override
    public String toString() {
        return "paid order " + orderId + " money " + money;
    }
}
