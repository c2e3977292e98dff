/*
 * Reports a payment's result text, or its error, message and code.
 */
package com.gartavia.callback;

public interface OnPayCallBack {
    void onPaySuccess(String result);

    void onPayFailed(String error, String msg, String code);
}
