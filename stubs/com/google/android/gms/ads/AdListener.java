package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's AdListener (com.google.android.gms.ads.AdListener).
 * Every callback is empty; callers override the ones they need.
 */
public abstract class AdListener {
    /**
     * The ad opened.
     */
    public void onAdOpened() {
    }

    /**
     * The ad failed to load with the given error code (AdRequest.ERROR_CODE_NO_FILL from these stand-ins).
     */
    public void onAdFailedToLoad(int errorCode) {
    }

    /**
     * The ad loaded.
     */
    public void onAdLoaded() {
    }

    /**
     * The ad closed.
     */
    public void onAdClosed() {
    }
}
