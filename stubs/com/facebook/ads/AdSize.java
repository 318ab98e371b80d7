package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK's AdSize (com.facebook.ads.AdSize).
 */
public class AdSize {
    /**
     * The 320x50 banner.
     */
    public static final AdSize BANNER_320_50 = new AdSize();
    /**
     * The 50 dp high banner.
     */
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
}
