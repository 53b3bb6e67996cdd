// Stand-in for the Google Mobile Ads SDK (not served by any registry here). A load finishes on the main
// thread, and a loaded ad stays loaded while a new load runs; show() plays a user who opens the ad and
// closes it again, each callback posted to the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private AdListener listener;
    private boolean loading;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Never fails or calls onAdLoaded; the SDK reports each load to the listener.
     */
    public void loadAd(AdRequest request) {
        if (loading) {
            return;
        }
        loading = true;
        mainThread.post(new Runnable() {
            public void run() {
                loading = false;
                loaded = true;
            }
        });
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        mainThread.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onAdOpened();
                }
            }
        });
        mainThread.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        });
    }
}
