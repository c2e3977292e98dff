/*
 * Stand-in for the 9917 channel's sign-in and payment SDK, which no registry serves. It shows no
 * screens: sign-in answers with the account that the host set beforehand, and payment answers
 * unpaid unless a test sets it to paid.
 */
package com.maiy.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.maiy.sdk.domain.LoginErrorMsg;
import com.maiy.sdk.domain.LogincallBack;
import com.maiy.sdk.domain.OnLoginListener;
import com.maiy.sdk.domain.OnPaymentListener;
import com.maiy.sdk.domain.PaymentCallbackInfo;
import com.maiy.sdk.domain.PaymentErrorMsg;

public class MaiySDKManager {
    private static final String TAG = "MaiySDK";
    private static MaiySDKManager instance;
    private LogincallBack account;
    private boolean paid;
    public boolean floatShown;
    public boolean released;

    public static void init(Context context) {
        instance = new MaiySDKManager();
    }

    public static MaiySDKManager getInstance(Context context) {
        return instance;
    }

    /** What the player would type into the channel's sign-in screen. */
    public void setAccount(String username, String sign, long logintime) {
        account = new LogincallBack();
        account.username = username;
        account.sign = sign;
        account.logintime = logintime;
    }

    /** For tests only: the next payments succeed. */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void showLogin(Activity activity, boolean autoLogin, OnLoginListener listener) {
        if (account == null) {
            listener.loginError(new LoginErrorMsg(-1, "no account signed in"));
        } else {
            Log.d(TAG, "login " + account.username);
            listener.loginSuccess(account);
        }
    }

    public void showFloatView() {
        floatShown = true;
    }

    public void removeFloatView(int stateType) {
        floatShown = false;
    }

    public int getStateType() {
        return floatShown ? 1 : 0;
    }

    public void showPay(Activity activity, String roleId, String money, String serverId,
                        String productName, String productDesc, String orderId,
                        OnPaymentListener listener) {
        Log.d(TAG, "pay role=" + roleId + " server=" + serverId + " money=" + money
                + " product=" + productName + " order=" + orderId);
        if (paid) {
            listener.paymentSuccess(new PaymentCallbackInfo(orderId, money));
        } else {
            listener.paymentError(new PaymentErrorMsg(-2, "unpaid, order " + orderId));
        }
    }

    public void setRoleDate(Activity activity, String roleId, String roleName, String roleLevel,
                            String serverId, String serverName, String extra) {
        Log.d(TAG, "role " + roleId + " " + roleName + " level " + roleLevel
                + " server " + serverId + " " + serverName);
    }

    public void recycle() {
        floatShown = false;
        released = true;
    }
}
