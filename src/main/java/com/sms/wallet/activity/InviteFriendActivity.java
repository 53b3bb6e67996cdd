/*
 * Shows the user's referral code and notice and lets them share it. onCreate reads the API key and
 * ad ids from SessionManager, loads two banner ads, wires the invite button and calls
 * fetchReferInfo. fetchReferInfo posts the key to refer_info.php and stores the returned code in
 * referCode. shareApp builds a plain-text ACTION_SEND message from string resources, that code and
 * the package name.
 */
package com.sms.wallet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.sms.wallet.R;
import com.sms.wallet.app.MyApplication;
import com.sms.wallet.helper.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteFriendActivity extends AppCompatActivity {

    private static String TAG = SignupActivity.class.getSimpleName();

    Button inviteButton;
    TextView referInfoText, referCodeText;

    private SessionManager sessionManager;
    /**
     * referCode is set only by a successful fetchReferInfo reply and is read by shareApp.
     */
    String apiKey, appId, adUnitId, sessionAppId, referCode;

    /* Share code with app name */
    private void shareApp(){
        // ACTION_SEND with type text/plain lets the system offer any app that accepts shared text.
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        // The parts are joined with no separators, so spacing depends on the string resources; the
        // package name goes after app_link.
        sharingIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + getResources().getString(R.string.share_msg) + referCode + getResources().getString(R.string.app_link) + this.getPackageName());
        sharingIntent.setType("text/plain");
        startActivity(sharingIntent);
    }

    /* Fetch refer information. */
    private void fetchReferInfo(){
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://wallet-api.example/SDK/refer_info.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, response.toString());

                try {
                    JSONObject responce = new JSONObject(response);
                    // The code is kept in a field so shareApp can use it; a missing key throws
                    // here and leaves any earlier value.
                    referCode = responce.getString("refercode");
                    String referNotice = responce.getString("refer_notice");
                    referInfoText.setText(referNotice);
                    referCodeText.setText(referCode);


                } catch (JSONException e) {
                    // JSON errors and network errors both show the same no-connection text.
                    Toast.makeText(getApplicationContext(),
                            "Error: " + "No Internet Connection \n Please check you Internet Connection",
                            Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),
                        "Error: " + "No Internet Connection \n Please check you Internet Connection",
                        Toast.LENGTH_SHORT).show();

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

        // 60-second timeout and one retry; the multiplier of 1.0 keeps the retry at 60 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                1.0f));

        MyApplication.getInstance().addToRequestQueue(request);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friend);






        /* get information from session */

        sessionManager = new SessionManager(getApplicationContext());
        HashMap<String, String> user = sessionManager.getUserDetails();
        apiKey = user.get("apikey");
        // Two app ids are read: app_id from the user details initialises Mobile Ads, and the
        // session's getAppId value goes into sessionAppId.
        appId = user.get("app_id");
        adUnitId = sessionManager.getAdUnitId();
        sessionAppId = sessionManager.getAppId();

        //initialize google ads
        MobileAds.initialize(this, appId);
        AdView mAdView1 = (AdView) findViewById(R.id.adView);
        AdRequest adRequest1 = new AdRequest.Builder().build();
        mAdView1.loadAd(adRequest1);

        AdView mAdView2 = (AdView) findViewById(R.id.adView2);
        AdRequest adRequest2 = new AdRequest.Builder().build();
        mAdView2.loadAd(adRequest2);

        // initialize ui components of invite activity
        inviteButton = (Button)findViewById(R.id.btn_invite);
        referInfoText = (TextView)findViewById(R.id.referinfo);
        referCodeText = (TextView)findViewById(R.id.referCode);

        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareApp();
            }
        });

        // Called after the views are bound, because the reply writes into referInfoText and
        // referCodeText.
        fetchReferInfo();

    }
}
