package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for the Facebook Audience Network SDK's AdView (com.facebook.ads.AdView), under the
 * short name the app calls: an empty view whose load always answers "no fill". Like a real banner
 * with no ad loaded, it measures 0 x 0 and takes no room (a plain View would take all it is offered).
 */
public class i extends View implements b {
    private f listener;

    public i(Context context, String placementId, h adSize) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }

    public void setAdListener(f listener) {
        this.listener = listener;
    }

    /**
     * Loads an ad: posts the listener's error callback (no fill) on the main thread, reading the
     * listener when the post runs.
     */
    public void a() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a(i.this, new d());
                }
            }
        });
    }

    /**
     * Destroy; nothing to do.
     */
    public void b() {
    }
}
