package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Google Mobile Ads SDK's InterstitialAd (com.google.android.gms.ads.InterstitialAd),
 * under the short name the app calls. A load always answers "no fill", so nothing is ever shown.
 */
public class i {
    private b_2 listener;

    public i(Context context) {
    }

    /**
     * Sets the ad unit id; not used.
     */
    public void a(String adUnitId) {
    }

    /**
     * Loads an ad: posts the listener's failure callback (no fill) on the main thread. The listener
     * is read when the post runs, so one set after this call still hears it.
     */
    public void a(d_2 request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a(d_2.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /**
     * Sets the listener.
     */
    public void a(b_2 listener) {
        this.listener = listener;
    }

    /**
     * Is an ad loaded? Never.
     */
    public boolean a() {
        return false;
    }

    /**
     * Shows the ad; there is none, so nothing happens.
     */
    public void b() {
    }
}
