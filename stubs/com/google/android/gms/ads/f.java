package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for the Google Mobile Ads SDK's AdView (com.google.android.gms.ads.AdView), under the
 * short name the app calls: an empty view whose load always answers "no fill". Like a real banner
 * with no ad loaded, it measures 0 x 0 and takes no room (a plain View would take all it is offered).
 */
public class f extends View {
    private b_2 listener;

    public f(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(e_2 adSize) {
    }

    public void setAdListener(b_2 listener) {
        this.listener = listener;
    }

    /**
     * Loads an ad: posts the listener's failure callback (no fill) on the main thread, reading the
     * listener when the post runs.
     */
    public void a(d_2 request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a(d_2.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /**
     * Resume; nothing to do.
     */
    public void b() {
    }

    /**
     * Pause; nothing to do.
     */
    public void c() {
    }

    /**
     * Destroy; nothing to do.
     */
    public void d() {
    }
}
