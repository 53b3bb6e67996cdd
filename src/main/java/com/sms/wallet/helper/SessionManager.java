/*
 * Wraps one private SharedPreferences file holding the login flag, api key, mobile, email, points
 * amount and three ad-related strings. createLoginSession writes the account in one batch,
 * isLoggedIn and the getters read it back, and logoutUser wipes the whole file. Every write uses
 * commit, so the values are on disk before the call returns.
 */
package com.sms.wallet.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * The signed-up account and the ad settings, kept in the "AndroidHive" preferences that
 * Pay_Activity and SendSms also write "amt" to.
 */
public class SessionManager {
    private static final String PREF_NAME = "AndroidHive";
    private static final String KEY_IS_LOGGED_IN = "isLoggedIn";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_APP_ID = "app_id";
    private static final String KEY_AD_UNIT_ID = "ad_unit_id";
    private static final String KEY_BANNER_AD = "banner_ad";
    private final SharedPreferences pref;

    public SessionManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * All five values go through a single editor, so a reader sees either none or all of them; the
     * amount is stored as the string given, e.g. "50".
     */
    public void createLoginSession(String apiKey, String mobile, String email, String amount) {
        pref.edit()
                .putBoolean(KEY_IS_LOGGED_IN, true)
                .putString("apikey", apiKey)
                .putString("mobile", mobile)
                .putString(KEY_EMAIL, email)
                .putString("amt", amount)
                .commit();
    }

    public boolean isLoggedIn() {
        return pref.getBoolean(KEY_IS_LOGGED_IN, false);
    }

    /**
     * Keys that were never written map to null rather than being absent; email is not included and
     * comes from getEmail.
     */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<String, String>();
        for (String key : new String[]{"apikey", "mobile", "amt", KEY_APP_ID}) {
            user.put(key, pref.getString(key, null));
        }
        return user;
    }

    /**
     * Clears every key in the file, including the app id, ad unit and banner values, not just the
     * login data.
     */
    public void logoutUser() {
        pref.edit().clear().commit();
    }

    public String getEmail() {
        return pref.getString(KEY_EMAIL, null);
    }

    public void setAppId(String appId) {
        pref.edit().putString(KEY_APP_ID, appId).commit();
    }

    public String getAppId() {
        return pref.getString(KEY_APP_ID, null);
    }

    public void setAdUnitId(String adUnitId) {
        pref.edit().putString(KEY_AD_UNIT_ID, adUnitId).commit();
    }

    public String getAdUnitId() {
        return pref.getString(KEY_AD_UNIT_ID, null);
    }

    public void setBannerAd(String bannerAd) {
        pref.edit().putString(KEY_BANNER_AD, bannerAd).commit();
    }
}
