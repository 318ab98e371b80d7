/*
 * Unlike the real interstitial, the unit id is ignored and loadAd fetches nothing, so isLoaded is
 * always false and show does nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Google Mobile Ads SDK's InterstitialAd
 * (com.google.android.gms.ads.InterstitialAd). A load always answers "no fill", so nothing is ever shown.
 */
public class InterstitialAd {
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    /**
     * The ad unit id is not used.
     */
    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Loads an ad: posts the listener's failure callback (no fill) on the main thread. The listener
     * is read when the post runs, so one set after this call still hears it.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * No ad is ever loaded.
     */
    public boolean isLoaded() {
        return false;
    }

    /**
     * There is no ad to show, so nothing happens.
     */
    public void show() {
    }
}
