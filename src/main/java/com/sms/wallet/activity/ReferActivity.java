/*
 * Shows the user's referrals as a four-column table (mobile, status, refer date, points) under a
 * banner ad, reusing the payment-history layout. onCreate builds the bold title row and a black
 * dashed divider through buildHeader. It then reads the API key and ad app id from SessionManager
 * and posts the key to the refer-list endpoint through Volley. The response listener turns each
 * REFER_LIST entry into a HistoryItem in the shared items list, then calls populateRows to append
 * one row per item under the header. mainTable must be found before buildHeader runs, and items
 * must be created before the response can arrive.
 */
package com.sms.wallet.activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TableLayout;
import android.widget.TableRow;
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
import com.sms.wallet.helper.HistoryItem;
import com.sms.wallet.helper.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReferActivity extends AppCompatActivity {
    private static String logTag = SignupActivity.class.getSimpleName();
    TableLayout mainTable;
    TableRow row;
    /**
     * Written by the response listener and read by populateRows; it is empty until the server
     * answers.
     */
    ArrayList<HistoryItem> items;
    /**
     * cellOne to cellFour, like row, are reassigned for every data row; only the table keeps the
     * views.
     */
    TextView cellOne;
    TextView cellTwo;
    TextView cellThree;
    TextView cellFour;
    private SessionManager session;
    /**
     * Taken from the session in onCreate and sent as the single "key" parameter.
     */
    String apiKey;
    String appId;

    /**
     * Appends the title row and then a divider row of black dashes to mainTable, which must
     * already be set. The local names come from another screen: "date" holds Mobile, "amount"
     * holds Refer Date and "trid" holds Point. Calling it twice repeats both rows.
     */
    public void buildHeader() {
        // Create a new row to be added.
        row = new TableRow(this);
        row.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        TextView date = new TextView(this);
        date.setText("Mobile");
        date.setTextColor(Color.GRAY);
        date.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        date.setPadding(5, 5, 5, 0);
        row.addView(date);

        TextView status = new TextView(this);
        status.setText("Status");
        status.setTextColor(Color.GRAY);
        status.setPadding(5, 5, 5, 0);
        status.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        row.addView(status);


        TextView amount = new TextView(this);
        amount.setText("Refer Date");
        amount.setTextColor(Color.GRAY);
        amount.setPadding(5, 5, 5, 0);
        amount.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        row.addView(amount);

        TextView trid = new TextView(this);
        trid.setText("Point");
        trid.setTextColor(Color.GRAY);
        trid.setPadding(5, 5, 5, 0);
        trid.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        row.addView(trid);
        // The titles are added first so the data rows appended later fall below them.
        mainTable.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.WRAP_CONTENT));


        // The divider row reuses the same locals with fresh views; each cell holds only ten dashes
        // with no bottom padding.
        row = new TableRow(this);
        row.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
        date = new TextView(this);
        date.setText("----------");
        date.setTextColor(Color.BLACK);
        date.setPadding(5, 0, 0, 0);
        date.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        row.addView(date);
        status = new TextView(this);
        status.setText("----------");
        status.setTextColor(Color.BLACK);
        status.setPadding(5, 0, 0, 0);
        status.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        row.addView(status);
        trid = new TextView(this);
        trid.setText("----------");
        trid.setTextColor(Color.BLACK);
        trid.setPadding(5, 0, 0, 0);
        trid.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        row.addView(trid);
        amount = new TextView(this);
        amount.setText("----------");
        amount.setTextColor(Color.BLACK);
        amount.setPadding(5, 0, 0, 0);
        amount.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        row.addView(amount);
        mainTable.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.WRAP_CONTENT));
    }
    /**
     * Adds one row per HistoryItem in list order, never clearing earlier rows, so each call
     * re-appends every item. An empty list adds nothing. The columns are coloured red, green, blue
     * and black.
     */
    public void populateRows() {
        for (int i = 0; i < items.size(); i++) {

            row = new TableRow(this);
            row.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));

            cellOne = new TextView(this);
            // Cell one holds to_mobile from the response, under the Mobile heading.
            cellOne.setText(items.get(i).getCellOne());
            cellOne.setTextColor(Color.RED);
            cellOne.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            cellOne.setPadding(5, 5, 5, 5);
            row.addView(cellOne);

            cellTwo = new TextView(this);
            cellTwo.setText(items.get(i).getCellTwo());
            cellTwo.setTextColor(Color.GREEN);
            cellTwo.setPadding(5, 5, 5, 5);
            cellTwo.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            row.addView(cellTwo);

            cellThree = new TextView(this);
            cellThree.setText(items.get(i).getCellThree());
            // Cell three, the referral date, is blue, unlike the red and green used for the same
            // column on the payment screen.
            cellThree.setTextColor(Color.BLUE);
            cellThree.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            cellThree.setPadding(5, 5, 5, 5);
            row.addView(cellThree);

            cellFour = new TextView(this);
            cellFour.setText(items.get(i).getCellFour());
            cellFour.setTextColor(Color.BLACK);
            cellFour.setPadding(5, 5, 5, 5);
            cellFour.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            row.addView(cellFour);
            mainTable.addView(row, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.WRAP_CONTENT));
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the payment-history layout, so both screens need the maintable and adView ids from
        // it.
        setContentView(R.layout.activity_payhistry);
        mainTable = (TableLayout) findViewById(R.id.maintable);
        // The header is drawn before the list exists, so it shows at once while the request is
        // pending.
        buildHeader();
        items = new ArrayList<>();
        session = new SessionManager(getApplicationContext());
        HashMap<String, String> user = session.getUserDetails();
        // The session map keys are "apikey" and "app_id"; missing entries come back as null.
        apiKey = user.get("apikey");
        appId = user.get("app_id");
        // Ads are initialized with the session app id before the banner request is made.
        MobileAds.initialize(this,appId);
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // A form POST whose body Volley builds from getParams when it sends.
        StringRequest referreq = new StringRequest(
                Request.Method.POST, "https://smswallet.example/SDK/refer_list.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(logTag, response.toString());
                try {
                    // The expected body is an object with a REFER_LIST array of objects holding
                    // to_mobile, payout_status, ref_datetime, refer_amt and color strings.
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("REFER_LIST");
                    // For example, a two-entry array gives two items and then two rows; an empty
                    // array leaves only the header.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonitem = jsonArray.getJSONObject(i);
                        HistoryItem item = new HistoryItem();
                        item.setCellOne(jsonitem.getString("to_mobile"));
                        item.setCellTwo(jsonitem.getString("payout_status"));
                        item.setCellThree(jsonitem.getString("ref_datetime"));
                        item.setCellFour(jsonitem.getString("refer_amt"));
                        item.setColor(jsonitem.getString("color"));
                        items.add(item);
                    }
                    // Runs only once the whole array parses, so one malformed entry keeps every
                    // row from being drawn.
                    populateRows();
                } catch (JSONException e) {
                    // A non-JSON body or a missing key ends here. The trailing "1" marks a parse
                    // failure, and the "2" in the error listener marks a request failure, though
                    // both read as connection errors to the user.
                    Toast.makeText(getApplicationContext(), "Error: No Internet Connection \n Please check you Internet Connection 1", Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Covers timeouts, network failures and error status codes; the message is logged
                // and a short toast shown.
                Log.e(logTag, "Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), "Error: No Internet Connection \n Please check you Internet Connection 2", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // The body is just key=<apiKey>; the log prints only the parameter names.
                Map<String, String> referparams = new HashMap<String, String>();
                referparams.put("key", apiKey);
                Log.e(logTag, "Posting params: " + referparams.keySet());
                return referparams;
            }

        };
        // Allows 60000 ms for the first attempt, with Volley's default retries and backoff
        // multiplier.
        referreq.setRetryPolicy(new DefaultRetryPolicy(60000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the shared application queue; the listeners run on the main thread, so they
        // can update views.
        MyApplication.getInstance().addToRequestQueue(referreq);
    }
}
