/*
 * Checks ad behaviour with Robolectric. Each test sets its conditions through Prefs and shadow
 * system services, builds screens with Robolectric, and advances the main looper's clock so that
 * delayed ad work runs on demand. The Facebook test swaps the static interstitial fields of
 * BaseAdActivity and clears them again at its end.
 */
package com.sms.tarot.card.read;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.sms.tarot.card.read.utils.AdConstants;
import com.sms.tarot.card.read.utils.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Ads through the ad stand-ins, which never fill: the banner area of each screen, the
 * interstitial between screens, and the Prefs ad rules that BaseAdActivity relies on.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * One day in millis, used to back-date stored dates and ad times.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Makes a connected Wi-Fi network the active one, so Prefs.isOnline returns true and
     * isMobileData returns false.
     */
    private void wifi() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static void idle(long millis) {
        // Advances the main looper's clock and runs every task posted to fire within that time;
        // this is how delayed ad loading and layout updates happen in these tests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void everyScreenHasBannerAreaThatLoadsOnWifiAndClearsWhenDisabled() {
        CategoriesActivity screen = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(screen);
        // Each layout is inflated on its own, without its activity, only to check that it declares
        // an adLayout that is a LinearLayout.
        for (int layout : new int[]{R.layout.activity_splash, R.layout.activity_today_tarot, R.layout.activity_categories,
                R.layout.activity_category_details, R.layout.activity_card_reading, R.layout.activity_privacy_policy}) {
            assertTrue(inflater.inflate(layout, null).findViewById(R.id.adLayout) instanceof LinearLayout);
        }

        wifi();
        Prefs.putPrefBoolean(context, "reload_ad_view", true);
        screen = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
        LinearLayout area = screen.findViewById(R.id.adLayout);
        // The area is empty right after setup, and the banner must appear within the next 1.5
        // seconds of looper time.
        assertEquals(0, area.getChildCount());
        idle(1500);
        assertEquals(1, area.getChildCount());
        assertEquals(View.VISIBLE, area.getVisibility());
        idle(5000);
        // Five seconds later, the banner is still the only child and the category list still has
        // height, so the banner has not pushed the list out.
        assertTrue(area.getChildCount() == 1 && screen.findViewById(R.id.rvCategories).getHeight() > 0);

        // With reload_ad_view off, a new screen's area must be hidden within 5 seconds, even
        // though Wi-Fi is still active.
        Prefs.putPrefBoolean(context, "reload_ad_view", false);
        area = Robolectric.buildActivity(CategoriesActivity.class).setup().get().findViewById(R.id.adLayout);
        idle(5000);
        assertEquals(View.GONE, area.getVisibility());

        // Once ads are disabled, the area must be empty and gone right after setup, with no
        // idling, on a different screen.
        Prefs.putPrefBoolean(context, AdConstants.adsDisabledKey, true);
        area = Robolectric.buildActivity(TodayTarotActivity.class).setup().get().findViewById(R.id.adLayout);
        assertEquals(0, area.getChildCount());
        assertEquals(View.GONE, area.getVisibility());
    }

    @Test
    public void interstitialWithoutAdGoesOnAtOnce() {
        wifi();
        SplashActivity home = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(100);
        // No interstitial has loaded here, so the tap must start TodayTarotActivity at once; if
        // the start were held back, getNextStartedActivity would return null and the test would
        // fail.
        home.findViewById(R.id.today_data).performClick();
        assertEquals(TodayTarotActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** A Facebook interstitial that is ready at once; its show is counted and dismissed at once. */
    private static class ReadyFacebookAd extends com.facebook.ads.InterstitialAd {
        /**
         * Holds the listener the activity registers, so that show can report the dismissal back at
         * once.
         */
        private com.facebook.ads.InterstitialAdListener listener;
        int shown;

        ReadyFacebookAd(Context context) {
            super(context, "ready");
        }

        @Override
        public void setAdListener(com.facebook.ads.InterstitialAdListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean isAdLoaded() {
            return true;
        }

        @Override
        public boolean show() {
            // Dismissing synchronously means any continuation waiting for the close runs before
            // show returns.
            shown++;
            if (listener != null) listener.onInterstitialDismissed(this);
            return true;
        }
    }

    @Test
    public void readyFacebookInterstitialShowsOnlyWhenAskedAndReportsBack() throws Exception {
        wifi();
        // The counter starts at 1, so the later check that it reads 0 proves a reset happened.
        Prefs.putPrefInt(context, "ad_counter_progress", 1);
        ReadyFacebookAd ad = new ReadyFacebookAd(context);
        // The static field is set before the screen is built, so the screen uses this ready ad.
        BaseAdActivity.facebookInterstitial = ad;
        // Google's interstitial, loaded on resume, fails: the ready Facebook one is not shown unasked.
        CategoriesActivity screen = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
        idle(100);
        assertEquals(0, ad.shown);

        boolean[] closed = new boolean[1];
        // The ready ad must be shown exactly once, and the immediate dismissal must run the
        // callback before showInterstitial returns.
        screen.showInterstitial(screen, () -> closed[0] = true);
        assertEquals(1, ad.shown);
        assertTrue(closed[0]);

        // A Facebook interstitial loaded on resume resets the counter when it is seen.
        Prefs.putPrefInt(context, "google_ad_ratio", 0);
        // Ratios of 0 and 100 make getRandomAd always pick Facebook, and nulling the static field
        // lets the new screen load its own Facebook interstitial.
        Prefs.putPrefInt(context, "facebook_ad_ratio", 100);
        BaseAdActivity.facebookInterstitial = null;
        Robolectric.buildActivity(CategoriesActivity.class).setup();
        // The listener the screen registered is read by reflection from the field named listener,
        // and it is then told that the ad was displayed.
        java.lang.reflect.Field listener = com.facebook.ads.InterstitialAd.class.getDeclaredField("listener");
        listener.setAccessible(true);
        ((com.facebook.ads.InterstitialAdListener) listener.get(BaseAdActivity.facebookInterstitial)).onInterstitialDisplayed(BaseAdActivity.facebookInterstitial);
        // The default of 1 keeps a missing value from passing as 0.
        assertEquals(0, Prefs.getInt(context, "ad_counter_progress", 1));
        // These static fields outlive the screens, so they are cleared for the other tests.
        BaseAdActivity.facebookInterstitial = null;
        BaseAdActivity.googleInterstitial = null;
    }

    @Test
    public void isAdAllowedHonoursDisabledFlagAndDays() {
        // With a threshold of 3, dates 0, 1 and 2 days back must be refused and dates 3 and 4 days
        // back allowed while ads are enabled; with the disabled flag set, every case is refused.
        Prefs.putPrefInt(context, "show_ad_after_days", 3);
        for (int daysAgo = 0; daysAgo <= 4; daysAgo++) {
            Prefs.putPrefString(context, "last_user_ad_update_date",
                    Prefs.formatDate(System.currentTimeMillis() - daysAgo * DAY, "dd-MM-yyyy"));
            Prefs.putPrefBoolean(context, AdConstants.adsDisabledKey, false);
            assertEquals("days ago " + daysAgo, daysAgo >= 3, Prefs.isAdAllowed(context));
            Prefs.putPrefBoolean(context, AdConstants.adsDisabledKey, true);
            assertFalse(Prefs.isAdAllowed(context));
        }
    }

    @Test
    public void getRandomAdFollowsAllOrNothingRatios() {
        // Only 0 and 100 are tried, so every draw is deterministic: a 100:0 split must give 1 all
        // 200 times, and 0:100 must give 2.
        for (int google = 0; google <= 100; google += 100) {
            Prefs.putPrefInt(context, "google_ad_ratio", google);
            Prefs.putPrefInt(context, "facebook_ad_ratio", 100 - google);
            for (int i = 0; i < 200; i++) {
                assertEquals(google == 100 ? 1 : 2, Prefs.getRandomAd(context));
            }
        }
    }

    @Test
    public void adCounterRisesResetsAndClearsOnlyOnANewDay() {
        // Two raises give 2, and markInterstitialShown brings the counter back to 0.
        Prefs.updateAdCounter(context);
        Prefs.updateAdCounter(context);
        assertEquals(2, Prefs.getInt(context, "ad_counter_progress", 0));
        Prefs.markInterstitialShown(context);
        assertEquals(0, Prefs.getInt(context, "ad_counter_progress", 0));

        Prefs.updateAdCounter(context);
        Prefs.incrementAdCounter(context);
        // Saving today's time makes the next reset a same-day one, which must leave both counters
        // at 1.
        Prefs.saveLastAdTime(context);
        Prefs.resetAdCounter(context);
        assertEquals(1, Prefs.getInt(context, "ad_counter_progress", 0));
        assertEquals(1, Prefs.getInt(context, "rotate_counter", 0));

        // Prefs saves only the current time, so the ad time is written straight into tarot_prefs
        // one day earlier; the reset must then clear both counters.
        context.getSharedPreferences("tarot_prefs", 0).edit().putLong("last_ad_time", System.currentTimeMillis() - DAY).apply();
        Prefs.resetAdCounter(context);
        assertEquals(0, Prefs.getInt(context, "ad_counter_progress", 0));
        assertEquals(0, Prefs.getInt(context, "rotate_counter", 0));
    }

    @Test
    public void canShowRotateAdAtMultiplesOfRotatePosition() {
        // With a position of 3, counts 3 and 6 allow a rotate ad, while counts 1, 2, 4, 5 and 7 do
        // not.
        Prefs.putPrefInt(context, "rotate_position", 3);
        for (int count = 1; count <= 7; count++) {
            Prefs.incrementAdCounter(context);
            assertEquals("count " + count, count % 3 == 0, Prefs.canShowRotateAd(context));
        }
    }
}
