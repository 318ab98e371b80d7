/*
 * Launches SplashActivity with no server and drives the home screen's user actions, reading
 * started intents from the shadow activity and dialogs from the rateUsDialog and backDialog fields
 * or from ShadowDialog. The rate-us test seeds Prefs before launching, including today's fetch
 * date, so that startup does not request app data. Each test then checks the action a tap or back
 * press produces: the store page, the feedback mail, the share chooser, the privacy page or the
 * exit dialog, plus the typeface of the home title.
 */
package com.sms.tarot.card.read;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.sms.tarot.card.read.Views.TextViewRegularReemKufi;
import com.sms.tarot.card.read.utils.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen's own actions: the rate-us dialog, the feedback mail, share and rate us, the
 * privacy policy, the exit dialog and the Reem Kufi titles.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * The application package that the store and share links must name.
     */
    private static final String PKG = "com.sms.tarot.card.read";

    /**
     * Nothing is idled here, so work delayed by the activity stays queued until a test advances
     * the main looper.
     */
    private static SplashActivity launch() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /**
     * Consumes one started intent per call.
     */
    private static Intent next(SplashActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertStorePage(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=" + PKG, intent.getDataString());
    }

    @Test
    public void rateUsDialogShowsAfterRateUsCountAndStarsOpenStore() {
        Context context = RuntimeEnvironment.getApplication();
        // A rate-us count of 5 with 3 opens already stored: the first launch below shows no dialog
        // and the second one does.
        Prefs.putPrefInt(context, "rate_us_count", 5);
        Prefs.putPrefInt(context, "app_open_count", 3);
        Prefs.putPrefString(context, "LAST_META_DATE", Prefs.formatDate(System.currentTimeMillis(), "dd-MM-yyyy"));
        // The fetch date is today, so no request to the server starts; the fourth open shows nothing.
        SplashActivity fourth = launch();
        // The dialog is shown after a delay, so the looper is advanced 1 s before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(fourth.rateUsDialog);
        SplashActivity activity = launch();
        // Right after setup the dialog does not exist yet; it appears only once the looper has
        // run.
        assertNull(activity.rateUsDialog);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog dialog = activity.rateUsDialog;
        assertTrue(dialog.isShowing());

        // ll_last2star closes the dialog and opens the store page.
        dialog.findViewById(R.id.ll_last2star).performClick();
        assertFalse(dialog.isShowing());
        assertStorePage(next(activity));
        // Read with default 0, so the -1 was written by the app after the store visit.
        assertEquals(-1, Prefs.getPrefInt(activity, "app_open_count", 0));

        // The count is set again and the dialog reopened directly, so the second store button,
        // ll_rate, can be checked the same way.
        Prefs.putPrefInt(activity, "app_open_count", 5);
        activity.showRateUsDialog();
        activity.rateUsDialog.findViewById(R.id.ll_rate).performClick();
        assertStorePage(next(activity));
        assertEquals(-1, Prefs.getPrefInt(activity, "app_open_count", 0));
    }

    @Test
    public void threeStarsAndSuggestionSendFeedbackMail() {
        SplashActivity activity = launch();
        // ll_first3star and ll_suggestion must both produce the same feedback mail.
        for (int id : new int[]{R.id.ll_first3star, R.id.ll_suggestion}) {
            // The dialog is reopened for each id, so every tap acts on a freshly shown dialog.
            activity.showRateUsDialog();
            activity.rateUsDialog.findViewById(id).performClick();
            Intent mail = next(activity);
            assertEquals(Intent.ACTION_SEND, mail.getAction());
            // The recipient comes from the support_address string resource, and the subject must
            // contain the app name.
            assertEquals(activity.getString(R.string.support_address), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
            assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains(activity.getString(R.string.app_name)));
        }
    }

    @Test
    public void shareSendsStoreLinkAndRateUsOpensStore() {
        SplashActivity activity = launch();
        activity.findViewById(R.id.share_app).performClick();
        Intent chooser = next(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual share intent as EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=" + PKG));

        activity.findViewById(R.id.rate_us).performClick();
        assertStorePage(next(activity));
    }

    @Test
    public void privacyPolicyLoadsPageWithProgressBar() {
        SplashActivity home = launch();
        home.findViewById(R.id.tvpolicy).performClick();
        Intent intent = next(home);
        assertEquals(PrivacyPolicyActivity.class.getName(), intent.getComponent().getClassName());

        // The started intent is handed to a separately built PrivacyPolicyActivity, since
        // Robolectric records the start without launching it.
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, intent).setup().get();
        WebView web = policy.findViewById(R.id.webView);
        View progress = policy.findViewById(R.id.progressBar);
        String url = shadowOf(web).getLastLoadedUrl();
        // Only the scheme and the file name of the URL are checked.
        assertTrue(url, url.startsWith("https://") && url.endsWith("privacy-policy.html"));
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Calling onPageFinished on the installed client plays the end of loading, after which the
        // progress bar must be gone.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void backShowsExitDialogNoKeepsYesCloses() {
        SplashActivity activity = launch();
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog == activity.backDialog && dialog.isShowing());
        // Idling lets the dialog lay out, so the button positions below are real.
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        for (int id : new int[]{R.id.btnno, R.id.btnyes}) {
            View button = dialog.findViewById(id);
            button.getLocationInWindow(at);
            // Each button must have a height and end within the dialog's decor view, so that
            // neither is cut off.
            assertTrue(button.getHeight() > 0 && at[1] + button.getHeight() <= dialog.getWindow().getDecorView().getHeight());
        }
        dialog.findViewById(R.id.btnno).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // Back shows the same backDialog instance again rather than a new one.
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnyes).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void homeTitleShowsReemKufiFont() {
        SplashActivity activity = launch();
        TextView title = firstReemKufi(activity.getWindow().getDecorView());
        Typeface font = ResourcesCompat.getFont(activity, R.font.reemkufi);
        // The font is cached per resource, so the title holds that very instance once it was set.
        assertNotNull(font);
        assertSame(font, title.getTypeface());
    }

    /**
     * Depth-first search of the view tree for the first TextViewRegularReemKufi; returns null when
     * there is none.
     */
    private static TextView firstReemKufi(View view) {
        if (view instanceof TextViewRegularReemKufi) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = firstReemKufi(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
