/*
 * Opens the invite screen for a signed-in account, waits for its refer code from the server, and
 * checks that the invite button starts a plain-text share carrying that code.
 */
package com.sms.wallet;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.sms.wallet.activity.InviteFriendActivity;

import org.junit.Test;

import server.WalletServer;

public class InviteTest extends WalletTest {
    @Test
    public void inviteSharesReferCodeAndStoreLink() {
        WalletServer.Account account = signedIn("9500000001");
        InviteFriendActivity activity = launch(InviteFriendActivity.class);
        waitFor(() -> text(activity, R.id.referCode).equals(account.referCode));
        assertEquals(server.settings.getProperty("refer_notice"), text(activity, R.id.referinfo));

        activity.findViewById(R.id.btn_invite).performClick();

        Intent share = waitForStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The shared text is the app name, share message, refer code and store link joined with no
        // separators, ending in the package name.
        assertEquals(activity.getString(R.string.app_name) + activity.getString(R.string.share_msg) + account.referCode
                        + activity.getString(R.string.app_link) + "com.sms.wallet",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
