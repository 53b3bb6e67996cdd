/*
 * Drives the sign-up screen end to end: a valid form creates the account on the server and a local
 * session, a friend's refer code credits that friend, an empty field stops before any request, and
 * a mobile already registered gets the server's refusal.
 */
package com.sms.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.sms.wallet.activity.MainActivity;
import com.sms.wallet.activity.SignupActivity;
import com.sms.wallet.helper.SessionManager;

import server.WalletServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SignupTest extends WalletTest {
    /**
     * Fills the three fields and taps sign-up; refer may be "" to sign up without a code.
     */
    private static SignupActivity fillIn(String mobile, String email, String refer) {
        SignupActivity activity = launch(SignupActivity.class);
        ((EditText) activity.findViewById(R.id.mobile)).setText(mobile);
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.refer)).setText(refer);
        activity.signup(null);
        return activity;
    }

    @Test
    public void signUpLogsInAndOpensMainActivity() {
        SignupActivity activity = fillIn("9000000001", "one@mail.test", "");

        assertEquals(MainActivity.class.getName(), startedClass(waitForStartedActivity()));
        assertTrue(activity.isFinishing());
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        assertTrue(session.isLoggedIn());
        assertEquals("one@mail.test", session.getEmail());
        // The stored api key has to be the one the server issued for this mobile.
        assertEquals(server.accountByMobile("9000000001").apiKey, session.getUserDetails().get("apikey"));
        assertEquals("50", amt());
    }

    @Test
    public void friendsReferCodeCreditsTheFriend() {
        WalletServer.Account friend = signedIn("9000000002");

        fillIn("9000000003", "three@mail.test", friend.referCode);

        waitForStartedActivity();
        // The friend goes from 50 to 70, so each referral is worth 20 points.
        assertEquals(70, friend.points);
        assertEquals("9000000003", friend.refers.get(0).get("to_mobile"));
    }

    @Test
    public void emptyFieldSendsNothing() {
        // A single space trims to empty, so no request is made and the server never sees the
        // number.
        SignupActivity activity = fillIn("9000000004", " ", "");

        assertEquals("Please enter your details", toastText());
        assertFalse(activity.isFinishing());
        assertNull(server.accountByMobile("9000000004"));
    }

    @Test
    public void refusedSignUpShowsServerMessage() {
        signedIn("9000000005");
        // Logging out clears only the local session; the server still holds the number, so the
        // repeated sign-up is refused.
        new SessionManager(RuntimeEnvironment.getApplication()).logoutUser();

        SignupActivity activity = fillIn("9000000005", "again@mail.test", "");

        waitFor(() -> "This mobile number is already registered".equals(toastText()));
        assertFalse(activity.isFinishing());
        assertFalse(new SessionManager(RuntimeEnvironment.getApplication()).isLoggedIn());
    }
}
