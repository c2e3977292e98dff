/*
 * Adapts a channel login and payment SDK to the IContainer interface the game calls, turning the
 * SDK's login and payment callbacks into the game's callback types. doChannelInit must run first:
 * it stores the activity and obtains the SDK manager used by login, pay, role reporting and the
 * lifecycle hooks. doChannelSubmitGameData caches role and server fields, which doChannelPay later
 * passes to the SDK. The SDK's floating view is shown after login and on resume and removed on
 * stop, while several other hooks only log or do nothing.
 */
package com.gartavia.container;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.maiy.sdk.MaiySDKManager;
import com.maiy.sdk.domain.LoginErrorMsg;
import com.maiy.sdk.domain.LogincallBack;
import com.maiy.sdk.domain.OnLoginListener;
import com.maiy.sdk.domain.OnPaymentListener;
import com.maiy.sdk.domain.PaymentCallbackInfo;
import com.maiy.sdk.domain.PaymentErrorMsg;
import com.gartavia.callback.OnAppExitCallBack;
import com.gartavia.callback.OnChannelLoginCallback;
import com.gartavia.callback.OnInitCallBack;
import com.gartavia.callback.OnLogoutCallBack;
import com.gartavia.callback.OnPayCallBack;
import com.gartavia.callback.OnShiMingCallBack;
import com.gartavia.utils.ChannelUserInfo;
import com.gartavia.utils.JuHeConstants;
import com.gartavia.utils.JuHeGameData;
import com.gartavia.utils.JuHePayInfo;

public class JuHeSdkContainer_9917 implements IContainer {

    private Activity activity;
    private OnChannelLoginCallback lcb;
    private OnPayCallBack pcb;
    /**
     * Null until doChannelInit; login, pay and role reporting call it without a check, while the
     * lifecycle hooks test for null first.
     */
    public MaiySDKManager sdkmanager;
    /**
     * Filled by doChannelSubmitGameData; doChannelPay reads role_id and server_id, so both are
     * null if no game data was submitted before paying.
     */
    private String role_id;
    private String role_name;
    private String role_level;
    private String server_id;
    private String server_name;
    private String juhe_orderId;
    private String userid_9917;
    private String username_9917;
    private String accesstokenString;
    private String juhe_price;

    @Override
    public String getChannelSdkVersion() {
        return "V2.0.4";
    }

    @Override
    public void doChannelInit(Activity activity, OnInitCallBack icb) {
        this.activity = activity;
        Log.d("kxd", "do 9917 init");
        MaiySDKManager.init(activity);

        sdkmanager = MaiySDKManager.getInstance(this.activity);

        // Success is reported at once with a null payload; nothing from the SDK is checked first.
        icb.onInitSuccess(null);
    }

