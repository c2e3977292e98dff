/*
 * Reports a channel login: the user's details, or an error, message and code.
 */
package com.gartavia.callback;

import com.gartavia.utils.ChannelUserInfo;

public interface OnChannelLoginCallback {
    void onLoginSuccess(ChannelUserInfo userInfo);

    void onLoginFailed(String error, String msg, String code);
}
