/*
 * Launches SplashActivity under Robolectric and prints every shown, non-empty text it finds by
 * walking the window's view tree. It then checks that the menu entries are visible, that the first
 * more-apps slot shows its default label and that the third slot's image is visible. It also
 * checks that a CrashHandler is the default uncaught-exception handler and that the start wrote
 * the expected preference values.
 */
package com.sms.tarot.card.read;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sms.tarot.card.read.crash.CrashHandler;
import com.sms.tarot.card.read.utils.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The start: SplashActivity, the launcher, opens with its menu and three more-apps slots. It also
 * prints the home screen's texts, so `mvn test -Dtest=StartTest` shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void homeScreenOpensWithMenuAndMoreApps() {
        // setup() takes the activity through create, start, postCreate, resume and visible, so the
        // layout is attached to a window and isShown can be true.
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        StringBuilder screen = new StringBuilder();
        texts(activity.getWindow().getDecorView(), screen);
        System.out.println("Home screen:\n" + screen);

        for (int id : new int[]{R.id.today_data, R.id.random_patterns, R.id.share_app, R.id.rate_us, R.id.tvpolicy}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        assertEquals(activity.getString(R.string.moreapps_default), ((TextView) activity.findViewById(R.id.txt_moreapps_1)).getText().toString());
        assertTrue(activity.findViewById(R.id.img_moreapps_3).isShown());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        // Every Robolectric test starts with empty preferences, so one launch must give an open
        // count of 1; the default 0 makes a missing key fail.
        assertEquals(1, Prefs.getPrefInt(activity, "app_open_count", 0));
        assertEquals(100, Prefs.getPrefInt(activity, "google_ad_ratio", 0));
        assertEquals(5, Prefs.getPrefInt(activity, "rate_us_count", 0));
    }

    /**
     * Walks the tree depth first, parents before children. A view that is not shown cuts off its
     * whole subtree, since isShown is also false for every descendant of a hidden view.
     */
    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
