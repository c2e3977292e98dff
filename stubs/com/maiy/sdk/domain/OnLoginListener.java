/* Stand-in: the 9917 channel SDK's sign-in listener (see MaiySDKManager). */
package com.maiy.sdk.domain;

public interface OnLoginListener {
    void loginSuccess(LogincallBack logincallback);

    void loginError(LoginErrorMsg errorMsg);
}
