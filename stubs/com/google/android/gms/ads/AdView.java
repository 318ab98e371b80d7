/*
 * Unlike the real Mobile Ads banner, the unit id and size are ignored and loadAd fetches nothing,
 * only posting onAdFailedToLoad with the no-fill code.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for the Google Mobile Ads SDK's AdView (com.google.android.gms.ads.AdView): an empty view whose load always answers "no fill". Like a real banner
 * with no ad loaded, it measures 0 x 0 and takes no room (a plain View would take all it is offered).
 */
public class AdView extends View {
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Loads an ad: posts the listener's failure callback (no fill) on the main thread, reading the
     * listener when the post runs.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /**
     * Nothing to resume.
     */
    public void resume() {
    }

    /**
     * Nothing to pause.
     */
    public void pause() {
    }

    /**
     * Nothing to destroy.
     */
    public void destroy() {
    }
}
