/*
 * Covers the home screen: sending users without a session to sign-up, showing points, refer code
 * and notice from the server, the update and logout dialogs, the buttons that open other screens,
 * and the error toast for a dead server or an incomplete reply. Helpers read the toolbar menu and
 * the newest dialog. Tests that change shared server settings or the wallet.server property put
 * them back in finally blocks, since the server lives for the whole class.
 */
package com.sms.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.sms.wallet.activity.Fun_Ern_Activity;
import com.sms.wallet.activity.InviteFriendActivity;
import com.sms.wallet.activity.MainActivity;
import com.sms.wallet.activity.Pay_Activity;
import com.sms.wallet.activity.PayhistryActivity;
import com.sms.wallet.activity.ReferActivity;
import com.sms.wallet.activity.SendSms;
import com.sms.wallet.activity.SignupActivity;
import com.sms.wallet.helper.SessionManager;

import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import server.WalletServer;

public class MainActivityTest extends WalletTest {
    private static MenuItem menuItem(MainActivity activity, int id) {
        // Menu items are looked up through the toolbar's own menu rather than an options menu
        // object.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    private static CharSequence pointsTitle(MainActivity activity) {
        return menuItem(activity, R.id.action_points).getTitle();
    }

    private static MainActivity home() {
        MainActivity activity = launch(MainActivity.class);
        // The title gains "Point:" only after the server reply is applied, so waiting on it means
        // the home data has loaded.
        waitFor(() -> pointsTitle(activity).toString().startsWith("Point:"));
        return activity;
    }

    private static void answerDialog(int button) {
        latestDialog().getButton(button).performClick();
        // Idling after the click runs the work the button's handler posts, such as starting an
        // activity.
        ShadowLooper.idleMainLooper();
    }

    private static AlertDialog latestDialog() {
        // Returns null when no dialog was shown or the latest one has been dismissed.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void loggedOutUserIsSentToSignup() {
        // Only create runs, and no session exists in this test, so the redirect has to happen in
        // onCreate.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();

        assertEquals(SignupActivity.class.getName(), startedClass(waitForStartedActivity()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void homeShowsPointsReferCodeAndNotice() {
        WalletServer.Account account = signedIn("9100000001");

        MainActivity activity = home();

        // A new account starts with 50 points.
        assertEquals("Point:50", pointsTitle(activity).toString());
        assertEquals("Refer Code:" + account.referCode, text(activity, R.id.referLabel));
        TextView notice = (TextView) activity.findViewById(R.id.txtNotice);
        assertEquals(server.settings.getProperty("notice"), notice.getText().toString());
        assertEquals(Color.parseColor("#1565C0"), notice.getCurrentTextColor());
        assertEquals(server.settings.getProperty("app_id"), new SessionManager(activity).getAppId());
        assertNull(latestDialog());
    }

    @Test
    public void checkUpdateAsksAgainAndPromptsForNewVersion() {
        signedIn("9100000002");
        MainActivity activity = home();
        // A version above 1.1 makes the app ask for an update; it is reset once the dialog shows,
        // since the reply has been read by then.
        server.settings.setProperty("app_version", "1.2");
        try {
            activity.onOptionsItemSelected(menuItem(activity, R.id.action_check_update));
            waitFor(() -> latestDialog() != null);
        } finally {
            server.settings.setProperty("app_version", "1.1");
        }

        // Accepting opens the store page URL and finishes the home screen.
        answerDialog(DialogInterface.BUTTON_POSITIVE);

        assertTrue(activity.isFinishing());
        assertEquals("http://play.google.com/store/apps/details?id=com.sms.wallet",
                waitForStartedActivity().getDataString());
    }

    @Test
    public void logoutClearsSessionAndDeletesAccount() {
        signedIn("9100000003");
        MainActivity activity = home();

        activity.onOptionsItemSelected(menuItem(activity, R.id.action_logout));
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        // Declining has to keep the session.
        assertTrue(new SessionManager(activity).isLoggedIn());

        // The second attempt clicks the view with the logout id, so both that view and the menu
        // item lead to the same dialog.
        activity.findViewById(R.id.action_logout).performClick();
        answerDialog(DialogInterface.BUTTON_POSITIVE);

        assertFalse(new SessionManager(activity).isLoggedIn());
        assertEquals(SignupActivity.class.getName(), startedClass(waitForStartedActivity()));
        waitFor(() -> "Account deleted".equals(toastText()));
        // Logout deletes the account on the server too, not only the local session.
        assertNull(server.accountByMobile("9100000003"));
    }

    @Test
    public void buttonsOpenEachScreenWhenItsAdCloses() {
        signedIn("9100000004");
        MainActivity activity = home();
        ShadowLooper.idleMainLooper();
        // Each tap is paired by index with the screen it should open.
        Runnable[] taps = {
                () -> activity.findViewById(R.id.btn_share).performClick(),
                () -> activity.findViewById(R.id.referhis).performClick(),
                () -> activity.findViewById(R.id.payhistory).performClick(),
                () -> activity.earn(null),
                () -> activity.payout(null),
                () -> activity.sendSms(null),
        };
        Class<?>[] screens = {InviteFriendActivity.class, ReferActivity.class, PayhistryActivity.class,
                Fun_Ern_Activity.class, Pay_Activity.class, SendSms.class};
        for (int i = 0; i < taps.length; i++) {
            taps[i].run();
            // Nothing is started during the tap itself; the screen appears only after the looper
            // runs and the ad closes.
            assertNull("opens only when the ad closes", shadowOf(activity).getNextStartedActivity());
            assertEquals(screens[i].getName(), startedClass(waitForStartedActivity()));
        }

        activity.findViewById(R.id.btn_rateus).performClick();
        Intent store = waitForStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.sms.wallet", store.getDataString());
    }

    @Test
    public void unreachableServerShowsNoInternet() throws Exception {
        signedIn("9100000005");
        int closedPort;
        // Binding port 0 gets a free port, and closing the socket right away leaves nothing
        // listening there, so connections are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Takes effect because each test's application builds its Volley queue on its first
        // request.
        System.setProperty("wallet.server", "http://127.0.0.1:" + closedPort);
        try {
            launch(MainActivity.class);
            waitFor(() -> String.valueOf(toastText()).startsWith("Error: No Internet Connection"));
        } finally {
            // Points back at the live server rather than clearing, since later tests in the class
            // still need it.
            System.setProperty("wallet.server", "http://127.0.0.1:" + server.port());
        }
    }

    @Test
    public void replyMissingAFieldShowsError() {
        signedIn("9100000006");
        // Without notice the reply can't be applied, so the error toast shows and the title keeps
        // its bare "Point".
        String notice = (String) server.settings.remove("notice");
        try {
            MainActivity activity = launch(MainActivity.class);
            waitFor(() -> String.valueOf(toastText()).startsWith("Error: No Internet Connection"));
            assertEquals("Point", pointsTitle(activity).toString());
        } finally {
            server.settings.setProperty("notice", notice);
        }
    }
}
