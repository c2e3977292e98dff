/*
 * Declares no methods; it is the callback type that doChannelShiMing takes.
 */
package com.gartavia.callback;

public interface OnShiMingCallBack {
}
