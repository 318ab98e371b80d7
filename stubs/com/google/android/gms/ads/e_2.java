package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's AdSize (com.google.android.gms.ads.AdSize), under the
 * short name the app calls.
 */
public class e_2 {
    /**
     * The standard banner size (AdSize.BANNER).
     */
    public static final e_2 a = new e_2();
}
