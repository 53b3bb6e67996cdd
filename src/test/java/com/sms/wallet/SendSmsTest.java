/*
 * Checks that sending an SMS through the server costs one point and is recorded in the server's
 * outbox, and that an empty message or a zero balance sends nothing.
 */
package com.sms.wallet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.sms.wallet.activity.MainActivity;
import com.sms.wallet.activity.SendSms;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SendSmsTest extends WalletTest {
    /**
     * Fills both fields and taps send in one step; the activity is returned so tests can check
     * whether it finished.
     */
    private static SendSms send(String to, String sms) {
        SendSms activity = launch(SendSms.class);
        ((EditText) activity.findViewById(R.id.to)).setText(to);
        ((EditText) activity.findViewById(R.id.sms)).setText(sms);
        activity.sendSms(null);
        return activity;
    }

    @Test
    public void sendingKeepsTheMessageAndTakesAPoint() {
        signedIn("9400000001");

        SendSms activity = send("9876543210", "Hello there");

        // 50 starting points minus 1 for the message, checked both in the stored amount and on the
        // server.
        assertEquals("49", amt());
        assertEquals(MainActivity.class.getName(), startedClass(waitForStartedActivity()));
        assertEquals("Sms Send Successfully", toastText());
        assertTrue(activity.isFinishing());
        // Each outbox entry is sender, recipient and text, in that order.
        assertArrayEquals(new String[]{"9400000001", "9876543210", "Hello there"}, server.outbox.get(0));
        assertEquals(49, server.accountByMobile("9400000001").points);
    }

    @Test
    public void emptyFieldOrNoPointsSendsNothing() {
        signedIn("9400000002");
        SendSms activity = send("9876543210", "");
        assertEquals("Please enter your details", toastText());
        assertFalse(activity.isFinishing());
        assertEquals("50", amt());

        // Setting only the local amount to "0" is enough to block sending, even though the server
        // still holds 50 points.
        RuntimeEnvironment.getApplication().getSharedPreferences("AndroidHive", 0).edit().putString("amt", "0").commit();
        activity = send("9876543210", "Hello");
        assertEquals("Your Amount Is Low Please Earn Point", toastText());
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), startedClass(waitForStartedActivity()));
        // Also confirms the earlier empty-message attempt reached nothing.
        assertTrue(server.outbox.isEmpty());
    }
}
