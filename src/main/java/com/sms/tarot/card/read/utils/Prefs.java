/*
 * Wraps one private SharedPreferences file with typed getters and setters, and builds the ad rules
 * on top of it. Ads are allowed once they are enabled and enough days have passed, and the network
 * to show is drawn from the stored ratios. Two counters, ad_counter_progress and rotate_counter,
 * rise per event; they reset after an interstitial or on a new calendar day, and the rotate
 * counter gates rotate ads at its multiples. The network, storage, package and store helpers read
 * the system directly and share no state with the settings.
 */
package com.sms.tarot.card.read.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Every stored setting of the app, in one SharedPreferences file, plus the small device, network,
 * ad-rule and UI helpers the screens share. getX/getPrefX and putX/putPrefX read and write the
 * same file under two names.
 */
public class Prefs {
    private static final String PREFS_NAME = "tarot_prefs";
    private static final String AD_COUNTER_KEY = "ad_counter_progress";
    private static final String ROTATE_COUNTER_KEY = "rotate_counter";
    private static final String LAST_AD_TIME_KEY = "last_ad_time";
    private static final String DATE_PATTERN = "dd-MM-yyyy";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    private static final Random random = new Random();

    /**
     * This is looked up on every call; Android returns the same cached instance for a given name,
     * so a value written through any method here is seen by every screen.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public static int getPrefInt(Context context, String key, int defaultValue) {
        return getInt(context, key, defaultValue);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static String getPrefString(Context context, String key, String defaultValue) {
        return getString(context, key, defaultValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static boolean getPrefBoolean(Context context, String key, boolean defaultValue) {
        return getBoolean(context, key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        // apply updates the in-memory map at once and writes to disk in the background, so a
        // getInt right after this sees the new value.
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void putPrefInt(Context context, String key, int value) {
        putInt(context, key, value);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void putPrefBoolean(Context context, String key, boolean value) {
        putBoolean(context, key, value);
    }

    public static void putPrefString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * True when there is an active network and it is connected.
     */
    public static boolean isOnline(Context context) {
        NetworkInfo network = activeNetwork(context);
        return network != null && network.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        return isOnline(context);
    }

