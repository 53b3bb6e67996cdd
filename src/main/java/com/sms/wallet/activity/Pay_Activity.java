/*
 * Runs the redeem screen: onCreate reads the api key, mobile number and stored points from
 * SessionManager, posts the key to fetch the three redeem labels and the server points, and sets
 * up banner ads and one interstitial. Pay5, pay10 and pay25 each request and show that
 * interstitial, then call redeemPoints with a fixed amount and point cost. redeemPoints posts the
 * amount and key; on SUCCESS it subtracts the cost from the locally stored points and saves the
 * remainder, and on SUCCESS or FAILURE it returns to MainActivity.
 */
package com.sms.wallet.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.sms.wallet.R;
import com.sms.wallet.app.MyApplication;
import com.sms.wallet.helper.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Pay_Activity extends AppCompatActivity  {
	private static String TAG = SignupActivity.class.getSimpleName();
	String apiKey;
	String adUnitId;
	/**
	 * Taken from the session's "amt" in onCreate and parsed as an integer when a redeem succeeds.
	 */
	String amount;
	String appId;
	private SessionManager sessionManager;
	/**
	 * Declared as TextView but bound to Button views in onCreate; only setText is used.
	 */
	TextView pay10Button ;
	TextView pay5Button;
	TextView pay25Button;
	private TextView nameText;
	private TextView mobileText;
	private InterstitialAd interstitialAd;
	
	/**
	 * Only redeemamount is sent, as "Amount"; points is never posted and only feeds the local
	 * subtraction on success.
	 */
	private void redeemPoints(final String redeemamount,final String points) {
		StringRequest strReq = new StringRequest(Request.Method.POST,
				"https://backend.example/SDK/include/redeem.php", new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.d(TAG, response.toString());
				try {
					JSONObject jObj = new JSONObject(response);
					String status = jObj.getString("status");
					String statusMessage=jObj.getString("statusMessage");
					Toast.makeText(getApplicationContext(), statusMessage, Toast.LENGTH_LONG)
							.show();
					// FAILURE and SUCCESS both return to MainActivity; any other status leaves the
					// user here after the message toast.
					if (status.equals("FAILURE")) {
                        Toast.makeText(getApplicationContext(), "If you not received pay please try 1-2 hour after don't worry your wallet is safe ", Toast.LENGTH_LONG)
                                .show();

						Toast.makeText(getApplicationContext(), "Your Transaction is"+status, Toast.LENGTH_LONG)
								.show();
						Toast.makeText(getApplicationContext(), statusMessage, Toast.LENGTH_LONG)
								.show();
						
						   Intent i = new Intent(Pay_Activity.this, MainActivity.class);
	                       startActivity(i);
	                        finish();
					}
					else if(status.equals("SUCCESS")){
						
			        
			         // For example, stored "250" and cost "100" give "150". Integer.valueOf throws
			         // NumberFormatException on a null or non-numeric value, and the catch below
			         // handles only JSONException.
			         Integer subAmount=Integer.valueOf(amount)-Integer.valueOf(points);
					   
			         String remaing=String.valueOf(subAmount);
	                    // The remainder goes to the "amt" entry of the "AndroidHive" preferences
	                    // file, applied asynchronously.
	                    SharedPreferences prefs = getSharedPreferences("AndroidHive",
                                Context.MODE_PRIVATE);
		    			SharedPreferences.Editor edit = prefs.edit();
		    			edit.putString("amt",remaing);
		    			edit.apply();

						Toast.makeText(getApplicationContext(), "Your Transaction is"+status, Toast.LENGTH_LONG)
								.show();
						Toast.makeText(getApplicationContext(), statusMessage, Toast.LENGTH_LONG)
								.show();
						
						   Intent i = new Intent(Pay_Activity.this, MainActivity.class);
	                       startActivity(i);
	                        finish();
					}
				} catch (JSONException e) {

					Toast.makeText(getApplicationContext(),
							"Error: Some thing Went wrong "+e.getMessage(), Toast.LENGTH_LONG).show();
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

			 
			// Read at send time, so apiKey must already be set, as onCreate does before any button
			// can be tapped.
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Amount", redeemamount);
				params.put("key", apiKey);
				Log.e(TAG, "Posting params: " + params.keySet());
				return params;
			}
		};
		// One retry; the 60 s timeout becomes 120 s on the retry with multiplier 1.
		strReq.setRetryPolicy(new DefaultRetryPolicy(60000,
				1,
				1.0f));
		MyApplication.getInstance().addToRequestQueue(strReq);

	}
	/**
	 * Costs 100 points for an amount of 15; the redeem request is queued whether or not the ad
	 * appears.
	 */
	public void Pay5(View view){
		  final AdRequest adRequest = new AdRequest.Builder().build();
	        interstitialAd.loadAd(adRequest);
	        interstitialAd.show();
	        redeemPoints("15","100");
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
          nameText=(TextView) findViewById(R.id.name);
          mobileText=(TextView) findViewById(R.id.mobile);
          pay10Button=(Button) findViewById(R.id.pay10);
          pay5Button=(Button) findViewById(R.id.Pay5);
          pay25Button=(Button) findViewById(R.id.Pay25);
          // The api key is read before the request is queued: Volley reads getParams on its own thread.
          sessionManager = new SessionManager(getApplicationContext());
          HashMap<String, String> user = sessionManager.getUserDetails();
          apiKey = user.get("apikey");
         	// Fills the three redeem labels from "redeem1" to "redeem3" and shows the server's
         	// points.
         	StringRequest strReq = new StringRequest(Request.Method.POST,
         			"https://backend.example/SDK/include/get_info_new.php", new Response.Listener<String>() {

         		@Override
         		public void onResponse(String response) {
         			Log.d(TAG, response.toString());
         			try {
         				JSONObject jObj = new JSONObject(response);
         				// This server value is only displayed; the subtraction in redeemPoints
         				// uses the session's "amt".
         				String points = jObj.getString("Amount");
         				pay5Button.setText(jObj.getString("redeem1"));
         				pay10Button.setText(jObj.getString("redeem2"));
         				pay25Button.setText(jObj.getString("redeem3"));
         				nameText.setText("Points: "+points);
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
         			Map<String, String> params = new HashMap<>();
         			params.put("key", apiKey);
         			Log.e(TAG, "Posting params: " + params.keySet());
         			return params;
         		}
         	};
         	strReq.setRetryPolicy(new DefaultRetryPolicy(60000,
        			1,
        			1.0f));
		MyApplication.getInstance().addToRequestQueue(strReq);

		String mob = user.get("mobile");
		mobileText.setText("Account: "+mob);
		adUnitId = sessionManager.getAdUnitId();
		appId = sessionManager.getAppId();
		amount  = user.get("amt");
		MobileAds.initialize(this, appId);
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		AdView mAdView2 = (AdView) findViewById(R.id.adView2);
		AdRequest adRequest2 = new AdRequest.Builder().build();
		mAdView2.loadAd(adRequest2);

		// Created with no listener and no initial load; each pay method requests a load just
		// before calling show.
		interstitialAd = new InterstitialAd(this);

		interstitialAd.setAdUnitId(adUnitId);
	}
	
	/**
	 * Costs 200 points for an amount of 25, with the same ad-then-redeem order as Pay5.
	 */
	public void pay10(View view){
		  final AdRequest adRequest = new AdRequest.Builder().build();
	        interstitialAd.loadAd(adRequest);
	        interstitialAd.show();
	        redeemPoints("25","200");
		
	}
	
	/**
	 * Costs 300 points for an amount of 50, with the same ad-then-redeem order.
	 */
	public void pay25(View view){
		  final AdRequest adRequest = new AdRequest.Builder().build();
	        interstitialAd.loadAd(adRequest);
	        interstitialAd.show();
	        redeemPoints("50","300");
		
	}


}
