/*
 * Tests the 9917 channel container under Robolectric against a real Activity. Each callback
 * appends one line to calls, so a test checks both what was reported and in what order. setUp
 * initializes the container first, so "init" is always the first entry and later results start at
 * index 1. Channel-side output is read back from the Android log under the channel's tag. The
 * channel manager's hooks set an account or a paid state before a call.
 */
package com.gartavia.container;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.gartavia.callback.OnAppExitCallBack;
import com.gartavia.callback.OnChannelLoginCallback;
import com.gartavia.callback.OnPayCallBack;
import com.gartavia.utils.ChannelUserInfo;
import com.gartavia.utils.JuHeConstants;
import com.gartavia.utils.JuHeGameData;
import com.gartavia.utils.JuHePayInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JuHeSdkContainer_9917Test {
    private final List<String> calls = new ArrayList<>();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final JuHeSdkContainer_9917 container = new JuHeSdkContainer_9917();

    private final OnChannelLoginCallback login = new OnChannelLoginCallback() {
        public void onLoginSuccess(ChannelUserInfo u) {
            // The fields are joined with commas in a fixed order: user ID, name, token, device ID
            // field.
            calls.add(u.getChannel_userid() + "," + u.getChannel_username() + ","
                    + u.getChannel_token() + "," + u.getChannel_deviceid());
        }

        public void onLoginFailed(String error, String msg, String code) {
            calls.add("failed " + error + "," + msg + "," + code);
        }
    };
    private final OnPayCallBack pay = new OnPayCallBack() {
        public void onPaySuccess(String result) { calls.add("paid " + result); }

        public void onPayFailed(String error, String msg, String code) { calls.add("unpaid " + error); }
    };
    private final OnAppExitCallBack exit = new OnAppExitCallBack() {
        public void ChannelSDKExit() { calls.add("ChannelSDKExit"); }

        public void GameExit() { calls.add("GameExit"); }
    };

    @Before
    public void setUp() {
        container.doChannelInit(activity, msg -> calls.add("init"));
    }

    private void submit(String dataType, String roleId) {
        JuHeGameData d = new JuHeGameData();
        d.setRoleId(roleId);
        d.setRoleName("Ann");
        d.setRoleLevel("3");
        d.setServerId("s1");
        d.setServerName("One");
        container.doChannelSubmitGameData(d, dataType);
    }

    private void pay() {
        JuHePayInfo p = new JuHePayInfo();
        p.setProductPrice("6");
        p.setProductName("gems");
        p.setJuHeOrderId("o1");
        container.doChannelPay(p, pay);
    }

    private String channelLog() {
        StringBuilder b = new StringBuilder();
        // Joins every message logged under the channel's tag, one per line, so a test can search
        // the whole text at once.
        for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("MaiySDK")) b.append(i.msg).append('\n');
        return b.toString();
    }

    @Test
    public void versionAndInit() {
        assertEquals("V2.0.4", container.getChannelSdkVersion());
        assertEquals(List.of("init"), calls);
        assertNotNull(container.sdkmanager);
    }

    @Test
    public void loginGivesChannelUserAndShowsFloat() {
        // The account name fills both user ID and name, the signature becomes the token, and 1700
        // lands in the device ID field, as the expected string shows.
        container.sdkmanager.setAccount("ann", "sig", 1700L);
        container.doChannelLogin(login);
        assertEquals("ann,ann,sig,1700", calls.get(1));
        assertTrue(container.sdkmanager.floatShown);
    }

    @Test
    public void loginWithoutAccountFails() {
        container.doChannelLogin(login);
        // With no account signed in, the failure carries error -1 with its text, a channel
        // message, and code -1.
        assertEquals("failed -1: no account signed in,9917sdk login failed,-1", calls.get(1));
        assertFalse(container.sdkmanager.floatShown);
    }

    @Test
    public void logoutAndSwitchAccountReportSuccess() {
        container.doChannelLogout(calls::add);
        container.doChannelSwitchAccount(calls::add);
        // Logout and account switch both answer with the same success message.
        assertEquals(List.of("init", "logout success", "logout success"), calls);
    }

    @Test
    public void roleDataReachesChannelForItsThreeTypes() {
        submit(JuHeConstants.JUHE_DATA_CREATE_ROLE, "r1");
        submit(JuHeConstants.JUHE_DATA_ROLE_LEVELUP, "r2");
        submit(JuHeConstants.JUHE_DATA_ROLE_LOGIN, "r3");
        // exitServer is none of the three constants, so no role line for r4 is logged.
        submit("exitServer", "r4");
        String log = channelLog();
        assertTrue(log.contains("role r1 Ann level 3 server s1 One"));
        assertTrue(log.contains("role r3 "));
        assertFalse(log.contains("role r4"));
        pay();
        // The later payment still names r4, so the container keeps the last submitted role
        // whatever its type.
        assertTrue(channelLog().contains("pay role=r4 server=s1 money=6 product=gems order=o1"));
    }

    @Test
    public void payAnswersUnpaidUnlessPaid() {
        // The first pay, before setPaid, fails with -2 and the order ID; after setPaid(true), the
        // second succeeds with the order and the price.
        pay();
        container.sdkmanager.setPaid(true);
        pay();
        assertEquals("unpaid -2: unpaid, order o1", calls.get(1));
        assertEquals("paid paid order o1 money 6", calls.get(2));
    }

    @Test
    public void lifecycleShowsRemovesAndReleases() {
        // onResume shows the float, onStop removes it, and onDestroy releases the channel manager.
        container.onCreate(activity);
        container.onResume(activity);
        assertTrue(container.sdkmanager.floatShown);
        container.onStop(activity);
        assertFalse(container.sdkmanager.floatShown);
        container.onDestroy(activity);
        assertTrue(container.sdkmanager.released);
    }

    @Test
    public void exitDialogKeepPlayingClosesIt() {
        container.doChannelAppExit(exit);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The positive button means keep playing: it closes the dialog, leaves the Activity
        // running and fires no exit callback.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertEquals(List.of("init"), calls);
    }

    @Test
    public void exitWithoutActivityLeavesItToTheGame() {
        // A container that was never initialized has no Activity to show a dialog on, so it leaves
        // the exit to the game through GameExit.
        new JuHeSdkContainer_9917().doChannelAppExit(exit);
        assertEquals(List.of("init", "GameExit"), calls);
    }
}
