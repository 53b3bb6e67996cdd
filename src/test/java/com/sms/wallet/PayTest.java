/*
 * Checks redeeming points on the pay screen: the server and the locally stored amount are set to
 * the same balance first, then a redeem either debits the account and records a payout or is
 * refused, and both cases return to home.
 */
package com.sms.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sms.wallet.activity.MainActivity;
import com.sms.wallet.activity.Pay_Activity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import server.WalletServer;

public class PayTest extends WalletTest {
    /**
     * Sets both copies of the balance so they agree before the screen loads and asks the server.
     */
    private static Pay_Activity payScreen(WalletServer.Account account, int points) {
        account.points = points;
        RuntimeEnvironment.getApplication().getSharedPreferences("AndroidHive", 0).edit()
                .putString("amt", String.valueOf(points)).commit();
        Pay_Activity activity = launch(Pay_Activity.class);
        waitFor(() -> text(activity, R.id.name).equals("Points: " + points));
        return activity;
    }

    @Test
    public void redeemWithEnoughPointsPaysOut() {
        WalletServer.Account account = signedIn("9300000001");
        Pay_Activity activity = payScreen(account, 250);
        assertEquals("Account: 9300000001", text(activity, R.id.mobile));
        assertEquals(server.settings.getProperty("redeem1"), text(activity, R.id.Pay5));
        assertEquals(server.settings.getProperty("redeem2"), text(activity, R.id.pay10));
        assertEquals(server.settings.getProperty("redeem3"), text(activity, R.id.Pay25));

        activity.pay10(null);

        assertEquals(MainActivity.class.getName(), startedClass(waitForStartedActivity()));
        assertTrue(activity.isFinishing());
        // pay10 costs 200 points: 250 − 200 leaves 50, both locally and on the server, with a
        // payout of "25" recorded.
        assertEquals("50", amt());
        assertEquals(50, account.points);
        assertEquals("25", account.pays.get(0).get("tr_amount"));
    }

    @Test
    public void redeemWithTooFewPointsFails() {
        WalletServer.Account account = signedIn("9300000002");
        Pay_Activity activity = payScreen(account, 250);

        // pay25 needs 300 points, more than the 250 held, so nothing changes and no payout is
        // stored.
        activity.pay25(null);

        assertEquals(MainActivity.class.getName(), startedClass(waitForStartedActivity()));
        assertEquals("You need 300 points for this payout", toastText());
        assertEquals("250", amt());
        assertEquals(250, account.points);
        assertTrue(account.pays.isEmpty());
    }
}
