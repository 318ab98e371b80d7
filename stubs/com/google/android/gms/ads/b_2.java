package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's AdListener (com.google.android.gms.ads.AdListener),
 * under the short name the app calls. Every callback is empty; callers override the ones they need.
 */
public abstract class b_2 {
    /**
     * The ad opened.
     */
    public void a() {
    }

    /**
     * The ad failed to load with the given error code (d_2.ERROR_CODE_NO_FILL from these stand-ins).
     */
    public void a(int errorCode) {
    }

    /**
     * The ad loaded.
     */
    public void b() {
    }

    /**
     * The ad closed.
     */
    public void c() {
    }
}
