/*
 * Unlike the real Audience Network banner, this one ignores its placement id and size and never
 * fetches an ad: loadAd only posts onError.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for the Facebook Audience Network SDK's AdView (com.facebook.ads.AdView): an empty view whose load always answers "no fill". Like a real banner
 * with no ad loaded, it measures 0 x 0 and takes no room (a plain View would take all it is offered).
 */
public class AdView extends View implements Ad {
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Loads an ad: posts the listener's error callback (no fill) on the main thread, reading the
     * listener when the post runs.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(AdView.this, new AdError());
                }
            }
        });
    }

    /**
     * Nothing to destroy.
     */
    public void destroy() {
    }
}
