/*
 * Runs a sample game Activity that wires the 9917 container into its lifecycle and prints a line
 * for each callback, so running the test shows the whole flow on standard output. onCreate
 * forwards to the container, initializes it, and signs an account in through the channel manager's
 * hook. It then logs in, submits a new role and its level-up, and starts a payment. The test then
 * pauses and stops the Activity, logs out, opens the exit dialog and picks its positive button.
 * Last, it prints whether the dialog still shows and whether the game is finishing.
 */
package example;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.gartavia.callback.OnAppExitCallBack;
import com.gartavia.callback.OnChannelLoginCallback;
import com.gartavia.callback.OnInitCallBack;
import com.gartavia.callback.OnLogoutCallBack;
import com.gartavia.callback.OnPayCallBack;
import com.gartavia.container.JuHeSdkContainer_9917;
import com.gartavia.utils.ChannelUserInfo;
import com.gartavia.utils.JuHeConstants;
import com.gartavia.utils.JuHeGameData;
import com.gartavia.utils.JuHePayInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** The aggregate SDK's part: a game Activity driving the 9917 container. */
@RunWith(RobolectricTestRunner.class)
public class ContainerExample {
    /**
     * The Activity implements all five callback interfaces, so it receives every result itself.
     */
    public static class Game extends Activity implements OnInitCallBack, OnChannelLoginCallback,
            OnLogoutCallBack, OnPayCallBack, OnAppExitCallBack {
        final JuHeSdkContainer_9917 container = new JuHeSdkContainer_9917();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            container.onCreate(this);
            container.doChannelInit(this, this);
            // What the player types into the channel's sign-in screen.
            container.sdkmanager.setAccount("player01", "sign-3f9a", System.currentTimeMillis());
            // setAccount must come before doChannelLogin; without it the login fails, as the
            // container test shows.
            container.doChannelLogin(this);

            JuHeGameData role = new JuHeGameData();
            role.setRoleId("10001");
            role.setRoleName("Ann");
            role.setRoleLevel("1");
            role.setServerId("s1");
            role.setServerName("Server One");
            container.doChannelSubmitGameData(role, JuHeConstants.JUHE_DATA_CREATE_ROLE);
            // The same role object is reused, and only the level changes before the level-up
            // submit.
            role.setRoleLevel("2");
            container.doChannelSubmitGameData(role, JuHeConstants.JUHE_DATA_ROLE_LEVELUP);

            JuHePayInfo pay = new JuHePayInfo();
            pay.setProductPrice("6");
            pay.setProductName("60 gems");
            pay.setJuHeOrderId("order-0001");
            container.doChannelPay(pay, this);
        }

        @Override
        protected void onResume() {
            super.onResume();
            container.onResume(this);
        }

        @Override
        protected void onStop() {
            super.onStop();
            container.onStop(this);
        }

        public void onInitSuccess(String msg) { say("onInitSuccess " + msg); }

        public void onLoginSuccess(ChannelUserInfo u) {
            // The device ID field is printed as the login time, because setAccount's third
            // argument lands there.
            say("onLoginSuccess user " + u.getChannel_userid() + " name " + u.getChannel_username()
                    + " token " + u.getChannel_token() + " login time " + u.getChannel_deviceid());
        }

        public void onLoginFailed(String error, String msg, String code) {
            say("onLoginFailed " + error + " " + msg + " " + code);
        }

        public void onLogoutSuccess(String msg) { say("onLogoutSuccess " + msg); }

        public void onPaySuccess(String result) { say("onPaySuccess " + result); }

        public void onPayFailed(String error, String msg, String code) {
            say("onPayFailed " + error + " " + msg + " " + code);
        }

        public void ChannelSDKExit() { say("ChannelSDKExit"); }

        public void GameExit() { say("GameExit"); }
    }

    static void say(String line) {
        System.out.println(line);
    }

    @Test
    public void run() {
        // Routes Android log output, including the channel's own lines, to standard output next to
        // the say lines.
        ShadowLog.stream = System.out;
        var controller = Robolectric.buildActivity(Game.class).setup();
        Game game = controller.get();
        // Stopping the Activity runs Game.onStop, which forwards to the container, and the
        // container hides the float.
        controller.pause().stop();
        game.container.doChannelLogout(game);
        game.container.doChannelAppExit(game);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        say("exit dialog shown, choosing " + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        // Idling the main looper after the click lets the dialog's dismissal run before its state
        // is printed.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        say("dialog showing: " + dialog.isShowing() + ", game finishing: " + game.isFinishing());
    }
}
