/*
 * Shows Google and Facebook banner and interstitial ads for the activities that extend this class,
 * reading settings, counters and connectivity from Prefs. Banners start from loadBanner, which
 * posts reloadAdRunnable into refreshAd and loadBannerAd; these either pick a network at random or
 * embed the AdUtils view. A failed banner can fall back once to the other network, controlled by
 * canRetry and a ratio pref equal to 100. Interstitials are static, so all instances share them:
 * loadRandomAd loads one on resume, and showInterstitial decides whether to show it and reports
 * through InterstitialCallback. All delayed work runs on the shared handler.
 */
package com.sms.tarot.card.read;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.sms.tarot.card.read.utils.AdConstants;
import com.sms.tarot.card.read.utils.AdUtils;
import com.sms.tarot.card.read.utils.Logger;
import com.sms.tarot.card.read.utils.Prefs;

import java.util.ArrayList;

/**
 * Base class providing banner and interstitial ad handling for the app's activities
 */
public class BaseAdActivity extends AppCompatActivity {
    /**
     * Static, so a loaded interstitial outlives one activity and the next one can show it;
     * loadGoogleInterstitial replaces it only when it is null or not loaded.
     */
    static InterstitialAd googleInterstitial;
    /**
     * Shared like googleInterstitial, but onDestroy of any subclass destroys and clears it, so the
     * next activity's loadRandomAd may build a fresh one.
     */
    static com.facebook.ads.InterstitialAd facebookInterstitial;
    public static ArrayList<String> adKeysHistory = new ArrayList<>(), adKeysPending = new ArrayList<>();
    public String logTag = getClass().getName();
    // handler which will handle all the postDelayed()
    public Handler handler = new Handler();
    private boolean adRequested = false;
    private boolean bannerFlag = false;
    boolean adFlag = false;
    /**
     * True only while the current banner attempt may fall back to the other network. Each
     * listener's error handler clears it before falling back, and the fallback loads with false,
     * so at most one switch happens per attempt.
     */
    private boolean canRetry = false;
    /**
     * Found lazily by loadBanner with the caller's id, or by the two banner loaders with
     * R.id.adLayout; later steps check for null before using it.
     */
    protected LinearLayout adContainer;
    private com.google.android.gms.ads.AdView googleBannerView;
    private com.facebook.ads.AdView facebookBannerView;
    /**
     * One listener serves every Google banner this activity creates; results arrive after the view
     * has already been placed in the container.
     */
    private com.google.android.gms.ads.AdListener googleAdListener = new com.google.android.gms.ads.AdListener() {
        @Override
        public void onAdOpened() {
            super.onAdOpened();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            try {
                adLoaded = false;
                if (googleBannerView != null) {
                    googleBannerView.destroy();
                    googleBannerView = null;
                }
                Logger.logDebug("LocalBaseActivity", "canRetry:|| " + canRetry);
                // Example: loadBannerAd picks Google with canRetry true; the load fails, canRetry
                // becomes false, and with google_ad_ratio at 100 loadFacebookBanner(false) runs. A
                // later Facebook failure sees canRetry false and stops there.
                if (canRetry) {
                    canRetry = false;
                    if (Prefs.getInt(getHostActivity(), "google_ad_ratio", 0) == 100) {
                        loadFacebookBanner(false);
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            try {
                // adLoaded decides whether loadBannerAd requests a new banner and whether rotateAd
                // counts and rotates.
                adLoaded = true;
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    };

    /**
     * Mirror of googleAdListener for Facebook banners: success sets adLoaded; an error destroys
     * the view and, on the first failure with facebook_ad_ratio at 100, falls back to
     * loadGoogleBanner(false).
     */
    com.facebook.ads.AdListener facebookAdListener = new com.facebook.ads.AdListener() {
        @Override
        public void onAdLoaded(com.facebook.ads.Ad ad) {
            try {
                adLoaded = true;
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {
            try {
                adLoaded = false;
                if (facebookBannerView != null) {
                    facebookBannerView.destroy();
                    facebookBannerView = null;
                }
                if (canRetry) {
                    canRetry = false;
                    if (Prefs.getInt(getHostActivity(), "facebook_ad_ratio", 0) == 100) {
                        loadGoogleBanner(false);
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

        @Override
        public void onAdClicked(com.facebook.ads.Ad ad) {
        }

        @Override
        public void onLoggingImpression(com.facebook.ads.Ad ad) {
        }
    };
    /**
     * Posted 1500 ms ahead by loadBanner; it checks connectivity again at run time because the
     * state may change during the delay.
     */
    protected Runnable reloadAdRunnable = new Runnable() {
        @Override
        public void run() {
            if (Prefs.isOnline(getHostActivity())) {
                refreshAd();
            }
        }
    };
    /**
     * refreshAd reposts this while AdUtils has no ad ready, so the check repeats every 1500 ms
     * until an ad is ready, the device goes offline, or the callback is removed.
     */
    protected Runnable refreshAdRunnable = new Runnable() {
        @Override
        public void run() {

            refreshAd();
        }
    };
    protected boolean adLoaded = false;
    /**
     * In rotateRunnable, false means the next run hides the container and true means the next run
     * shows it again.
     */
    protected boolean adVisible = true;
    protected boolean rotateEnabled = false;

    /**
     * With rotateEnabled it only reveals the container. Otherwise rotateAd sets adVisible false
     * and posts this: the first run hides the container and reposts itself 3000 ms later, and the
     * second run shows it and posts nothing more.
     */
    protected Runnable rotateRunnable = new Runnable() {
        @Override
        public void run() {
            if (rotateEnabled) {
                adVisible = false;
                if (adContainer != null && adContainer.getVisibility() == View.GONE) {
                    adContainer.setVisibility(View.VISIBLE);
                }
            } else {
                if (!adVisible) {
                    adVisible = true;
                    if (adContainer != null && adContainer.getVisibility() == View.VISIBLE) {
                        adContainer.setVisibility(View.GONE);
                    }
                    // Only the hiding branch reposts, so one cycle is hide, wait 3 s, show.
                    handler.postDelayed(rotateRunnable, 3000);
                } else {
                    adVisible = false;
                    if (adContainer != null && adContainer.getVisibility() == View.GONE) {
                        adContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };


    /**
     * These flags mark that the other network's interstitial was chosen as a fallback; the
     * listener of the ad that opens or is dismissed resets them.
     */
    private boolean pendingFacebookInterstitial = false;
    private boolean pendingGoogleInterstitial = false;
    /**
     * createProgressDialog fills this before the show*ProgressInterstitial methods call show(). It
     * is dismissed when a Google ad opens or a Facebook ad is dismissed.
     */
    private ProgressDialog progressDialog;

    /**
     * Facebook interstitial
     */
    private void showFacebookInterstitial(final Activity activity, final InterstitialCallback callback) {
        if (facebookInterstitial != null) {
            facebookInterstitial.setAdListener(new InterstitialAdListener() {
                @Override
                public void onAdLoaded(com.facebook.ads.Ad ad) {
                    Logger.logDebug(logTag, "ProcessDir fb");
                }

                @Override
                public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {

                    Log.e(logTag, "FacebookInterstial processdir onError: ");

                    // When Facebook fails while a Google ad is ready, only the pending flag is set
                    // and nothing is shown from here. Otherwise Google is loaded, but only when
                    // facebook_ad_ratio is exactly 100.
                    if (googleInterstitial != null && googleInterstitial.isLoaded()) {
                        pendingGoogleInterstitial = true;
                        Log.e(logTag, "onError: ----Facebook error show google GoogleInt show: ");
                    } else if (Prefs.getInt(getHostActivity(), "facebook_ad_ratio", 0) == 100) {
                        loadGoogleInterstitial();
                    }
                }

                @Override
                public void onAdClicked(com.facebook.ads.Ad ad) {

                }

                @Override
                public void onLoggingImpression(com.facebook.ads.Ad ad) {
                }

                @Override
                public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                    // On the progress path the dialog stays up until the Facebook ad closes, so it
                    // is dismissed here.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (pendingFacebookInterstitial) {
                        pendingFacebookInterstitial = false;
                    }
                    // loadFacebookInterstitial binds this listener with a null callback; only a
                    // listener bound by showInterstitial reports the close.
                    if (callback != null)
                        callback.onClosed();
                }

                @Override
                public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {
                    // Facebook shows are recorded when displayed, while the Google listener
                    // records them on close.
                    Prefs.markInterstitialShown(activity);
                }
            });
        }
    }

    //Callback used to notify client when the ad is closed or fails to show
    public interface InterstitialCallback {
        void onClosed();
    }

    /**
     * Google interstitial
     */

    private void showGoogleInterstitial(final Activity activity, final InterstitialCallback callback) {

        // Like the Facebook variant, this only installs a listener on the static
        // googleInterstitial; with a null callback the close is not reported.
        if (googleInterstitial != null) {
            Logger.logDebug(logTag, "HandleGoogleInters: ----" + googleInterstitial.isLoaded());
            googleInterstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    // For Google, opening the ad dismisses the dialog, so the spinner goes away
                    // once the ad covers the screen.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    if (pendingGoogleInterstitial) {
                        pendingGoogleInterstitial = false;
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    Log.e(logTag, "onAdFailedToLoad: googleInterstial ");
                    // If Google has nothing to show while the progress dialog waits for an ad, a
                    // ready Facebook interstitial is shown instead. Otherwise Facebook is loaded
                    // only when google_ad_ratio is exactly 100.
                    if (!googleInterstitial.isLoaded()) {

                        if (progressDialog != null && progressDialog.isShowing() && facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
                            pendingFacebookInterstitial = true;
                            facebookInterstitial.show();
                        } else if (Prefs.getInt(getHostActivity(), "google_ad_ratio", 0) == 100) {
                            loadFacebookInterstitial();
                        }
                    } else {
                        // When isLoaded still reports true at this event, the loaded ad is shown
                        // at once.
                        googleInterstitial.show();
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    Log.e(logTag, "process ******* onAdClosed");
                    // The show is recorded on close, and the callback then lets the caller
                    // continue.
                    Prefs.markInterstitialShown(activity);
                    if (callback != null)
                        callback.onClosed();

                }
            });
        }
    }

    /**
     * Banner AD code
     */
    private void loadGoogleBanner(boolean canRetry) {
        // Builds a new Google banner and puts it in adContainer in place of any earlier view. The
        // field keeps canRetry so that googleAdListener can decide on a fallback when the load
        // fails.
        Logger.logDebug(logTag, "LocalBaseActivity :: 789");
        Logger.logDebug(logTag, "loadGoogleBannerAdd Call|||"+Prefs.getString(getHostActivity(), AdConstants.GOOGLE_BANNER_ID, AdConstants.GOOGLE_BANNER_DEFAULT));
        adLoaded = false;
        this.canRetry = canRetry;
        // The container is looked up here when loadBanner has not run first; a software layer is
        // used on API 21 or on models whose name contains nexus.
        if (adContainer == null) {
            adContainer = (LinearLayout) findViewById(R.id.adLayout);
            try {
                boolean lollipopHardwareIssue = Build.VERSION.SDK_INT == 21;
                boolean isNexus = Build.MODEL.toLowerCase().contains("nexus");
                if (lollipopHardwareIssue || isNexus) {
                    adContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        // Destroying the previous view first keeps at most one live Google banner per activity.
        if (googleBannerView != null) googleBannerView.destroy();
        googleBannerView = new com.google.android.gms.ads.AdView(getHostActivity());
        googleBannerView.setAdUnitId(Prefs.getString(getHostActivity(), AdConstants.GOOGLE_BANNER_ID, AdConstants.GOOGLE_BANNER_DEFAULT));
        googleBannerView.setAdSize(AdSize.BANNER);
        googleBannerView.setAdListener(googleAdListener);
        Log.e(logTag,"loadGoogleBannerAdd:--------- ");
        AdRequest adRequest = new AdRequest.Builder().build();
        googleBannerView.loadAd(adRequest);
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer.addView(googleBannerView);
            // Made visible again because hideBanner or refreshAd may have set it to GONE.
            if (adContainer.getVisibility() == View.GONE) {
                Logger.logDebug(logTag, "LocalBaseActivity :: 000");
                adContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only online, non-premium users who have at least one interstitial object reach the checks
     * below; every other case calls callback.onClosed at once with a fade transition. With a null
     * callback those direct calls throw, and the catch at the end logs the exception.
     */
    public void showInterstitial(final Activity activity, final InterstitialCallback callback) {
        try {
            if (Prefs.isOnline(getHostActivity()) && !Prefs.isPremium(activity)) {
                Logger.logDebug(logTag, "ProcessDir");
                // When both objects exist, Google's listener is bound with the caller's callback;
                // a lone Facebook object gets a listener without a callback here.
                if (googleInterstitial != null || facebookInterstitial != null) {
                    adRequested = true;
                    if (googleInterstitial != null) {
                        if (googleInterstitial != null) {
                            Logger.logDebug(logTag, "processDirectAd: googleInterstial is not null....");
                            showGoogleInterstitial(activity, callback);
                        } else {
                            Logger.logDebug(logTag, "processDirectAd: googleInterstial is null....");
                            loadGoogleInterstitial();
                        }
                    } else {
                        if (facebookInterstitial != null) {
                            Logger.logDebug(logTag, "processDirectAd: FaceboookInterstial is not null....");
                            showFacebookInterstitial(activity, null);
                        } else {
                            Logger.logDebug(logTag, "processDirectAd: FaceboookInterstial is null....");
                            loadFacebookInterstitial();
                        }
                    }

                    // When NO_ADS_KEY is true, the ad is skipped and the caller continues.
                    if (!Prefs.getBoolean(activity, AdConstants.NO_ADS_KEY, false)) {

                        boolean isAdLoaded = false;
                        boolean isShowGoogle = true;
                        boolean isGoogleAdLoaded = googleInterstitial != null && googleInterstitial.isLoaded();
                        boolean isFacebookAdLoaded = facebookInterstitial != null && facebookInterstitial.isAdLoaded();

                        // A loaded Google ad wins over a loaded Facebook ad, and with neither
                        // loaded nothing is shown. Example: Google not loaded and Facebook loaded
                        // gives isAdLoaded true and isShowGoogle false.
                        if (isGoogleAdLoaded) {
                            isAdLoaded = true;
                        } else if (isFacebookAdLoaded) {
                            isAdLoaded = true;
                            isShowGoogle = false;
                        } else {
                            isAdLoaded = false;
                            isShowGoogle = false;
                        }

                        Logger.logDebug(logTag, "*******************************************************");
                        Logger.logDebug(logTag, "*** isAdLoaded : " + isAdLoaded);
                        Logger.logDebug(logTag, "*** isGoogleAdLoaded : " + isGoogleAdLoaded);
                        Logger.logDebug(logTag, "*** isFacebookAdLoaded : " + isFacebookAdLoaded);
                        Logger.logDebug(logTag, "*** isShowGoogle: " + isShowGoogle);
                        Logger.logDebug(logTag, "*******************************************************");

                        if (isAdLoaded) {

                            Logger.logDebug("LocalBaseActivity", "counter: " + Prefs.getInt(activity, "ad_counter_progress", 0));
                            Logger.logDebug("LocalBaseActivity", "PROGRESS_AD_COUNT: " + Prefs.getInt(activity, "progress_ad_count", 1));

                            // Shows the ad only once ad_counter_progress reaches progress_ad_count
                            // (default 1). Example: progress_ad_count 3 with counter 2 skips the
                            // ad and closes; with counter 3 the ad is shown.
                            if (Prefs.getInt(activity, "progress_ad_count", 1) <= Prefs.getInt(activity, "ad_counter_progress", 0)) {

                                // With show_progress, a dialog appears first and the ad follows
                                // after PROGRESS_DELAY ms. createProgressDialog must run before
                                // the show*ProgressInterstitial methods, which call show() on the
                                // field. A Facebook ad gets the callback, so its dismissal goes on.
                                if (!isShowGoogle) showFacebookInterstitial(activity, callback);
                                if (Prefs.getBoolean(activity, "show_progress", false)) {
                                    progressDialog = createProgressDialog();

                                    if (isShowGoogle) {
                                        if (isGoogleAdLoaded) {
                                            showGoogleProgressInterstitial();
                                        }
                                    } else {
                                        if (isFacebookAdLoaded) {
                                            showFacebookProgressInterstitial();
                                        }
                                    }
                                } else {
                                    // Without show_progress, the chosen ad is shown right away and
                                    // its listener later calls the callback.
                                    if (isShowGoogle) {
                                        if (isGoogleAdLoaded) {
                                            Logger.logDebug(logTag, "isGoogleAdLoaded");
                                            googleInterstitial.show();
                                        }
                                    } else {
                                        if (isFacebookAdLoaded) facebookInterstitial.show();
                                    }
                                }

                            } else {
                                callback.onClosed();
                                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                            }
                        } else {
                            callback.onClosed();
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        }
                    } else {
                        callback.onClosed();
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }

                } else {
                    callback.onClosed();
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            } else {
                callback.onClosed();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }

        } catch (Exception e) {
            // Exceptions here are only logged, and the callback is then not called.
            Logger.logException(e);
        }

    }


    /**
     * Load banner ads
     * "adLayout" must have defined layout in each activity
     */
    public void loadBanner(int layout) {
        // Loads no banner itself. After the checks it posts reloadAdRunnable 1500 ms ahead;
        // removing any earlier post first makes repeated calls, such as onCreate followed by
        // onResume, collapse into one refresh.
        Logger.logDebug(logTag, "LocalBaseActivity :: 456");
        setRotateEnabled(Prefs.getBoolean(getHostActivity(), "rotate_data", false));
        // Here the software layer applies at API 21 or later, or on nexus models.
        if (adContainer == null) {
            adContainer = (LinearLayout) findViewById(layout);
            try {
                boolean lollipopOrLater = Build.VERSION.SDK_INT >= 21;
                boolean isNexus = Build.MODEL.toLowerCase().contains("nexus");
                if (lollipopOrLater || isNexus) {
                    adContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        try {
            if (Prefs.isAdAllowed(getHostActivity())) {
                // Banners load only off mobile data, for non-premium users who are online; if any
                // check fails, the banner is hidden and pending work is cancelled.
                if (!Prefs.isMobileData(getHostActivity()) && !Prefs.isPremium(getHostActivity()) && Prefs.isOnline(getHostActivity())) {
                    handler.removeCallbacks(reloadAdRunnable);
                    handler.postDelayed(reloadAdRunnable, 1500);
                } else {
                    hideBanner();
                }
            } else {
                hideBanner();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    /**
     * Facebook counterpart of loadGoogleBanner: it puts a new Facebook AdView in the container and
     * stores canRetry for facebookAdListener. Only Resources.NotFoundException is caught here.
     */
    public void loadFacebookBanner(boolean canRetry) {
        try {
            Logger.logDebug(logTag, "loadFacebookBannerAdd Call ||");
            adLoaded = false;
            this.canRetry = canRetry;
            if (adContainer == null) {
                adContainer = (LinearLayout) findViewById(R.id.adLayout);
                try {
                    boolean lollipopHardwareIssue = Build.VERSION.SDK_INT == 21;
                    boolean isNexus = Build.MODEL.toLowerCase().contains("nexus");
                    if (lollipopHardwareIssue || isNexus) {
                        adContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            Logger.logDebug("LocalBaseActivity", "canRetry:|| " + canRetry);
            // The banner size passed depends on canRetry, so retry-capable first attempts
            // and fallbacks request different sizes.
            if (facebookBannerView != null) facebookBannerView.destroy();
            if (canRetry) {
                facebookBannerView = new com.facebook.ads.AdView(getHostActivity(), Prefs.getString(getHostActivity(), AdConstants.FACEBOOK_BANNER_ID, AdConstants.FACEBOOK_BANNER_DEFAULT), com.facebook.ads.AdSize.BANNER_320_50);
            } else {
                facebookBannerView = new com.facebook.ads.AdView(getHostActivity(), Prefs.getString(getHostActivity(), AdConstants.FACEBOOK_BANNER_ID, AdConstants.FACEBOOK_BANNER_DEFAULT), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            }
            // The shared listener receives the result after the view is already in the container.
            facebookBannerView.setAdListener(facebookAdListener);
            facebookBannerView.loadAd();
            if (adContainer != null) {
                adContainer.removeAllViews();
                adContainer.addView(facebookBannerView);
                if (adContainer.getVisibility() == View.GONE) {
                    adContainer.setVisibility(View.VISIBLE);
                }
            }
        } catch (Resources.NotFoundException e) {
            Logger.logException(e);
        }

    }


    protected void setRotateEnabled(boolean rotateEnabled) {
        this.rotateEnabled = rotateEnabled;
    }

    /**
     * Every Prefs and ad call in this class takes its context from here, so an override changes
     * them all.
     */
    public android.support.v4.app.FragmentActivity getHostActivity() {
        return this;
    }

    /**
     * reload_ad_view chooses the mode. When it is true, a network banner is requested only when
     * googleBannerView is null or adLoaded is false, and Prefs.getRandomAd picks the network: 2
     * means Facebook, any other value Google. When it is false, the view from AdUtils.getAdView is
     * placed in the container.
     */
    protected void loadBannerAd() {
        Logger.logDebug(logTag, "LocalBaseActivity :: 111");
        Logger.logDebug(logTag, "loadBannerAd ||");
        if (Prefs.isOnline(getHostActivity())) {
            // Nothing happens until loadBanner or one of the loaders has found adContainer.
            if (adContainer != null) {
                try {
                    if (Prefs.getBoolean(getHostActivity(), "reload_ad_view", false)) {
                        if (googleBannerView == null || !adLoaded) {
                            Logger.logDebug(logTag, "loadBannerAd  IN ||");
                            int random = Prefs.getRandomAd(getApplicationContext());
                            Logger.logDebug(logTag, "*** getRandomAd **" + random);
                            if (random == 1) {
                                loadGoogleBanner(true);
                            } else if (random == 2) {
                                loadFacebookBanner(true);
                            } else {
                                loadGoogleBanner(true);
                            }
                        }
                    } else {
                        Logger.logDebug(logTag, "loadGoogleBannerAdd AddUtils.getAdView Call");
                        adContainer.removeAllViews();
                        adContainer.setVisibility(View.VISIBLE);
                        adContainer.addView(AdUtils.getAdView(getHostActivity()));
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }
    }

    /**
     * Entry point for both reload runnables. In AdUtils mode it waits for the shared ad: if none
     * is ready, it hides the container, requests an ad and retries in 1500 ms; once one is ready,
     * it places it, sets adLoaded and schedules rotateRunnable 3000 ms later.
     */
    protected void refreshAd() {
        if (Prefs.isOnline(getHostActivity())) {
            // Removing the pending retry first keeps at most one refreshAdRunnable queued.
            handler.removeCallbacks(refreshAdRunnable);
            if (Prefs.getBoolean(getHostActivity(), "reload_ad_view", false)) {
                loadBannerAd();
            } else {
                if (AdUtils.isAdReady(getHostActivity())) {
                    loadBannerAd();
                    adLoaded = true;
                    handler.removeCallbacks(rotateRunnable);
                    handler.postDelayed(rotateRunnable, 3000);
                } else {
                    adLoaded = false;
                    if (adContainer != null && adContainer.getVisibility() == View.VISIBLE) {
                        adContainer.setVisibility(View.GONE);
                    }
                    AdUtils.requestAd(getHostActivity());
                    handler.postDelayed(refreshAdRunnable, 1500);
                }
            }
        }
    }

    /**
     * The counter reset in onBackAdCheck happens before rotateAd increments the counter, and then
     * the activity finishes.
     */
    @Override
    public void onBackPressed() {
        onBackAdCheck();
        rotateAd();
        getHostActivity().finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Removes all three runnables so none touch views after teardown, and destroys both banners.
     * It also destroys the static Facebook interstitial, so a Facebook ad loaded here is gone for
     * the next activity; the static Google interstitial is kept.
     */
    @Override
    protected void onDestroy() {
        try {
            handler.removeCallbacks(reloadAdRunnable);
            handler.removeCallbacks(refreshAdRunnable);
            handler.removeCallbacks(rotateRunnable);
            Log.e(logTag,"Desttoy");
            if (googleBannerView != null) {
                googleBannerView.destroy();
                googleBannerView = null;
            }
            if (facebookBannerView != null) {
                facebookBannerView.destroy();
                facebookBannerView = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        if (facebookInterstitial != null) {
            facebookInterstitial.destroy();
            facebookInterstitial = null;
        }

        super.onDestroy();
    }

    /**
     * Pauses the AdUtils view when it is enabled and ready; of the two network banners, only the
     * Google one is paused.
     */
    @Override
    protected void onPause() {
        try {
            if (AdUtils.isAdEnabled(getHostActivity())) {
                if (AdUtils.isAdReady(getHostActivity())) {
                    AdUtils.pauseAd(getHostActivity());
                }
            }
            if (googleBannerView != null) {
                googleBannerView.pause();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onPause();
    }

    /**
     * Each resume asks for an interstitial through loadRandomAd, which leaves a network whose ad
     * is already loaded alone. The banner path restarts only when AdUtils reports an enabled,
     * ready ad.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Logger.logDebug(logTag,"LocalBaseActivity :: 123");
        loadRandomAd();
        Log.e(logTag,"0");
        try {
            if (AdUtils.isAdEnabled(getHostActivity())) {
                if (AdUtils.isAdReady(getHostActivity())) {
                    AdUtils.resumeAd(getHostActivity());
                    Log.e(logTag,"1");
                    loadBanner(R.id.adLayout);

                }
            }
            if (googleBannerView != null) {
                Log.e(logTag,"2");
                googleBannerView.resume();

            }
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Acts only when a loaded ad sits in a container: it increments the ad counter and, when Prefs
     * allows a rotate ad, refreshes rotateEnabled, sets adVisible false and posts rotateRunnable
     * at once. Without rotation, the container is then hidden for 3000 ms and shown again.
     */
    public void rotateAd() {
        try {
            Logger.logDebug(logTag, "rotateAd Call");
            if (adContainer != null && adLoaded) {
                Logger.logDebug(logTag, "rotateAd Call with add loaded");
                Prefs.incrementAdCounter(getHostActivity());
                if (Prefs.canShowRotateAd(getHostActivity())) {
                    setRotateEnabled(Prefs.getBoolean(getHostActivity(), "rotate_data", false));
                    Logger.logDebug(logTag, "canShowRotateAd Now");
                    adVisible = false;
                    handler.removeCallbacks(rotateRunnable);
                    handler.post(rotateRunnable);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Cancels all pending ad work, empties and hides the container, stops the AdUtils ad and
     * destroys the Google banner. The Facebook banner leaves the container, but its object stays
     * until the next load or onDestroy.
     */
    public void hideBanner() {
        try {
            handler.removeCallbacks(reloadAdRunnable);
            handler.removeCallbacks(refreshAdRunnable);
            handler.removeCallbacks(rotateRunnable);
            if (adContainer != null) {
                adContainer.removeAllViews();
                if (adContainer.getVisibility() == View.VISIBLE) {
                    adContainer.setVisibility(View.GONE);
                }
            }
            try {
                if (AdUtils.isAdEnabled(getHostActivity())) {
                    if (AdUtils.isAdReady(getHostActivity())) {
                        AdUtils.stopAd(getHostActivity());
                    }
                }
                adLoaded = false;
                if (googleBannerView != null) {
                    googleBannerView.destroy();
                    googleBannerView = null;
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Needs progressDialog from createProgressDialog. It shows the dialog, then after
     * PROGRESS_DELAY ms (default 1000) shows the ad if it is still loaded, or starts a new load.
     */
    public void showGoogleProgressInterstitial() {
        try {
            if (googleInterstitial != null) {

                progressDialog.show();

                handler.postDelayed(new Runnable() {

                    public void run() {

                        if (googleInterstitial != null && googleInterstitial.isLoaded()) {

                            googleInterstitial.show();

                        } else {
                            // A fresh load binds the listener again with a null callback, so the
                            // caller's onClosed is not reported from this path.
                            loadGoogleInterstitial();
                        }

                    }
                }, Prefs.getInt(getHostActivity(), "PROGRESS_DELAY", 1000));
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Same delay and fallback as showGoogleProgressInterstitial, applied to the Facebook ad.
     */
    public void showFacebookProgressInterstitial() {
        try {
            if (facebookInterstitial != null) {

                progressDialog.show();

                handler.postDelayed(new Runnable() {

                    public void run() {

                        if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {

                            facebookInterstitial.show();

                        } else {
                            loadFacebookInterstitial();
                        }

                    }
                }, Prefs.getInt(getHostActivity(), "PROGRESS_DELAY", 1000));
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * A Prefs.getRandomAd value of 2 selects Facebook; 1 and any other value select Google.
     */
    public void loadRandomAd() {
        int random = Prefs.getRandomAd(getApplicationContext());
        Logger.logDebug(logTag, "*** getRandomAd **" + random);
        if (random == 1) {
            loadGoogleInterstitial();
        } else if (random == 2) {
            loadFacebookInterstitial();
        } else {
            loadGoogleInterstitial();
        }
    }

    /**
     * Resets and updates the ad counter and stores the last ad time, under the same checks
     * loadBanner uses.
     */
    public void onBackAdCheck() {
        try {
            if (Prefs.isAdAllowed(getHostActivity())) {
                if (!Prefs.isMobileData(getHostActivity()) && !Prefs.isPremium(getHostActivity()) && Prefs.isOnline(getHostActivity())) {
                    Prefs.resetAdCounter(getHostActivity());
                    Prefs.updateAdCounter(getHostActivity());
                    Prefs.saveLastAdTime(getHostActivity());
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * A loaded ad is kept. Otherwise a new object replaces the static one, starts loading and gets
     * the default listener with no callback, so its failure fallback applies but the close is not
     * reported until showInterstitial binds the listener again.
     */
    public void loadGoogleInterstitial() {
        try {
            if (googleInterstitial == null || !googleInterstitial.isLoaded()) {
                Log.e(logTag, "LoadGoogleInterstital: not loaded ");
                googleInterstitial = new InterstitialAd(this);
                googleInterstitial.setAdUnitId(Prefs.getString(getHostActivity(), AdConstants.GOOGLE_INTERSTITIAL_ID, AdConstants.GOOGLE_INTERSTITIAL_DEFAULT));
                AdRequest adRequest = new AdRequest.Builder().build();
                googleInterstitial.loadAd(adRequest);
                showGoogleInterstitial(getHostActivity(), null);
            } else {
                Log.e(logTag, "LoadGoogleInterstital: loaded ");
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Works like loadGoogleInterstitial for the static Facebook interstitial.
     */
    public void loadFacebookInterstitial() {
        try {
            if (facebookInterstitial == null || !facebookInterstitial.isAdLoaded()) {
                Log.e(logTag, "LoadAdFbInterstitial: not loaded ");
                facebookInterstitial = new com.facebook.ads.InterstitialAd(this, Prefs.getString(getHostActivity(), AdConstants.FACEBOOK_INTERSTITIAL_ID, AdConstants.FACEBOOK_INTERSTITIAL_DEFAULT));
                facebookInterstitial.loadAd();
                showFacebookInterstitial(getHostActivity(), null);
            } else {
                Log.e(logTag, "LoadAdFbInterstitial: loaded ");
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Dismisses any showing dialog before replacing the field, so dialogs do not stack; the new
     * dialog is not shown here, and it cannot be cancelled when rotate_data is true.
     */
    public ProgressDialog createProgressDialog() {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        progressDialog = new ProgressDialog(Prefs.getActivityContext(getHostActivity()));
        progressDialog.setMessage("Please wait...");
        progressDialog.setTitle("");
        progressDialog.setIndeterminate(true);

        if (Prefs.getBoolean(getHostActivity(), "rotate_data", false)) {
            progressDialog.setCancelable(false);
        } else {
            progressDialog.setCancelable(true);
        }

        return progressDialog;
    }

}
