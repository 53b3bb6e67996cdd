/*
 * Sends a text message through a server endpoint, charging one unit of a locally stored balance
 * per send and showing an interstitial ad. onCreate reads the API key, the balance "amt" and the
 * ad unit id from SessionManager, then preloads the interstitial. sendSms, a click handler, checks
 * the balance and the two input fields. It writes the balance minus one to SharedPreferences and
 * calls sendSmsRequest to post the number, text and key. On a parseable reply it shows the
 * returned status and returns to MainActivity.
 */
package com.sms.wallet.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.sms.wallet.R;
import com.sms.wallet.app.MyApplication;
import com.sms.wallet.helper.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SendSms extends AppCompatActivity {

    private static String logTag = SignupActivity.class.getSimpleName();

    /**
     * All fields read here are captured once; sendSms relies on amount, and sendSmsRequest relies
     * on apiKey.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_sms);
        session = new SessionManager(getApplicationContext());
        HashMap<String, String> user = session.getUserDetails();
        apiKey = user.get("apikey");
        adUnitId = session.getAdUnitId();
        userEmail = session.getEmail();
        // The balance is held as a string and parsed on every click in sendSms.
        amount = user.get("amt");
         interstitialAd = new InterstitialAd(this);
        // The ad unit must be set before the first loadAd, which preloads an ad for the first
        // click.
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
    /**
     * The parameters are final so that the anonymous getParams override can read them when Volley
     * builds the body.
     */
    private void sendSmsRequest(final String numbers, final String message){

        StringRequest sendsms = new StringRequest(
                Request.Method.POST, "https://smswallet.example/SDK/include/sendsms.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(logTag, response.toString());
                try {
                    // The reply must be JSON with a "status" string; the toast shows that value
                    // followed by "fully".
                    JSONObject jsonObject=new JSONObject(response);
                    String status = jsonObject.getString("status");
                    Toast.makeText(getApplicationContext(), "Sms Send " + status +"fully", Toast.LENGTH_LONG).show();
                    // On success, this opens MainActivity and finishes this screen, so Back does
                    // not return to the filled form.
                    Intent intent = new Intent(SendSms.this ,MainActivity.class);
                    startActivity(intent);
                    finish();
                } catch (JSONException e) {
                    // A reply without valid JSON or a status shows the parser's message and leaves
                    // the user on this screen.
                    Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(logTag, "Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // The form body carries to, sms and key; only the names are logged.
                Map<String, String> smsparams = new HashMap<String, String>();
                smsparams.put("to", numbers);
                smsparams.put("sms", message);
                smsparams.put("key", apiKey);
                Log.e(logTag, "Posting params: " + smsparams.keySet());
                return smsparams;
            }

        };
        // Allows 60000 ms for the first attempt, with Volley's default retries and backoff
        // multiplier.
        sendsms.setRetryPolicy(new DefaultRetryPolicy(60000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().addToRequestQueue(sendsms);
    }

    /**
     * Public and taking a View so a layout can bind it as an onClick handler. It requests a fresh
     * interstitial and shows it before reading the form.
     */
    public void sendSms(View view){
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.show();
        toField = (EditText) findViewById(R.id.to);
        smsField = (EditText) findViewById(R.id.sms);
        String to = toField.getText().toString().trim() ;
        String SMS = smsField.getText().toString().trim() ;
        // Example: amount "5" passes the check, and "4" is written back below; "0" or a negative
        // value instead sends the user to MainActivity.
        Integer amt =Integer.valueOf(amount);
        if(amt<= 0) {
                Toast.makeText(getApplicationContext(), "Your Amount Is Low Please Earn Point", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }

        else {
            // Both fields must be non-empty after trimming; otherwise nothing is charged or sent.
            if (to.length() != 0 && SMS.length() != 0) {
                // The decrement is saved before the request is queued, so it stands whatever the
                // server replies.
                String res = String.valueOf(amt - 1);
                // Mode 0 is private mode, and apply writes the new value in the background.
                SharedPreferences sp = this.getSharedPreferences("AndroidHive", 0);
                SharedPreferences.Editor Ed = sp.edit();
                Ed.putString("amt", res);
                Ed.apply();
                sendSmsRequest(to, SMS);
            } else {
                Toast.makeText(getApplicationContext(), "Please enter your details", Toast.LENGTH_SHORT).show();
            }
        }
    }
    String amount;
    String adUnitId;
    String userEmail;
    String apiKey;
    /**
     * Looked up again on every click rather than in onCreate.
     */
    public EditText toField;
    public EditText smsField;
    private SessionManager session;
    private InterstitialAd interstitialAd;
}