    /**
     * True when the active network is a mobile data one.
     */
    public static boolean isMobileData(Context context) {
        NetworkInfo network = activeNetwork(context);
        // Only the network type is checked here, not whether the network is connected.
        return network != null && network.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    private static NetworkInfo activeNetwork(Context context) {
        // This returns null when no network is active, and both callers treat that as offline or
        // not mobile.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }

    /**
     * Ads are enabled unless the server's ads-disabled flag is stored as true.
     */
    public static boolean isAdEnabled(Context context) {
        return !getBoolean(context, AdConstants.adsDisabledKey, false);
    }

    /**
     * This is the exact inverse of isAdEnabled and reads the same key.
     */
    public static boolean isAdViewDisabled(Context context) {
        return getBoolean(context, AdConstants.adsDisabledKey, false);
    }

    /**
     * Ads are enabled and at least show_ad_after_days calendar days have passed since
     * last_user_ad_update_date (dd-MM-yyyy). An empty or unreadable date counts as 0 days.
     */
    public static boolean isAdAllowed(Context context) {
        // This stays 0 when either date fails to parse, and with the default threshold of 0 that
        // still lets ads through.
        long daysPassed = 0;
        try {
            SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN, Locale.US);
            Date since = format.parse(getString(context, "last_user_ad_update_date", ""));
            Date today = format.parse(formatDate(System.currentTimeMillis(), DATE_PATTERN));
            // Both are midnights; rounding absorbs a daylight-saving hour between them.
            daysPassed = Math.round((today.getTime() - since.getTime()) / (double) DAY_MILLIS);
        } catch (ParseException e) {
            daysPassed = 0;
        }
        // Example: with a threshold of 3, a date stored three days back gives daysPassed 3, so ads
        // are allowed if enabled, while two days back gives 2 and they are not; a future date
        // gives a negative count, which fails any positive threshold.
        return isAdEnabled(context) && daysPassed >= getInt(context, "show_ad_after_days", 0);
    }

    /**
     * 1 (Google) or 2 (Facebook), picked at random in the ratio google_ad_ratio:facebook_ad_ratio.
     * When both ratios are 0 the answer is 1.
     */
    public static int getRandomAd(Context context) {
        // The defaults of 100 and 0 pick Google every time when no ratios are stored.
        int google = getInt(context, "google_ad_ratio", 100);
        int facebook = getInt(context, "facebook_ad_ratio", 0);
        // This guards nextInt, which throws IllegalArgumentException for a bound of 0 or less.
        if (google + facebook <= 0) {
            return 1;
        }
        // Example: ratios 70 and 30 draw from 0 to 99; draws 0 to 69 give 1 (Google) and draws 70
        // to 99 give 2 (Facebook).
        return random.nextInt(google + facebook) < google ? 1 : 2;
    }

    /**
     * Raises ad_counter_progress by one; within this class, only markInterstitialShown and
     * resetAdCounter bring it back to 0.
     */
    public static void updateAdCounter(Context context) {
        putInt(context, AD_COUNTER_KEY, getInt(context, AD_COUNTER_KEY, 0) + 1);
    }

    /**
     * Only the ad counter is cleared; the rotate counter keeps counting.
     */
    public static void markInterstitialShown(Context context) {
        putInt(context, AD_COUNTER_KEY, 0);
    }

    /**
     * Stores wall-clock millis, and resetAdCounter compares the calendar day of this time with
     * today's.
     */
    public static void saveLastAdTime(Context context) {
        prefs(context).edit().putLong(LAST_AD_TIME_KEY, System.currentTimeMillis()).apply();
    }

    /**
     * Clears the ad counter and the rotate counter when the last saved ad time is from an
     * earlier calendar day (a time never saved counts as earlier).
     */
    public static void resetAdCounter(Context context) {
        // A missing time reads as 0, the epoch, whose day always sorts before today.
        long lastAdTime = prefs(context).getLong(LAST_AD_TIME_KEY, 0);
        String lastDay = formatDate(lastAdTime, "yyyyMMdd");
        String today = formatDate(System.currentTimeMillis(), "yyyyMMdd");
        // The yyyyMMdd strings are fixed-width digits, so comparing them as text orders them as
        // dates: a last day one day back sorts lower and triggers the reset, while a time from
        // earlier today compares equal and nothing changes.
        if (lastDay.compareTo(today) < 0) {
            // One editor writes both zeros in a single apply, so the two counters are always reset
            // together.
            prefs(context).edit().putInt(AD_COUNTER_KEY, 0).putInt(ROTATE_COUNTER_KEY, 0).apply();
        }
    }

    /**
     * Raises rotate_counter by one; this is the count that canShowRotateAd reads.
     */
    public static void incrementAdCounter(Context context) {
        putInt(context, ROTATE_COUNTER_KEY, getInt(context, ROTATE_COUNTER_KEY, 0) + 1);
    }

    /**
     * True when the rotate count has reached a multiple of rotate_position (default 7).
     */
    public static boolean canShowRotateAd(Context context) {
        int position = getInt(context, "rotate_position", 7);
        int count = getInt(context, ROTATE_COUNTER_KEY, 0);
        // Example with the default of 7: counts 7 and 14 give true, while 0 through 6 and 8 give
        // false; a stored position of 0 or less always gives false, because the position check
        // runs before the remainder and so prevents a division by zero.
        return position > 0 && count > 0 && count % position == 0;
    }

    /**
     * The app sells nothing, so no user is premium.
     */
    public static boolean isPremium(Context context) {
        return false;
    }

    /**
     * Formats in the device's default time zone, and Locale.US keeps the digits ASCII, so the
     * strings parse and compare the same way on every device.
     */
    public static String formatDate(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    /**
     * The installed versionCode of this app, or 0 if it cannot be read.
     */
    public static int getVersionCode(Context context) {
        try {
            // The catch logs the error and falls back to 0, which AdHelper then sends as the
            // version code.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logException(e);
            return 0;
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * The number of installed apps that are not system apps.
     */
    public static int getUserAppCount(Context context) {
        int count = 0;
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            // Apps with FLAG_SYSTEM set, including updated system apps, are not counted.
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * getFreeBytes counts every free byte of the data partition, including blocks reserved from
     * apps, while the Available variants count only the space apps may use.
     */
    public static long getInternalFreeMemory() {
        return new StatFs(Environment.getDataDirectory().getPath()).getFreeBytes();
    }

    public static long getInternalAvailableMemory() {
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
    }

    public static long getExternalFreeMemory() {
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getFreeBytes();
    }

    public static long getExternalAvailableMemory() {
        return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
    }

    public static List<Integer> shuffleList(List<Integer> list) {
        // Shuffles the caller's list in place and returns that same list; for a list that cannot
        // be modified, Collections.shuffle throws UnsupportedOperationException.
        Collections.shuffle(list);
        return list;
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the message with an OK button; OK closes the activity when finishOnOk is set.
     */
    public static void showMessageDialog(final Activity activity, String message, boolean cancelable, final boolean finishOnOk) {
        // With cancelable false, the dialog closes only through OK, so finishOnOk always takes
        // effect when it is set.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The dialog is dismissed before the activity finishes, so it is not left
                        // attached to a closing window.
                        if (finishOnOk) {
                            activity.finish();
                        }
                    }
                })
                .show();
    }

    public static void openAppInStore(Activity activity) {
        openPackageInStore(activity, activity.getPackageName());
    }

    /**
     * Opens the package's store page in the store app, or on the web when no store app is there.
     */
    public static void openPackageInStore(Activity activity, String packageName) {
        try {
            // The store app's own URI scheme is tried first; ActivityNotFoundException means
            // nothing handles it, so the same id is sent to the web store page instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static Activity getActivityContext(Activity activity) {
        return activity;
    }

    public static Activity getDialogContext(Activity activity) {
        return activity;
    }

    /**
     * The shared image loader, set up with the default configuration on first use.
     */
    public static ImageLoader getImageLoader(Context context) {
        // ImageLoader is a process-wide singleton, so init runs only on the first call, and the
        // contexts passed on later calls are not used for setup.
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        }
        return imageLoader;
    }
}
