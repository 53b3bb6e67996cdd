/*
 * Acts as the logged-in home screen: users without a session are sent to signup, otherwise buttons
 * and click handlers open the feature screens, each preferring to show an interstitial ad first
 * and starting the screen from that ad's close listener. Ad unit and app ids are read from
 * SessionManager in onCreate. fetchAppInfo runs once the options menu exists; it posts the stored
 * api key and version, saves the returned ad config back into SessionManager, fills the points
 * title, refer code and notice, and prompts for an update when the server version differs from
 * currentVersion. App indexing starts in onStart and ends in onStop.
 */
package com.sms.wallet.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.sms.wallet.R;
import com.sms.wallet.app.MyApplication;
import com.sms.wallet.helper.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    private static String TAG = SignupActivity.class.getSimpleName();
    private ImageButton shareButton;
    private ImageButton rateUsButton;
    private ImageButton referHistoryButton;
    private ImageButton logoutButton;
    private ImageButton payHistoryButton;
    /**
     * One interstitial per destination screen; the close listener set on each in onCreate starts
     * that screen and then loads and shows commonAd.
     */
    private InterstitialAd sendSmsAd;
    private InterstitialAd earnAd;
    private InterstitialAd payAd;
    private InterstitialAd referAd;
    private InterstitialAd payHistoryAd;
    private InterstitialAd inviteAd;
    /**
     * Follow-up interstitial shown by every one of the six close listeners, so closing one ad
     * leads straight into another.
     */
    private InterstitialAd commonAd;
    /**
     * Built only in the logged-in branch of onCreate, then connected in onStart and disconnected
     * in onStop.
     */
    private GoogleApiClient apiClient;
    /**
     * Assigned in onCreateOptionsMenu; setPointsTitle needs it, which is why fetchAppInfo is first
     * called from there.
     */
    Menu menu;
    /**
     * Read from the session in onCreate and sent as "key" by both POST requests; being a field, it
     * is still set after logout clears the session.
     */
    String apiKey;
    String amount;
    String notice;
    String referCode;
    String appId;
    String adUnitId;
    String bannerAd;
    String appVersion;
    String updateNote;
    TextView noticeText;
    TextView referLabel;
    private SessionManager sessionManager;
    int unusedCount = 2;
    /**
     * Sent to the server as "app" and compared with the server's "app_version" to decide whether
     * to prompt for an update.
     */
    String currentVersion = "1.1";


    /**
     * Rewrites the points item in the inflated menu, e.g. "250" becomes "Point:250".
     */
    private void setPointsTitle(String point) {
        menu.findItem(R.id.action_points)
                .setTitle("Point:" + point);
    }

    /**
     * Persists the server's ad config; onCreate reads these ids before fetchAppInfo runs, so newly
     * fetched values only affect ads created on a later onCreate.
     */
    private void saveAppConfig(String appId, String adUnitId, String bannerAd) {
        sessionManager = new SessionManager(getApplicationContext());
        sessionManager.setAppId(appId);
        sessionManager.setAdUnitId(adUnitId);
        sessionManager.setBannerAd(bannerAd);
    }

    /**
     * Posts the api key and version and applies the JSON reply in order, so a missing field throws
     * at that point and every later field is left unapplied.
     */
    private void fetchAppInfo() {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://backend.example/SDK/include/get_info_new.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);


                    amount = jObj.getString("Amount");
                    jObj.getString("status");
                    notice = jObj.getString("notice");
                    appId = jObj.getString("app_id");
                    referCode = jObj.getString("referCode");
                    adUnitId = jObj.getString("app_unit_id");
                    bannerAd = jObj.getString("banner_ad");

                    // Saved before any view is touched, so the config persists even if a later
                    // field such as "color" or "app_version" is absent.
                    saveAppConfig(appId, adUnitId, bannerAd);
                    setPointsTitle(amount);
                    referLabel.setText("Refer Code:" + jObj.getString("referCode"));

                    noticeText.setText(jObj.getString("notice"));
                    // parseColor accepts forms such as "#RRGGBB" and throws
                    // IllegalArgumentException otherwise, which is not a JSONException and is not
                    // handled by the catch below.
                    noticeText.setTextColor(Color.parseColor(jObj.getString("color")));

                    appVersion = jObj.getString("app_version");
                    updateNote = jObj.getString("update_note");



                    sessionManager = new SessionManager(getApplicationContext());
                    final String packageName = getPackageName();
                    // Any mismatch prompts, older or newer: with currentVersion "1.1", a server
                    // value of "1.2" or "1.0" both show the dialog. It can't be cancelled, and its
                    // one button finishes this activity and opens the app's web store listing.
                    if (!appVersion.equals(currentVersion)) {
                        new AlertDialog.Builder(MainActivity.this)
                                .setTitle(getString(R.string.action_check_update))
                                .setMessage(updateNote)
                                .setIcon(R.drawable.update)
                                .setCancelable(false)
                                .setPositiveButton("Update APP", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+packageName)));
                                    }
                                })
                                .show();
                    }



                } catch (JSONException e) {

                    // Malformed JSON and missing fields show the same connection message as a
                    // network failure.
                    Toast.makeText(getApplicationContext(),
                            "Error: No Internet Connection \n Please check you Internet Connection", Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),
                        "Error: No Internet Connection \n Please check you Internet Connection", Toast.LENGTH_SHORT).show();

            }
        }) {


            // Volley calls this when it builds the request body, so it reads apiKey at send time.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("key", apiKey);
                params.put("app", currentVersion);
                Log.e(TAG, "Posting params: " + params.keySet());
                return params;
            }
        };
        // 60 s timeout with one retry; Volley adds timeout × multiplier on retry, so the second
        // attempt waits 60000 + 60000 = 120000 ms.
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000,
                1,
                1.0f));
        // Requests go through the queue held by the application singleton.
        MyApplication.getInstance().addToRequestQueue(strReq);
    }

    /**
     * The Yes button clears the session and starts signup with CLEAR_TOP and NEW_TASK; No does
     * nothing.
     */
    private void showLogoutDialog() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.app_name))
                .setMessage(getString(R.string.logout_msg))
                .setIcon(R.mipmap.ic_launcher)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        sessionManager.logoutUser();
                        Intent i = new Intent(MainActivity.this, SignupActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        finish();
                        // Runs after logoutUser, but the request still carries the key because
                        // getParams reads the apiKey field set in onCreate, not the session.
                        deleteAccount();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .show();
    }

    /**
     * The market scheme opens a store app if one is installed; when none handles it,
     * ActivityNotFoundException falls back to the web listing.
     */
    private void openPlayStore() {
        final String packageName = getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * loadAd finishes asynchronously, so isLoaded does not report this load; the invite screen
     * opens either from inviteAd's close listener or directly here.
     */
    private void openInviteScreen() {
        AdRequest adRequest = new AdRequest.Builder().build();
        inviteAd.loadAd(adRequest);
        if (inviteAd.isLoaded()) {
            inviteAd.show();
        } else {
            startActivity(new Intent(getApplicationContext(), InviteFriendActivity.class));
        }
    }

    /**
     * Same pattern as openInviteScreen, with payHistoryAd and the payment history screen.
     */
    private void openPayHistoryScreen() {
        AdRequest adRequest = new AdRequest.Builder().build();
        payHistoryAd.loadAd(adRequest);
        if (payHistoryAd.isLoaded()) {
            payHistoryAd.show();
        } else {
            startActivity(new Intent(this, PayhistryActivity.class));
        }
    }

    /**
     * Same pattern, with referAd and ReferActivity.
     */
    private void openReferScreen() {
        AdRequest adRequest = new AdRequest.Builder().build();
        referAd.loadAd(adRequest);
        if (referAd.isLoaded()) {
            referAd.show();
        } else {
            startActivity(new Intent(this, ReferActivity.class));
        }
    }

    /**
     * Posts the key and version; a parsed reply shows status and statusMessage as two toasts and
     * finishes, while a parse failure shows the connection message.
     */
    private void deleteAccount() {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://backend.example/SDK/include/delete.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);
                    String status = jObj.getString("status");
                    String statusMessage = jObj.getString("statusMessage");
                    Toast.makeText(getApplicationContext(), status, Toast.LENGTH_LONG)
                            .show();
                    Toast.makeText(getApplicationContext(), statusMessage, Toast.LENGTH_LONG)
                            .show();
                    finish();
                } catch (JSONException e) {

                    Toast.makeText(getApplicationContext(),
                            "Error: No Internet Connection \n Please check you Internet Connection", Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),
                        "Error: No Internet Connection \n Please check you Internet Connection", Toast.LENGTH_SHORT).show();

            }
        }) {


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("key", apiKey);
                params.put("app", currentVersion);
                Log.e(TAG, "Posting params: " + params.keySet());
                return params;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000,
                1,
                1.0f));
        MyApplication.getInstance().addToRequestQueue(strReq);
    }


    /**
     * Takes a View so it can serve as a click handler; falls back to opening the earn screen
     * directly when no earn ad is ready.
     */
    public void earn(View view) {
        AdRequest adRequest = new AdRequest.Builder().build();
        earnAd.loadAd(adRequest);
        if (earnAd.isLoaded()) {
            earnAd.show();
        } else {
            startActivity(new Intent(this, Fun_Ern_Activity.class));
        }

    }

    /**
     * Describes this screen as a completed view action; onStart and onStop each build one, so
     * start and end report matching actions.
     */
    public Action buildAppIndexAction() {
        Thing object = new Thing.Builder()
                .setName("Main Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
                .build();
        return new Action.Builder("http://schema.org/ViewAction")
                .setObject(object)
                .setActionStatus("http://schema.org/CompletedActionStatus")
                .build();
    }

    /**
     * The session check comes first; without a login the activity finishes and skips all view, ad
     * and client setup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        sessionManager = new SessionManager(getApplicationContext());
        if (!sessionManager.isLoggedIn()) {
            Intent intent = new Intent(getApplicationContext(), SignupActivity.class);
            startActivity(intent);
            finish();
        } else {
            shareButton = (ImageButton) findViewById(R.id.btn_share);
            rateUsButton = (ImageButton) findViewById(R.id.btn_rateus);
            logoutButton = (ImageButton) findViewById(R.id.action_logout);
            referHistoryButton = (ImageButton) findViewById(R.id.referhis);
            referHistoryButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    openReferScreen();

                }
            });
            payHistoryButton = (ImageButton) findViewById(R.id.payhistory);
            payHistoryButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    openPayHistoryScreen();

                }
            });
            noticeText = (TextView) findViewById(R.id.txtNotice);
            referLabel = (TextView) findViewById(R.id.referLabel);

            shareButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    openInviteScreen();
                }
            });
            rateUsButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    openPlayStore();
                }
            });
            logoutButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                        showLogoutDialog();
                }
            });

            HashMap<String, String> user = sessionManager.getUserDetails();
            // "apikey" is the key SessionManager's user map uses for the api key.
            apiKey = user.get("apikey");
            // These ids come from the last saveAppConfig; before any fetch has succeeded they are
            // whatever SessionManager returns unset.
            adUnitId = sessionManager.getAdUnitId();
            appId = sessionManager.getAppId();
            MobileAds.initialize(this, appId);
            AdView mAdView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            AdView mAdView2 = (AdView) findViewById(R.id.adView2);
            AdRequest adRequest1 = new AdRequest.Builder().build();
            mAdView2.loadAd(adRequest1);
            // show is called right after the load is requested, so the ad only appears at launch
            // if one is already available.
            sendSmsAd = new InterstitialAd(this);
            sendSmsAd.setAdUnitId(adUnitId);
            sendSmsAd.loadAd(new AdRequest.Builder().build());
            // After the screen starts, sendSmsAd is reloaded so the next tap can show it, then
            // commonAd follows.
            sendSmsAd.setAdListener(new AdListener() {
                public void onAdClosed() {
                    startActivity(new Intent(MainActivity.this, SendSms.class));
                    sendSmsAd.loadAd(new AdRequest.Builder().build());
                    commonAd.loadAd(new AdRequest.Builder().build());
                    commonAd.show();

                }
            });
            sendSmsAd.show();

            earnAd = new InterstitialAd(this);
            earnAd.setAdUnitId(adUnitId);
            earnAd.loadAd(new AdRequest.Builder().build());

            // Close callbacks run later on the main thread, after onCreate returns, so the
            // listeners set above can rely on commonAd being created here.
            commonAd = new InterstitialAd(this);
            commonAd.setAdUnitId(adUnitId);
            commonAd.loadAd(new AdRequest.Builder().build());
            // Unlike the other close listeners, this one does not reload earnAd; earn() requests a
            // load on every tap instead.
            earnAd.setAdListener(new AdListener() {
                public void onAdClosed() {
                    startActivity(new Intent(MainActivity.this, Fun_Ern_Activity.class));
                    commonAd.loadAd(new AdRequest.Builder().build());
                    commonAd.show();

                }
            });

            payAd = new InterstitialAd(this);
            payAd.setAdUnitId(adUnitId);
            payAd.loadAd(new AdRequest.Builder().build());
            payAd.setAdListener(new AdListener() {
                public void onAdClosed() {
                    startActivity(new Intent(MainActivity.this, Pay_Activity.class));
                    payAd.loadAd(new AdRequest.Builder().build());
                    commonAd.loadAd(new AdRequest.Builder().build());
                    commonAd.show();

                }
            });


            referAd = new InterstitialAd(this);
            referAd.setAdUnitId(adUnitId);
            referAd.loadAd(new AdRequest.Builder().build());
            referAd.setAdListener(new AdListener() {
                public void onAdClosed() {
                    startActivity(new Intent(MainActivity.this, ReferActivity.class));
                    referAd.loadAd(new AdRequest.Builder().build());
                    commonAd.loadAd(new AdRequest.Builder().build());
                    commonAd.show();

                }
            });

            payHistoryAd = new InterstitialAd(this);
            payHistoryAd.setAdUnitId(adUnitId);
            payHistoryAd.loadAd(new AdRequest.Builder().build());
            payHistoryAd.setAdListener(new AdListener() {
                public void onAdClosed() {
                    startActivity(new Intent(MainActivity.this, PayhistryActivity.class));
                    payHistoryAd.loadAd(new AdRequest.Builder().build());
                    commonAd.loadAd(new AdRequest.Builder().build());
                    commonAd.show();

                }
            });

            inviteAd = new InterstitialAd(this);
            inviteAd.setAdUnitId(adUnitId);
            inviteAd.loadAd(new AdRequest.Builder().build());
            inviteAd.setAdListener(new AdListener() {
                public void onAdClosed() {
                    startActivity(new Intent(MainActivity.this, InviteFriendActivity.class));
                    inviteAd.loadAd(new AdRequest.Builder().build());
                    commonAd.loadAd(new AdRequest.Builder().build());
                    commonAd.show();

                }
            });
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            apiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
        }
    }

    /**
     * Keeps the menu before fetching because the response handler writes the points title into it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        this.menu = menu;
        fetchAppInfo();
        return true;
    }

    /**
     * Logout is consumed here; check-update refetches the info, which may show the update dialog,
     * and then falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_logout) {
                showLogoutDialog();
            return true;
        } else if (id == R.id.action_check_update) {
            fetchAppInfo();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Connects the client before starting indexing with a freshly built action.
     */
    @Override
    public void onStart() {
        super.onStart();
        apiClient.connect();
        AppIndex.AppIndexApi.start(apiClient, buildAppIndexAction());
    }

    /**
     * Ends indexing before disconnecting the client that started it.
     */
    @Override
    public void onStop() {
        super.onStop();
        AppIndex.AppIndexApi.end(apiClient, buildAppIndexAction());
        apiClient.disconnect();
    }

    /**
     * Shows payAd if one is ready, whose close listener opens the payout screen; otherwise opens
     * it directly.
     */
    public void payout(View view) {
        AdRequest adRequest = new AdRequest.Builder().build();
        payAd.loadAd(adRequest);
        if (payAd.isLoaded()) {
            payAd.show();
        } else {
            startActivity(new Intent(this, Pay_Activity.class));
        }
    }

    /**
     * Shows sendSmsAd if one is ready, whose close listener opens SendSms; otherwise opens it
     * directly.
     */
    public void sendSms(View view) {
        AdRequest adRequest = new AdRequest.Builder().build();
        sendSmsAd.loadAd(adRequest);
        if (sendSmsAd.isLoaded()) {
            sendSmsAd.show();
        } else {
            startActivity(new Intent(this, SendSms.class));
        }
    }


}
