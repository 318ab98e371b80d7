package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK's InterstitialAdListener
 * (com.facebook.ads.InterstitialAdListener), under the short name the app calls.
 */
public interface o extends f {
    /**
     * The interstitial was dismissed.
     */
    void d(b ad);

    /**
     * The interstitial was displayed.
     */
    void e(b ad);
}
