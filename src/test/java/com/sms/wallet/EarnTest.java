/*
 * Drives the earn screen against the local server and checks when watching an ad adds points. The
 * screen keeps epoch-second deadlines in three preference files: "ads" for when the current ad has
 * run long enough, "Andro" for the delay before the next earn, and "limit" for the daily cap;
 * tests move these values to jump in time instead of sleeping. A signed-in account starts at 50
 * points and a credited ad adds 10.
 */
package com.sms.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.sms.wallet.activity.Fun_Ern_Activity;
import com.sms.wallet.activity.MainActivity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import server.WalletServer;

public class EarnTest extends WalletTest {
    /**
     * Seconds, the same unit the deadlines in the preference files are stored in.
     */
    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Waits until the server's notice text is shown, then runs the remaining queued main-thread
     * work so the screen is idle before a test taps anything.
     */
    private static Fun_Ern_Activity earnScreen() {
        Fun_Ern_Activity activity = launch(Fun_Ern_Activity.class);
        waitFor(() -> text(activity, R.id.earnnotice).length() > 0);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void adKeptOpenLongEnoughAddsPoints() {
        WalletServer.Account account = signedIn("9200000001");
        Fun_Ern_Activity activity = earnScreen();
        assertEquals(server.settings.getProperty("Earnnotice"), text(activity, R.id.earnnotice));
        assertEquals(server.settings.getProperty("Earnbutton"), text(activity, R.id.ads));
        assertEquals(server.settings.getProperty("Earnnotice2"), text(activity, R.id.earnnotice2));

        // Each runOneTask below steps a single posted task, so the test can check each toast
        // before the next stage runs.
        activity.Views(null);
        assertEquals(server.settings.getProperty("Ad_click_toast_2"), toastText());
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(server.settings.getProperty("Ad_click_toast_3"), toastText());
        // The ad deadline is set at least 21 seconds ahead; moving it into the past next makes the
        // following check see the ad as watched long enough.
        assertTrue(prefs("ads").getLong("lTemp", 0) >= now() + 21);
        prefs("ads").edit().putLong("lTemp", now() - 1).commit();
        shadowOf(Looper.getMainLooper()).runOneTask();

        assertEquals(MainActivity.class.getName(), startedClass(waitForStartedActivity()));
        assertTrue(activity.isFinishing());
        // A successful earn pushes the next allowed earn more than 300 seconds out.
        assertTrue(prefs("Andro").getLong("lTemp", 0) > now() + 300);
        waitFor(() -> "10 Points Added".equals(toastText()));
        // 50 starting points plus 10 for the ad.
        assertEquals(60, account.points);
    }

    @Test
    public void adClickedAndWaitedOutAddsPoints() throws Exception {
        WalletServer.Account account = signedIn("9200000004");
        Fun_Ern_Activity activity = earnScreen();
        activity.Views(null);
        shadowOf(Looper.getMainLooper()).runOneTask();
        // The ad's listener is private, so reflection fetches it to fire the event the ad SDK
        // sends when the user clicks the ad and leaves the app.
        Field ad = Fun_Ern_Activity.class.getDeclaredField("interstitialAd");
        Field listener = InterstitialAd.class.getDeclaredField("listener");
        ad.setAccessible(true);
        listener.setAccessible(true);
        ((AdListener) listener.get(ad.get(activity))).onAdLeftApplication();
        // The user waits out the 15-second countdown before coming back.
        prefs("ads").edit().putLong("lTemp", prefs("ads").getLong("lTemp", 0) - 15).commit();
        shadowOf(Looper.getMainLooper()).runOneTask();

        assertEquals(MainActivity.class.getName(), startedClass(waitForStartedActivity()));
        waitFor(() -> "10 Points Added".equals(toastText()));
        assertEquals(60, account.points);
    }

    @Test
    public void adClosedEarlyAddsNothing() {
        WalletServer.Account account = signedIn("9200000002");
        Fun_Ern_Activity activity = earnScreen();

        activity.Views(null);
        // Running all queued tasks at once lets the check come before the 21-second deadline, so
        // the ad counts as closed early.
        ShadowLooper.idleMainLooper();

        assertEquals("Sorry! Point Not Added Point Because You can't Run 15 Sec ADds", toastText());
        assertFalse(activity.isFinishing());
        assertEquals(50, account.points);
    }

    @Test
    public void earningInsideTheDelayOrOverTheDailyLimitGoesBack() {
        signedIn("9200000003");
        // A next-earn deadline 100 seconds ahead makes the screen finish at once and send the user
        // home.
        prefs("Andro").edit().putLong("lTemp", now() + 100).commit();
        assertTrue(launch(Fun_Ern_Activity.class).isFinishing());
        assertTrue(toastText().startsWith("More Earn Please Come Back After "));
        assertEquals(MainActivity.class.getName(), startedClass(waitForStartedActivity()));

        // Clearing the delay first makes sure only the daily limit can cause the second refusal.
        prefs("Andro").edit().clear().commit();
        prefs("limit").edit().putLong("time", now() + 3600).commit();
        assertTrue(launch(Fun_Ern_Activity.class).isFinishing());
        assertTrue(toastText().startsWith("Today Earning Limit"));
        assertEquals(MainActivity.class.getName(), startedClass(waitForStartedActivity()));
    }
}
