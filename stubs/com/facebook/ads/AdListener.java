package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK's AdListener (com.facebook.ads.AdListener).
 */
public interface AdListener {
    /**
     * The ad loaded.
     */
    void onAdLoaded(Ad ad);

    /**
     * The ad failed to load.
     */
    void onError(Ad ad, AdError error);

    /**
     * The ad was clicked.
     */
    void onAdClicked(Ad ad);

    /**
     * The ad logged an impression.
     */
    void onLoggingImpression(Ad ad);
}
