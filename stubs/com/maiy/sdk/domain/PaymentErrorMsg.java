/* Stand-in: an error answer of the 9917 channel SDK (see MaiySDKManager). */
package com.maiy.sdk.domain;

public class PaymentErrorMsg {
    public int code;
    public String msg;

    public PaymentErrorMsg(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return code + ": " + msg;
    }
}
