/*
 * Unlike the real request, it carries no targeting.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's AdRequest (com.google.android.gms.ads.AdRequest). It
 * carries nothing.
 */
public class AdRequest {
    /**
     * The error code every load of these stand-ins answers with.
     */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
