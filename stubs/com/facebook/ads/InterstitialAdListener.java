package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK's InterstitialAdListener
 * (com.facebook.ads.InterstitialAdListener).
 */
public interface InterstitialAdListener extends AdListener {
    /**
     * The interstitial was dismissed.
     */
    void onInterstitialDismissed(Ad ad);

    /**
     * The interstitial was displayed.
     */
    void onInterstitialDisplayed(Ad ad);
}
