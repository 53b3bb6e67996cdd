/*
 * Base class for the app tests: starts one local server per test class, points the app at it
 * through the wallet.server property, and offers helpers to sign in, launch screens and poll for
 * async results. Volley replies reach the app through the main looper, so every wait idles it
 * while polling, and helpers that read started activities or toasts see only what has happened by
 * then.
 */
package com.sms.wallet;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sms.wallet.helper.SessionManager;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import server.WalletServer;

/** Runs the app in Robolectric against the backend replacement on a free local port. */
@RunWith(RobolectricTestRunner.class)
public abstract class WalletTest {
    /**
     * Static, so every test in a class shares it, along with its accounts and settings.
     */
    protected static WalletServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        // Port 0 lets the system choose a free port.
        server = new WalletServer(0, Path.of("stubs/server/wallet.properties"));
        // Read by MyApplication when it builds its queue, so it must be set before any screen
        // sends a request.
        System.setProperty("wallet.server", "http://127.0.0.1:" + server.port());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("wallet.server");
    }

    /** An account on the server whose session the app holds, as after a sign-up. */
    protected static WalletServer.Account signedIn(String mobile) {
        // Registers directly on the server, skipping the sign-up screen, then stores the session
        // as a successful sign-up would.
        Map<String, Object> reply = server.register(mobile, mobile + "@mail.test", "");
        new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession(
                (String) reply.get("apikey"), mobile, mobile + "@mail.test", (String) reply.get("Amount"));
        return server.accountByMobile(mobile);
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        // setup takes the activity through create, start and resume.
        return Robolectric.buildActivity(type).setup().get();
    }

    protected static void waitFor(BooleanSupplier done) {
        // At most 500 rounds of 10 ms, about 5 seconds, before failing.
        for (int i = 0; i < 500; i++) {
            if (done.getAsBoolean()) {
                return;
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    protected static Intent waitForStartedActivity() {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the array keeps it for the
        // caller and a second call waits for the next one.
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    protected static String startedClass(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** The text of the latest toast, plain or in one of the app's custom toast layouts. */
    protected static String toastText() {
        // Only the newest toast is read; earlier ones are not checked.
        Toast toast = ShadowToast.getLatestToast();
        View view = toast == null ? null : toast.getView();
        if (view != null) {
            return ((TextView) view.findViewById(R.id.texttoast)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The points balance as the stored string, e.g. "50" right after signedIn.
     */
    protected static String amt() {
        return new SessionManager(RuntimeEnvironment.getApplication()).getUserDetails().get("amt");
    }
}
