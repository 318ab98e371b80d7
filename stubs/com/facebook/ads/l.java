package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Facebook Audience Network SDK's InterstitialAd (com.facebook.ads.InterstitialAd),
 * under the short name the app calls. A load always answers "no fill", so nothing is ever shown.
 */
public class l implements b {
    private o listener;

    public l(Context context, String placementId) {
    }

    /**
     * Loads an ad: posts the listener's error callback (no fill) on the main thread. The listener is
     * read when the post runs, so one set after this call still hears it.
     */
    public void a() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a(l.this, new d());
                }
            }
        });
    }

    /**
     * Sets the listener.
     */
    public void a(o listener) {
        this.listener = listener;
    }

    /**
     * Destroy; nothing to do.
     */
    public void b() {
    }

    /**
     * Is an ad loaded? Never.
     */
    public boolean c() {
        return false;
    }

    /**
     * Shows the ad; there is none, so nothing happens.
     */
    public void d() {
    }
}
