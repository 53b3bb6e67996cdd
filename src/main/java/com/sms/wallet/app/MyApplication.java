package com.sms.wallet.app;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley queue of the app. The system property wallet.server (such as
 * http://127.0.0.1:8080) sends every request's scheme and host to that address; unset, the
 * addresses in the code stand.
 */
public class MyApplication extends Application {
    private static MyApplication instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * Returns null until onCreate has run.
     */
    public static synchronized MyApplication getInstance() {
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        if (requestQueue == null) {
            // The property is read only when the first request builds the queue; later changes
            // apply only to a new application instance.
            final String server = System.getProperty("wallet.server");
            requestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(server == null ? null
                    : new HurlStack.UrlRewriter() {
                        public String rewriteUrl(String url) {
                            return url.replaceFirst("^https?://[^/]+", server);
                        }
                    }));
        }
        requestQueue.add(request);
    }
}