    @Override
    public void doChannelLogin(final OnChannelLoginCallback lcb) {
        Log.d("kxd", "do 9917 login");
        this.lcb = lcb;

        // The callback is also stored in the field, but the listener uses the captured parameter.
        sdkmanager.showLogin(activity, true, new OnLoginListener() {

            @Override
            public void loginSuccess(LogincallBack logincallback) {

                try {
                    // Both the user id and the user name come from the SDK's username, the token
                    // comes from its sign, and the device id slot carries the login time as a
                    // string.
                    userid_9917 = logincallback.username;
                    accesstokenString = logincallback.sign;
                    username_9917 = logincallback.username;

                    ChannelUserInfo cui = new ChannelUserInfo();
                    cui.setChannel_deviceid(logincallback.logintime + "");
                    cui.setChannel_token(accesstokenString);
                    cui.setChannel_userid(userid_9917);
                    cui.setChannel_username(username_9917);
                    lcb.onLoginSuccess(cui);

                    // 用于启动浮标
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs outside the try block, so the floating view is shown even if building the
                // user info or the game's success callback throws.
                sdkmanager.showFloatView();
            }

            @Override
            public void loginError(LoginErrorMsg errorMsg) {
                // The error object becomes text through string concatenation, and -1 is passed as
                // the code.
                lcb.onLoginFailed(errorMsg + "", "9917sdk login failed", "-1");
            }
        });
    }

    @Override
    public void doChannelSwitchAccount(OnLogoutCallBack logoutcb) {
        // Switching account and logging out only report success to the game; the SDK is not
        // called.
        logoutcb.onLogoutSuccess("logout success");

    }

    @Override
    public void doChannelLogout(OnLogoutCallBack logoutcb) {
        Log.d("kxd", "do 9917 logout");

        logoutcb.onLogoutSuccess("logout success");
    }

    @Override
    public void doChannelShowGameCenter() {

    }

    @Override
    public void doChannelShowFloat() {
        Log.d("kxd", "do 9917 ShowFloat");
    }

    @Override
    public void doChannelShowFloat(Activity activity) {
        Log.d("kxd", "do 9917 ShowFloat");
    }

    @Override
    public void doChannelHideFloat() {
        Log.d("kxd", "do 9917 HideFloat");
    }

    @Override
    public void doChannelPay(JuHePayInfo payInfo, final OnPayCallBack pcb) {

        Log.d("kxd", "do 9917 Pay");

        this.pcb = pcb;

        // The product name is passed both as name and as description, and the order id from
        // payInfo is passed through.
        sdkmanager.showPay(activity, role_id, payInfo.getProductPrice(),
                server_id, payInfo.getProductName(),
                payInfo.getProductName(), payInfo.getJuHeOrderId(),
                new OnPaymentListener() {
                    @Override
                    public void paymentSuccess(PaymentCallbackInfo result) {
                        // 支付回调
                        pcb.onPaySuccess(result.toString());
                    }

                    @Override
                    public void paymentError(PaymentErrorMsg errorMsg) {
                        // The error text is given twice, once through concatenation and once
                        // through toString, with an empty code.
                        pcb.onPayFailed(errorMsg + "", errorMsg.toString(),
                                "");
                    }
                });
    }

    @Override
    public void doChannelSubmitGameData(JuHeGameData gameData, String dataType) {
        Log.d("kxd", "do 9917 SubmitGameData " + dataType);
        role_id = gameData.getRoleId();
        role_level = gameData.getRoleLevel();
        server_id = gameData.getServerId();
        role_name = gameData.getRoleName();
        server_name = gameData.getServerName();


        // All three data types make the same setRoleDate call; any other type only updates the
        // cached fields, and dataType must be non-null because equals is called on it.
        if (dataType.equals(JuHeConstants.JUHE_DATA_CREATE_ROLE)) {
            sdkmanager.setRoleDate(activity, role_id, role_name, role_level,
                    server_id, server_name, null);
        } else if (dataType.equals(JuHeConstants.JUHE_DATA_ROLE_LEVELUP)) {
            sdkmanager.setRoleDate(activity, role_id, role_name, role_level,
                    server_id, server_name, null);

        } else if (dataType.equals(JuHeConstants.JUHE_DATA_ROLE_LOGIN)) {
            sdkmanager.setRoleDate(activity, role_id, role_name, role_level,
                    server_id, server_name, null);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onBackPressed(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {
        // The null check covers lifecycle calls that arrive before doChannelInit has created the
        // manager.
        if (sdkmanager != null) {
            sdkmanager.recycle();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {
        if (sdkmanager != null) {
            sdkmanager.showFloatView();
        }
    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {
        if (sdkmanager != null) {
            // Removes the floating view that login and onResume show, passing the SDK's own state
            // type.
            sdkmanager.removeFloatView(sdkmanager.getStateType());

        }
    }

    @Override
    public void onCreate(Activity activity) {
        // Stores the activity so the exit dialog has a host even if init has not run.
        this.activity = activity;

    }

    private boolean isLandScape = false;

    /**
     * 实名制
     */
    @Override
    public void doChannelShiMing(int flag, OnShiMingCallBack smcb) {

    }

    @Override
    public void doChannelAppExit(final OnAppExitCallBack exit) {

        // Without an activity there is nothing to host the dialog, so exiting is handed to the
        // game through GameExit.
        if (activity != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("结束游戏");
            builder.setMessage("确认现在结束游戏吗？");
            builder.setPositiveButton("再玩一会", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Keep-playing button: returning lets the dialog close with no other effect.
                    return;
                }
            });
            builder.setNegativeButton("确认结束", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Releases the SDK, finishes the activity and tells the game, then ends the
                    // process.
                    sdkmanager.recycle();

                    activity.finish();
                    exit.ChannelSDKExit();

                    // 完全退出程序
                    android.os.Process.killProcess(android.os.Process.myPid());
                    // Reached only if killProcess has not already ended the process.
                    System.exit(0);
                }
            });
            // Cancelable, so back or a tap outside dismisses the dialog just as the keep-playing
            // button does.
            builder.setCancelable(true);
            builder.show();
        } else {
            exit.GameExit();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("kxd", "channel onRequestPermissionsResult");
    }
}
