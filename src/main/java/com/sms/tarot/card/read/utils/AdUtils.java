package com.sms.tarot.card.read.utils;

import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.b_2;
import com.google.android.gms.ads.d_2;
import com.google.android.gms.ads.e_2;
import com.google.android.gms.ads.f;

/**
 * The one Google banner shared by every screen while reload_ad_view is off. It is built and
 * loaded once, then moved from screen to screen.
 */
public class AdUtils {
    private static f adView;
    private static boolean adLoaded = false;

    /**
     * Builds and loads the shared banner, unless it already exists.
     */
    public static void requestAd(Context context) {
        if (adView != null) {
            return;
        }
        adView = new f(context);
        adView.setAdUnitId(Prefs.getString(context, AdConstants.GOOGLE_BANNER_ID, AdConstants.GOOGLE_BANNER_DEFAULT));
        adView.setAdSize(e_2.a);
        adView.setAdListener(new b_2() {
            @Override
            public void a(int errorCode) {
                adLoaded = false;
            }

            @Override
            public void b() {
                adLoaded = true;
            }
        });
        adView.a(new d_2.a_2().a());
    }

    public static boolean isAdReady(Context context) {
        return adView != null && adLoaded;
    }

    /**
     * The shared banner, taken out of the screen that held it before.
     */
    public static f getAdView(Context context) {
        detach();
        return adView;
    }

    public static void pauseAd(Context context) {
        if (adView != null) {
            adView.c();
        }
    }

    public static void resumeAd(Context context) {
        if (adView != null) {
            adView.b();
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
        if (adView != null) {
            detach();
            adView.d();
            adView = null;
        }
        adLoaded = false;
    }
}
