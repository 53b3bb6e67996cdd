/*
 * Runs the earn-by-ad screen. On start it fetches display texts and toast messages from
 * earninfo.php, turns the user away while a cooldown or daily limit stored in SharedPreferences is
 * active, and loads a banner and an interstitial ad. Views shows the interstitial when it is ready
 * and attaches a listener that records a watch deadline when the ad opens or the user leaves the
 * app. When the ad closes, the listener compares that deadline with the clock. Only a close at or
 * after the deadline sets a 380-second cooldown, counts the earning in updateEarnLimit and posts
 * an encrypted request through addPoints. State is shared through three preference files (ads,
 * Andro and limit), all holding whole epoch seconds.
 */
package com.sms.wallet.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.sms.wallet.R;
import com.sms.wallet.app.MyApplication;
import com.sms.wallet.helper.SessionManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Fun_Ern_Activity extends AppCompatActivity{
    private static String TAG = SignupActivity.class.getSimpleName();


    String noInternetMessage;
    String statusMessage;

    /**
     * Seconds left in the leave-the-app countdown, rewritten on each timer tick and shown in its
     * toast.
     */
    long remainingSeconds;


    private SessionManager sessionManager;
    /**
     * Session API key read in onCreate and sent as the key parameter; addPoints replaces it with
     * the hex-encoded encrypted request body, so later requests send that value instead.
     */
    String apiKey;
    String appId;
    String adUnitId;

    TextView earnNoticeText, earnNotice2Text, adsButtonText;
    String earnAmount ;
    /**
     * Toast texts from earninfo.php: 1 while the ad loads, 2 when it is shown, 3 when it opens, 4
     * when the user leaves the app. They stay null until that reply arrives.
     */
    String adClickToast1, adClickToast2, adClickToast3, adClickToast4;
    /**
     * Reassigned between the ads file (watch deadline) and the Andro file (cooldown between
     * earnings), so the field holds whichever file was opened last.
     */
    SharedPreferences adsPrefs, limitPrefs;

    private InterstitialAd interstitialAd;
    CryptoHelper cryptoHelper = new CryptoHelper();
    JSONObject requestBody;
    /**
     * Random UUIDs placed in the add-point request body.
     */
    String userId, id1, id2;


    /**
     * Function to add points.
     *
     * @throws Exception
     */
    private void addPoints() throws Exception {

        // Each call draws three new random UUIDs, so these fields differ on every add-point body.
        userId = UUID.randomUUID().toString();
        id1 = UUID.randomUUID().toString();
        id2 = UUID.randomUUID().toString();
        requestBody = new JSONObject();
        requestBody.put("id1", id1);
        requestBody.put("key", apiKey);
        requestBody.put("id2", id2);
        requestBody.put("id", userId);


        // The JSON body, which still holds the earlier apiKey, is passed to cryptoHelper.encrypt
        // and hex-encoded. The result overwrites apiKey and is what getParams posts as key.
        apiKey = CryptoHelper.bytesToHex(cryptoHelper.encrypt(requestBody.toString()));

        StringRequest request = new StringRequest(Request.Method.POST,
                "https://wallet-api.example/SDK/include/add_point_6.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, response.toString());
                try {
                    JSONObject responce = new JSONObject(response);

                    String status = responce.getString("status");
                    String statusMessage = responce.getString("statusMessage");
                    // Both outcomes show the server's statusMessage in the same success-styled
                    // toast; any other status value shows nothing.
                    if(status.equals("FAILURE")){
                        LayoutInflater inflater=getLayoutInflater();
                        View view=inflater.inflate(R.layout.toastcustom_success,(ViewGroup)findViewById(R.id.toastcustom));
                        TextView text=(TextView)view.findViewById(R.id.texttoast);
                        text.setText(statusMessage);
                        Toast t=new Toast(getBaseContext());
                        t.setView(view);
                        t.setDuration(Toast.LENGTH_LONG);
                        t.show();
                    }
                    else if(status.equals("SUCCESS")){
                        LayoutInflater inflater=getLayoutInflater();
                        View view=inflater.inflate(R.layout.toastcustom_success,(ViewGroup)findViewById(R.id.toastcustom));
                        TextView text=(TextView)view.findViewById(R.id.texttoast);
                        text.setText(statusMessage);
                        Toast t=new Toast(getBaseContext());
                        t.setView(view);
                        t.setDuration(Toast.LENGTH_LONG);
                        t.show();
                    }




                } catch (JSONException e) {

                    // Reached when the reply is not JSON or lacks status or statusMessage.
                    Toast.makeText(getApplicationContext(),
                            "Error: " + e.getMessage(),
                            Toast.LENGTH_LONG).show();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("key", apiKey);

                Log.e(TAG, "Posting params: " + params.keySet());

                return params;
            }

        };

        // 60-second timeout and one retry; the backoff multiplier of 1.0 keeps the retry at 60
        // seconds too.
        request.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                1.0f));

        MyApplication.getInstance().addToRequestQueue(request);
    }



    /**
     * Counts one more earning in the limit file and stamps time with the current epoch second.
     * Once the count read here is already 50 or more, time is pushed a day ahead, which onCreate
     * treats as the daily lockout. Example: todayEarn 50 at second 1000 stores 51 and time 87400.
     */
    private void updateEarnLimit(){
        Long thisTime = System.currentTimeMillis()/1000;
        limitPrefs = getSharedPreferences("limit", 0);
        Long todayEarn = limitPrefs.getLong("todayEarn", 0);

        //Increase earning times.
        Long newTodayEarn = todayEarn + 1L;


        limitPrefs = getSharedPreferences("limit", 0);
        SharedPreferences.Editor editor = limitPrefs.edit();
        editor.putLong("time", thisTime);
        editor.putLong("todayEarn", newTodayEarn);
        editor.commit();

        // Tests the value from before the increment, so the lockout starts on the call that stores
        // 51.
        if(todayEarn >= 50){
            // 24*60*60 = 86400 seconds.
            Long limitTime = thisTime + 24*60*60;
            limitPrefs = getSharedPreferences("limit", 0);
            SharedPreferences.Editor editor3 = limitPrefs.edit();
            editor3.putLong("time", limitTime);
            editor3.putLong("todayEarn", newTodayEarn);
            editor3.commit();
        }
    }

    public void Views(View view){
        // Starts a load when no ad is ready. The load runs asynchronously, so the check below
        // usually sees it still loading and shows adClickToast1.
        if(!interstitialAd.isLoaded()) interstitialAd.loadAd(new AdRequest.Builder().build());

        if(interstitialAd.isLoading()){
            //Show loading text notice.
            LayoutInflater inflater=getLayoutInflater();
            View layout=inflater.inflate(R.layout.toastcustom_warning,(ViewGroup)findViewById(R.id.toastcustom));
            TextView text=(TextView)layout.findViewById(R.id.texttoast);
            text.setText(adClickToast1);
            Toast t=new Toast(getBaseContext());
            t.setView(layout);
            t.setDuration(Toast.LENGTH_LONG);
            t.show();

        } else if(interstitialAd.isLoaded()){
            // The listener is attached after show() on each loaded click, replacing any earlier
            // one.
            interstitialAd.show();
            //Show successfully loaded notice.
            LayoutInflater inflater=getLayoutInflater();
            View layout=inflater.inflate(R.layout.toastcustom_warning,(ViewGroup)findViewById(R.id.toastcustom));
            TextView text=(TextView)layout.findViewById(R.id.texttoast);
            text.setText(adClickToast2);
            Toast t=new Toast(getBaseContext());
            t.setView(layout);
            t.setDuration(Toast.LENGTH_LONG);
            t.show();

            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                    LayoutInflater inflater=getLayoutInflater();
                    View layout=inflater.inflate(R.layout.toastcustom_success,(ViewGroup)findViewById(R.id.toastcustom));
                    TextView text=(TextView)layout.findViewById(R.id.texttoast);
                    text.setText(adClickToast3);
                    Toast t=new Toast(getBaseContext());
                    t.setView(layout);
                    t.setDuration(Toast.LENGTH_LONG);
                    t.show();


                    // Opening the ad sets a 22-second watch deadline in the ads file; for example,
                    // opening at second 1000 gives lTemp 1022.
                    Long userPressClick = System.currentTimeMillis()/1000;
                    adsPrefs = getSharedPreferences("ads", 0);
                    SharedPreferences.Editor editor2 = adsPrefs.edit();

                    Long stemp = userPressClick;
                    Long ltemp = userPressClick + 22;

                    editor2.putLong("Stemp", stemp);
                    editor2.putLong("lTemp", ltemp);
                    // Editor.clear() is applied before the puts on commit, whatever the call
                    // order, so this drops every other key in the ads file and keeps Stemp and
                    // lTemp.
                    editor2.clear();
                    editor2.commit();
                }

                @Override
                public void onAdClosed() {

                    adsPrefs = getSharedPreferences("ads", 0);
                    Long lTemp = adsPrefs.getLong("lTemp", 0);
                    /* ------- L = 22+Stemp, or 15+Stemp after leaving the app ------- */
                    Long Curtime = System.currentTimeMillis()/1000;

                    // The close earns only at or after the deadline. With lTemp 1022, closing at
                    // 1010 shows the failure toast and closing at 1030 awards.
                    if(lTemp <= Curtime){

                        // finish() does not stop this callback, so the cooldown, limit and
                        // addPoints steps below still run.
                        startActivity(new Intent(Fun_Ern_Activity.this, MainActivity.class));
                        finish();

                        /* ------- Update Ads Delay Temp ------- */
                        Long userPressClick = System.currentTimeMillis()/1000;
                        adsPrefs = getSharedPreferences("Andro", 0);
                        SharedPreferences.Editor editor2 = adsPrefs.edit();
                        Long stemp = userPressClick;
                        // Sets the cooldown until the next earn to 380 seconds after this close,
                        // in the Andro file that onCreate checks.
                        Long ltemp = userPressClick + 380;
                        editor2.putLong("Stemp", stemp);
                        editor2.putLong("lTemp", ltemp);
                        editor2.apply();
                        /* ------- End Update ------- */


                        Long thisTime = System.currentTimeMillis()/1000;
                        limitPrefs = getSharedPreferences("limit", 0);
                        SharedPreferences.Editor limitEditor = limitPrefs.edit();
                        // time is written here and again inside updateEarnLimit, which may move it
                        // a day ahead.
                        limitEditor.putLong("time", thisTime);
                        limitEditor.commit();

                        updateEarnLimit();

                        // Any exception while building the request is caught and discarded, so
                        // nothing is shown for it.
                        try {
                            addPoints();
                        } catch (Exception e) {
                        }

                    } else {
                        // Code to show Sorry point Not Added
                        statusMessage = "Sorry! Point Not Added Point Because You can't Run 15 Sec ADds";

                        LayoutInflater inflater2=getLayoutInflater();
                        View layout2=inflater2.inflate(R.layout.toastcustom_fail,(ViewGroup)findViewById(R.id.toastcustom));
                        TextView text2=(TextView)layout2.findViewById(R.id.texttoast);
                        text2.setText(statusMessage);
                        Toast t2=new Toast(getBaseContext());
                        t2.setView(layout2);
                        t2.setDuration(Toast.LENGTH_LONG);
                        t2.show();
                    }
                }

                @Override
                public void onAdLeftApplication() {
                    // Leaving the app moves the deadline to 15 seconds from now, overwriting the
                    // 22-second one from onAdOpened, and starts a matching countdown of toasts.
                    Long userPressClick = System.currentTimeMillis()/1000;
                    adsPrefs = getSharedPreferences("ads", 0);
                    SharedPreferences.Editor editor2 = adsPrefs.edit();
                    Long stemp = userPressClick;
                    Long ltemp = userPressClick + 15;
                    editor2.putLong("Stemp", stemp);
                    editor2.putLong("lTemp", ltemp);
                    editor2.clear();
                    editor2.commit();

                    LayoutInflater inflater=getLayoutInflater();
                    View layout=inflater.inflate(R.layout.toastcustom_timer,(ViewGroup)findViewById(R.id.toastcustom));
                    TextView text=(TextView)layout.findViewById(R.id.texttoast);
                    text.setText(adClickToast4);
                    Toast t=new Toast(getBaseContext());
                    t.setView(layout);
                    t.setDuration(Toast.LENGTH_LONG);
                    t.show();

                    // 15000 ms in total with a tick about every 1000 ms; each tick shows the whole
                    // seconds left, so 14600 ms shows 14. The countdown only displays time,
                    // because the award check in onAdClosed uses lTemp.
                    new CountDownTimer(15000, 1000) {
                        // 15 seconds count start.
                        @Override
                        public void onTick(long millisUntilFinished) {
                            //Show each second message.
                            remainingSeconds = (millisUntilFinished / 1000);
                            statusMessage = "Please Wait " + remainingSeconds + " Sec to Earn Point...";
                            LayoutInflater inflater=getLayoutInflater();
                            View layout=inflater.inflate(R.layout.toastcustom_timer,(ViewGroup)findViewById(R.id.toastcustom));
                            TextView text=(TextView)layout.findViewById(R.id.texttoast);
                            text.setText(statusMessage);
                            Toast t=new Toast(getBaseContext());
                            t.setView(layout);
                            t.setDuration(Toast.LENGTH_LONG);
                            t.show();


                            //Show text notice with countdown.
                        }

                        @Override
                        public void onFinish() {
                            //on wait time finish show message "Thanks for waiting"
                            statusMessage = "Thanks! for wait Now Come Back." ;

                            LayoutInflater inflater=getLayoutInflater();
                            View layout=inflater.inflate(R.layout.toastcustom_success,(ViewGroup)findViewById(R.id.toastcustom));
                            TextView text=(TextView)layout.findViewById(R.id.texttoast);
                            text.setText(statusMessage);
                            Toast t=new Toast(getBaseContext());
                            t.setView(layout);
                            t.setDuration(Toast.LENGTH_LONG);
                            t.show();
                            //Show text notice "Thanks for Wait".
                        }
                    }.start();
                    remainingSeconds = (remainingSeconds + 1);

                }
            });

        } else {
            // Reached when no ad is loaded and none is loading, for example after a failed load;
            // the screen then returns to MainActivity.
            statusMessage = "Sorry!! No ADds Found Now Please Come Back After 5 Mint";

            LayoutInflater inflater=getLayoutInflater();
            View layout=inflater.inflate(R.layout.toastcustom_warning,(ViewGroup)findViewById(R.id.toastcustom));
            TextView text=(TextView)layout.findViewById(R.id.texttoast);
            text.setText(statusMessage);
            Toast t=new Toast(getBaseContext());
            t.setView(layout);
            t.setDuration(Toast.LENGTH_LONG);
            t.show();

            startActivity(new Intent(Fun_Ern_Activity.this, MainActivity.class));
            finish();
        }

    }


    /**
     * Loads session values and requests the screen texts, then turns the user away while the
     * cooldown or daily lockout is active, and finally loads the banner and interstitial ads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earn);






        // The Andro file holds the between-earnings cooldown written by onAdClosed.
        adsPrefs = getSharedPreferences("Andro", 0);

        sessionManager = new SessionManager(getApplicationContext());
        HashMap<String, String> user = sessionManager.getUserDetails();
        apiKey = user.get("apikey");
        adUnitId = sessionManager.getAdUnitId();
        appId = sessionManager.getAppId();

        earnNoticeText = (TextView) findViewById(R.id.earnnotice);

        adsButtonText = (TextView) findViewById(R.id.ads);

        earnNotice2Text = (TextView) findViewById(R.id.earnnotice2);

        // Fills the three text views and the four ad toast strings.
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://wallet-api.example/SDK/include/earninfo.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, response.toString());

                try {
                    JSONObject responce = new JSONObject(response);


                    String EarnNoticeText = responce.getString("Earnnotice");
                    earnNoticeText.setText(EarnNoticeText);
                    String adsButton = responce.getString("Earnbutton");
                    adsButtonText.setText(adsButton);

                    String EarnNoticeText2 = responce.getString("Earnnotice2");
                    earnNotice2Text.setText(EarnNoticeText2);

                    adClickToast1 = responce.getString("Ad_click_toast_1");
                    adClickToast2 = responce.getString("Ad_click_toast_2");
                    adClickToast3 = responce.getString("Ad_click_toast_3");
                    adClickToast4 = responce.getString("Ad_click_toast_4");



                } catch (JSONException e) {
                    // A reply that is not JSON or lacks one of the keys is also reported as no
                    // connection.
                    noInternetMessage = "No Internet Connection \n Please Check You Internet Connection";

                    LayoutInflater inflater=getLayoutInflater();
                    View layout=inflater.inflate(R.layout.toastcustom_warning,(ViewGroup)findViewById(R.id.toastcustom));
                    TextView text=(TextView)layout.findViewById(R.id.texttoast);
                    text.setText(noInternetMessage);
                    Toast t=new Toast(getBaseContext());
                    t.setView(layout);
                    t.setDuration(Toast.LENGTH_LONG);
                    t.show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error: " + error.getMessage());

                noInternetMessage = "No Internet Connection \n Please Check You Internet Connection";

                LayoutInflater inflater=getLayoutInflater();
                View layout=inflater.inflate(R.layout.toastcustom_warning,(ViewGroup)findViewById(R.id.toastcustom));
                TextView text=(TextView)layout.findViewById(R.id.texttoast);
                text.setText(noInternetMessage);
                Toast t=new Toast(getBaseContext());
                t.setView(layout);
                t.setDuration(Toast.LENGTH_LONG);
                t.show();

            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("key", apiKey);

                Log.e(TAG, "Posting params: " + params.keySet());

                return params;
            }

        };

        /*----- To Get Earn Value -----*/
        StringRequest earnAmountRequest = new StringRequest(Request.Method.POST,
                "https://wallet-api.example/SDK/include/earninfo.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, response.toString());

                try {
                    JSONObject responce = new JSONObject(response);

                    earnAmount = responce.getString("Amount");

                } catch (JSONException e) {

                    Toast.makeText(getApplicationContext(),
                            "Error: " + e.getMessage(),
                            Toast.LENGTH_LONG).show();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("key", apiKey);

                Log.e(TAG, "Posting params: " + params.keySet());

                return params;
            }

        };

        request.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                1.0f));

        MyApplication.getInstance().addToRequestQueue(request);
        // The Amount request keeps Volley's default retry policy, since only the first request
        // gets the 60-second policy.
        MyApplication.getInstance().addToRequestQueue(earnAmountRequest);

        /* ------------- Paid Limit ------------- */

        Long lTemp = adsPrefs.getLong("lTemp",0);

        Long Curtime = System.currentTimeMillis()/1000;
        // Seconds left in the cooldown; for example, lTemp 1380 at second 1100 gives 280. The
        // value is used only in the branch where it is positive.
        Long pastTime = lTemp - Curtime;

        // Daily limit of paid ad clicks.
        limitPrefs = getSharedPreferences("limit", 0);

        Long pastEarnTime = limitPrefs.getLong("time", 0);


        // The cooldown is checked first; the daily lockout is checked only when no cooldown is
        // active.
        if(lTemp > Curtime){

            statusMessage = "More Earn Please Come Back After " + pastTime + " Seconds";

            LayoutInflater inflater=getLayoutInflater();
            View layout=inflater.inflate(R.layout.toastcustom_warning,(ViewGroup)findViewById(R.id.toastcustom));
            TextView text=(TextView)layout.findViewById(R.id.texttoast);
            text.setText(statusMessage);
            Toast t=new Toast(getBaseContext());
            t.setView(layout);
            t.setDuration(Toast.LENGTH_LONG);
            t.show();

            startActivity(new Intent(Fun_Ern_Activity.this, MainActivity.class));
            finish();
        } else if(pastEarnTime > Curtime){

            // Each blocked visit during the lockout resets the counter to zero, so counting starts
            // fresh once the day has passed.
            limitPrefs = getSharedPreferences("limit", 0);
            SharedPreferences.Editor editor = limitPrefs.edit();
            editor.putLong("todayEarn", 0);
            editor.commit();

            // Integer division truncates, so 7199 seconds gives 119 minutes and 1 hour.
            Long remainingLimitSecond = pastEarnTime - Curtime;
            Long remainingLimitMinut = remainingLimitSecond/60;
            Long remainingLimitHour = remainingLimitMinut/60;

            statusMessage = "Today Earning Limit if You want More Earn Come Back Tomorrow.\n Your Waiting Time is " + remainingLimitSecond  + " Seconds Means " + remainingLimitHour + " Hour";
            //Show date time limit.

            LayoutInflater inflater=getLayoutInflater();
            View layout=inflater.inflate(R.layout.toastcustom_warning,(ViewGroup)findViewById(R.id.toastcustom));
            TextView text=(TextView)layout.findViewById(R.id.texttoast);
            text.setText(statusMessage);
            Toast t=new Toast(getBaseContext());
            t.setView(layout);
            t.setDuration(Toast.LENGTH_LONG);
            t.show();

            // As in the cooldown branch, finish() does not end onCreate, so the ad setup below
            // still runs.
            startActivity(new Intent(Fun_Ern_Activity.this, MainActivity.class));
            finish();
        }
        /* ------------- End Paid Limit ------------- */


        MobileAds.initialize(this, appId);
        // Mobile Ads is initialised with the app id from the session before the banner loads.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // The interstitial is created once here and reused by every Views call.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.show();

    }
}
