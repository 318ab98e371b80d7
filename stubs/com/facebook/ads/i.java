package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for the Facebook Audience Network SDK's AdView (com.facebook.ads.AdView), under the
 * short name the app calls: an empty view whose load always answers "no fill".
 */
public class i extends View implements b {
    private f listener;

    public i(Context context, String placementId, h adSize) {
        super(context);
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
