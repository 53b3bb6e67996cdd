/*
 * Collects sign-up details, POSTs them to the backend through the app's Volley queue, and on a
 * SUCCESS reply stores the returned api key and amount in SessionManager before moving to
 * MainActivity. Any other status shows the server's message, while a network error or an
 * unreadable reply shows a no-connection toast. The session write has to finish before
 * MainActivity starts, since that screen sends users without a session back to sign-up.
 */
package com.sms.wallet.activity;

import android.content.Intent;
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
import com.sms.wallet.R;
import com.sms.wallet.app.MyApplication;
import com.sms.wallet.helper.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs a new user up with mobile, email and an optional refer code from a friend, then opens
 * MainActivity.
 */
public class SignupActivity extends AppCompatActivity {
    private static String TAG = SignupActivity.class.getSimpleName();
    private SessionManager session;
    EditText mobileField;
    EditText emailField;
    EditText referField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        session = new SessionManager(getApplicationContext());
        mobileField = (EditText) findViewById(R.id.mobile);
        emailField = (EditText) findViewById(R.id.email);
        referField = (EditText) findViewById(R.id.refer);
    }

    /**
     * Takes a View so it can serve as a click handler; fields are trimmed first, so input of only
     * spaces counts as empty, and refer alone may stay empty and is then sent as "".
     */
    public void signup(View view) {
        String mobile = mobileField.getText().toString().trim();
        String email = emailField.getText().toString().trim();
        String refer = referField.getText().toString().trim();
        if (mobile.length() != 0 && email.length() != 0) {
            register(mobile, email, refer);
        } else {
            Toast.makeText(getApplicationContext(), "Please enter your details", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs asynchronously: both listeners are called later on the main thread, after this method
     * has already returned.
     */
    private void register(final String mobile, final String email, final String refer) {
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://backend.example/SDK/include/register.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (jObj.getString("status").equals("SUCCESS")) {
                        // Saved before starting MainActivity so its login check finds the session;
                        // the amount is kept as the server's string.
                        session.createLoginSession(jObj.getString("apikey"), mobile, email, jObj.getString("Amount"));
                        startActivity(new Intent(SignupActivity.this, MainActivity.class));
                        // Finishing removes sign-up from the back stack, so Back from MainActivity
                        // does not return here.
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), jObj.getString("statusMessage"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A reply that is not JSON or lacks status, apikey, Amount or statusMessage
                    // lands here and shows the same text as a failed connection.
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
                // Volley sends this map as the form-encoded POST body; the final parameters
                // captured above are read when the request is sent.
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile", mobile);
                params.put("email", email);
                params.put("refer", refer);
                return params;
            }

        };
        // 60-second timeout with one retry; with multiplier 1.0 Volley grows the timeout by 60000
        // × 1.0 to 120 seconds for the retry.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        // The queue is created on first use, so wallet.server must be set before the first request
        // to take effect.
        MyApplication.getInstance().addToRequestQueue(request);
    }
}
