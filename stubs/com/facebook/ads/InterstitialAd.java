/*
 * Unlike the real interstitial, the placement id is ignored and no ad is fetched, so isAdLoaded
 * and show always return false.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Facebook Audience Network SDK's InterstitialAd (com.facebook.ads.InterstitialAd).
 * A load always answers "no fill", so nothing is ever shown.
 */
public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    /**
     * Loads an ad: posts the listener's error callback (no fill) on the main thread. The listener is
     * read when the post runs, so one set after this call still hears it.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(InterstitialAd.this, new AdError());
                }
            }
        });
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * Nothing to destroy.
     */
    public void destroy() {
    }

    /**
     * No ad is ever loaded.
     */
    public boolean isAdLoaded() {
        return false;
    }

    /**
     * There is no ad to show, so nothing happens.
     */
    public boolean show() {
        return false;
    }
}
