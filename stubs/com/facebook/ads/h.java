package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK's AdSize (com.facebook.ads.AdSize), under the short
 * name the app calls.
 */
public class h {
    /**
     * The 320x50 banner (AdSize.BANNER_320_50).
     */
    public static final h a = new h();
    /**
     * The 50 dp high banner (AdSize.BANNER_HEIGHT_50).
     */
    public static final h c = new h();
}
