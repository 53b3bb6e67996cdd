/*
 * Checks that the refer and pay history screens show a row fetched from the local server, after
 * creating that row through a sign-up with a refer code or through a redeem.
 */
package com.sms.wallet;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.sms.wallet.activity.Pay_Activity;
import com.sms.wallet.activity.PayhistryActivity;
import com.sms.wallet.activity.ReferActivity;

import org.junit.Test;

import server.WalletServer;

public class HistoryTest extends WalletTest {
    /** The cells of the first row under the header and its dashes. */
    private static String[] firstRow(Activity activity) {
        // Waits for exactly three children (header, dash line and one data row), so any extra row
        // makes the wait time out.
        TableLayout table = (TableLayout) activity.findViewById(R.id.maintable);
        waitFor(() -> table.getChildCount() == 3);
        TableRow row = (TableRow) table.getChildAt(2);
        String[] cells = new String[row.getChildCount()];
        for (int i = 0; i < cells.length; i++) {
            cells[i] = ((TextView) row.getChildAt(i)).getText().toString();
        }
        return cells;
    }

    @Test
    public void referHistoryListsFriendWhoSignedUp() {
        WalletServer.Account account = signedIn("9600000001");
        // Registering with the account's refer code is what creates its refer history entry, shown
        // with a credit of 20.
        server.register("9600000002", "friend@mail.test", account.referCode);

        String[] row = firstRow(launch(ReferActivity.class));

        assertEquals("9600000002", row[0]);
        assertEquals("Credited", row[1]);
        assertEquals("20", row[3]);
    }

    @Test
    public void payHistoryListsRedeem() {
        WalletServer.Account account = signedIn("9600000003");
        // 150 points is enough for the first redeem, which records amount "15" as Pending with the
        // server's transaction id.
        account.points = 150;
        Pay_Activity pay = launch(Pay_Activity.class);
        pay.Pay5(null);
        waitFor(pay::isFinishing);

        String[] row = firstRow(launch(PayhistryActivity.class));

        assertEquals("9600000003", row[0]);
        assertEquals("Pending", row[1]);
        assertEquals("15", row[2]);
        assertEquals(account.pays.get(0).get("tr_id"), row[3]);
    }
}
