package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's AdSize (com.google.android.gms.ads.AdSize).
 */
public class AdSize {
    /**
     * The standard banner size.
     */
    public static final AdSize BANNER = new AdSize();
}
