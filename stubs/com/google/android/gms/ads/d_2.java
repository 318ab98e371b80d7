package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's AdRequest (com.google.android.gms.ads.AdRequest), under
 * the short name the app calls. It carries nothing.
 */
public class d_2 {
    /**
     * The error code every load of these stand-ins answers with, as AdRequest.ERROR_CODE_NO_FILL.
     */
    static final int ERROR_CODE_NO_FILL = 3;

    /**
     * Stand-in for AdRequest.Builder.
     */
    public static class a_2 {
        /**
         * Builds the request.
         */
        public d_2 a() {
            return new d_2();
        }
    }
}
