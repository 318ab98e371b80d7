package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK's AdListener (com.facebook.ads.AdListener), under
 * the short name the app calls.
 */
public interface f {
    /**
     * The ad loaded.
     */
    void a(b ad);

    /**
     * The ad failed to load.
     */
    void a(b ad, d error);

    /**
     * The ad was clicked.
     */
    void b(b ad);

    /**
     * The ad logged an impression.
     */
    void c(b ad);
}
