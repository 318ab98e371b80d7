/*
 * Keeps a single static banner and its load state: requestAd builds it once, getAdView hands it to
 * a screen after detaching it, pause and resume follow the screen's lifecycle, and stopAd or
 * stopAdReload destroy it so the next requestAd starts over.
 */
package com.sms.tarot.card.read.utils;

import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * The one Google banner shared by every screen while reload_ad_view is off. It is built and
 * loaded once, then moved from screen to screen.
 */
public class AdUtils {
    private static AdView adView;
    /**
     * Only the banner's listener and destroy change this, so it stays false until the first load
     * answers, and it drops back on a failed load or a destroy.
     */
    private static boolean adLoaded = false;

    /**
     * Builds and loads the shared banner, unless it already exists.
     */
    public static void requestAd(Context context) {
        // A second call returns here, so an ad unit id changed in Prefs takes effect only after
        // the banner has been destroyed and built again.
        if (adView != null) {
            return;
        }
        adView = new AdView(context);
        adView.setAdUnitId(Prefs.getString(context, AdConstants.GOOGLE_BANNER_ID, AdConstants.GOOGLE_BANNER_DEFAULT));
        adView.setAdSize(AdSize.BANNER);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                adLoaded = false;
            }

            @Override
            public void onAdLoaded() {
                adLoaded = true;
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * This is false before requestAd runs, while a load is still pending, and after a load has
     * failed.
     */
    public static boolean isAdReady(Context context) {
        return adView != null && adLoaded;
    }

    /**
     * The shared banner, taken out of the screen that held it before.
     */
    public static AdView getAdView(Context context) {
        // A view can have only one parent, so adding the banner to the next screen's layout
        // without this removal would throw IllegalStateException; the result is null if requestAd
        // has not run or the banner was destroyed.
        detach();
        return adView;
    }

    public static void pauseAd(Context context) {
        if (adView != null) {
            adView.pause();
        }
    }

    public static void resumeAd(Context context) {
        if (adView != null) {
            adView.resume();
        }
    }

    public static void stopAd(Context context) {
        destroy();
    }

    public static void stopAdReload(Context context) {
        destroy();
    }

    public static boolean isAdEnabled(Context context) {
        return Prefs.isAdEnabled(context);
    }

    private static void detach() {
        if (adView != null && adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
    }

    private static void destroy() {
        // Detaching before destroy takes the banner off the current screen, and nulling the field
        // lets requestAd build a new one.
        if (adView != null) {
            detach();
            adView.destroy();
            adView = null;
        }
        adLoaded = false;
    }
}
