/*
 * Drives SplashActivity under Robolectric against an AppServer that answers from a temporary file
 * and writes crash reports to a second one. It then checks what the activity stored in Prefs, how
 * it filled the three more-apps slots, which dialogs it showed and what it reported. Each test
 * derives its answer from ANSWER by string replacement and passes it to launch, which writes the
 * file and waits until the activity has handled the answer. freshProcess resets the statics the
 * activity reads, and stopServer stops the server and restores the default handler, so no test
 * inherits another's state.
 */
package com.sms.tarot.card.read;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.sms.tarot.card.read.crash.CrashHandler;
import com.sms.tarot.card.read.utils.AdConstants;
import com.sms.tarot.card.read.utils.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import server.AppServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Against the app's server stand-in: the app data applied by SplashActivity (with the rules of its
 * handler), the more-apps slots, the update dialog and the crash report.
 */
@RunWith(RobolectricTestRunner.class)
public class AppServerTest {
    /** Status 1, ids, ratios 30/70, flags, positions 3/4/6/2, update type 1 at the app's version. */
    private static final String ANSWER = "{'status':1,'adsDisabled':0,'data':{"
            + "'googleIds':{'primaryId':'g1','secondaryId':'g2'},"
            + "'facebookIds':{'primaryId':'f1','secondaryId':'f2','tertiaryId':'f3'},"
            + "'adRatio':{'google':30,'facebook':70},'rateUsCount':9,'progressDelay':500,"
            + "'disableRotation':0,'showProgress':1,'reloadAdView':1,'interstitialPosition':'3',"
            + "'directPosition':'4','rotatePosition':'6','showAdAfterDays':'2',"
            + "'updateApp':1,'updateUrl':'','versionCode':1,'moreApps':[APPS]}}";

    /**
     * Holds the served app-data file and the reports file; JUnit deletes it after each test, so
     * every test starts with no report on disk.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Made by the first launch with a non-null answer and reused by later launches in the same
     * test, so a second launch only rewrites the served file.
     */
    private AppServer server;
    /**
     * The file the server answers from; launch overwrites it before every activity start.
     */
    private File appData;
    /**
     * Only a path until the server writes a report, so its existence alone shows that a report
     * arrived.
     */
    private File reports;
    /**
     * Saved because the launched activity installs a CrashHandler as the process-wide default, and
     * stopServer must put this one back.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    /** What a new process starts with; Robolectric keeps statics between tests. */
    @Before
    public void freshProcess() {
        // Emptied so an id found later can only have come from this test's answer.
        AdConstants.googlePrimaryId = AdConstants.googleSecondaryId = "";
        AdConstants.facebookPrimaryId = AdConstants.facebookSecondaryId = AdConstants.facebookTertiaryId = "";
        // Set back to its new-process value, since a dialog shown in an earlier test could have
        // left it true.
        SplashActivity.updateDialogShown = false;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void stopServer() {
        // Null when the test launched only with launch(null), which never creates a server.
        if (server != null) server.stop();
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
    }

    /** ANSWER with apps App 0 .. App n-1 of packages pkg.app0 ... */
    private static String answer(int apps) {
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < apps; i++) {
            // The comma goes before every entry but the first, so answer(0) gives an empty list
            // and answer(2) gives two entries with one comma between them.
            list.append(i > 0 ? "," : "").append("{'title':'App ").append(i)
                    .append("','iconUrl':'','packageName':'pkg.app").append(i).append("'}");
        }
        // Replaces the literal APPS inside the brackets; the quotes are still single here and
        // launch converts them.
        return ANSWER.replace("APPS", list);
    }

    /**
     * Serves json (null: no server), launches the home screen, runs its 2 s delay and waits for
     * the app-data answer (the fetch date stored, or the slots changed on failure).
     */
    private SplashActivity launch(String json) throws Exception {
        // A server is made only once per test; later launches keep the same file and server.
        if (json != null && server == null) {
            appData = folder.newFile();
            // Not created here; see the reports field.
            reports = new File(folder.getRoot(), "reports.txt");
            server = new AppServer(appData.getPath(), reports.getPath());
        }
        // Every single quote becomes a double quote, turning the answer into JSON; an apostrophe
        // inside a value would be converted as well.
        if (json != null) Files.write(appData.toPath(), json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        // setup runs create, start and resume, which queues the home screen's startup work on the
        // paused main looper.
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advancing the looper by 2 s lets the delayed startup work, including the app-data
        // request, run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Polls at most 400 times with a 50 ms sleep, about 20 s, while there is no fetch date and
        // slot 1 still shows the default text. A stored date marks success, and a changed slot
        // also ends the wait after a failure, where no date is stored but the bundled apps replace
        // the default. An answer that changes neither uses the whole 20 s.
        for (int i = 0; i < 400 && Prefs.getPrefString(activity, "LAST_META_DATE", "").isEmpty()
                && text(activity, R.id.txt_moreapps_1).equals(activity.getString(R.string.moreapps_default)); i++) {
            // The sleep gives the request time to progress off the main looper, and idle then runs
            // whatever it posted back.
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        return activity;
    }

    private static String text(SplashActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A slot is correct when its text shows the title and both the text and the image view carry
     * the package name as their tag.
     */
    private static void assertSlot(SplashActivity activity, int text, int image, String title, String packageName) {
        assertEquals(title, text(activity, text));
        assertEquals(packageName, activity.findViewById(text).getTag());
        assertEquals(packageName, activity.findViewById(image).getTag());
    }

    /**
     * Idling after the click runs the work the button posted, such as the dismiss or the activity
     * start, before the caller asserts.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Each call consumes one started intent, so a later call sees only activities started after
     * it.
     */
    private static String startedUri(SplashActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    /**
     * One answer with every field set; each served value must reach Prefs under its key.
     */
    @Test
    public void appDataIsStoredAndFillsMoreApps() throws Exception {
        SplashActivity activity = launch(answer(3));

        assertEquals("g1", Prefs.getPrefString(activity, AdConstants.googlePrimaryIdKey, ""));
        assertEquals("g2", Prefs.getPrefString(activity, AdConstants.googleSecondaryIdKey, ""));
        assertEquals("f1", Prefs.getPrefString(activity, AdConstants.facebookPrimaryIdKey, ""));
        assertEquals("f2", Prefs.getPrefString(activity, AdConstants.facebookSecondaryIdKey, ""));
        assertEquals("f3", Prefs.getPrefString(activity, AdConstants.facebookTertiaryIdKey, ""));
        assertEquals(30, Prefs.getPrefInt(activity, "google_ad_ratio", 0));
        assertEquals(70, Prefs.getPrefInt(activity, "facebook_ad_ratio", 0));
        assertEquals(9, Prefs.getPrefInt(activity, "rate_us_count", 0));
        assertEquals(500, Prefs.getPrefInt(activity, "PROGRESS_DELAY", 0));
        // rotate_data is stored as the inverse of disableRotation; 0 is served here, so it is
        // true.
        assertTrue(Prefs.getPrefBoolean(activity, "rotate_data", false));
        assertTrue(Prefs.getPrefBoolean(activity, "reload_ad_view", false));
        // Positions are served as strings ('3', '4', '6', '2') and read back as ints.
        assertEquals(3, Prefs.getPrefInt(activity, "interstitial_position", 0));
        assertEquals(4, Prefs.getPrefInt(activity, "direct_position", 0));
        assertEquals(6, Prefs.getPrefInt(activity, "rotate_position", 0));
        assertEquals(2, Prefs.getPrefInt(activity, "show_ad_after_days", 0));
        assertEquals(1, Prefs.getPrefInt(activity, "update_app", 0));
        // The fetch date is today in dd-MM-yyyy. HomeScreenTest relies on the same key and format
        // to skip the request.
        assertEquals(Prefs.formatDate(System.currentTimeMillis(), "dd-MM-yyyy"), Prefs.getPrefString(activity, "LAST_META_DATE", ""));
        // Served version 1 is not above the app's: no update dialog.
        assertNull(ShadowDialog.getLatestDialog());
        // Three served apps fill the three slots in served order.
        assertSlot(activity, R.id.txt_moreapps_1, R.id.img_moreapps_1, "App 0", "pkg.app0");
        assertSlot(activity, R.id.txt_moreapps_2, R.id.img_moreapps_2, "App 1", "pkg.app1");
        assertSlot(activity, R.id.txt_moreapps_3, R.id.img_moreapps_3, "App 2", "pkg.app2");
        // Nor on the next launch, with update type 1 stored.
        launch(answer(3));
        // ShadowDialog keeps dialogs across launches within a test, so null here means that
        // neither launch showed one.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * Status 3 instead of 1: the no-service flag is stored, the ids are not, and an alert with the
     * no-service text shows.
     */
    @Test
    public void noServiceAnswerIsStoredAndShown() throws Exception {
        SplashActivity activity = launch(answer(3).replace("'status':1", "'status':3"));

        assertTrue(Prefs.getPrefBoolean(activity, AdConstants.noServiceKey, false));
        // The answer carries g1, yet the key stays empty, so the ids are not applied when the
        // status is 3.
        assertEquals("", Prefs.getPrefString(activity, AdConstants.googlePrimaryIdKey, ""));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.no_service_available),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    /**
     * With no server the request fails; the three bundled apps from the string resources fill the
     * slots, and no fetch date is stored.
     */
    @Test
    public void failedRequestKeepsBundledApps() throws Exception {
        // The changed first slot is what ends launch's wait here, since no date is ever stored.
        SplashActivity activity = launch(null);

        assertSlot(activity, R.id.txt_moreapps_1, R.id.img_moreapps_1, activity.getString(R.string.moreapps_1), activity.getString(R.string.moreapps_package_1));
        assertSlot(activity, R.id.txt_moreapps_2, R.id.img_moreapps_2, activity.getString(R.string.moreapps_2), activity.getString(R.string.moreapps_package_2));
        assertSlot(activity, R.id.txt_moreapps_3, R.id.img_moreapps_3, activity.getString(R.string.moreapps_3), activity.getString(R.string.moreapps_package_3));
        assertEquals("", Prefs.getPrefString(activity, "LAST_META_DATE", ""));
    }

    /** A full Facebook share without a Facebook secondary id goes to Google; disableRotation 1 stops rotation. */
    @Test
    public void facebookRatioRuleAndInvertedRotationFlag() throws Exception {
        // Facebook 100, an empty Facebook secondary id and disableRotation 1, all in one answer.
        SplashActivity activity = launch(answer(3).replace("'facebook':70", "'facebook':100")
                .replace("'secondaryId':'f2'", "'secondaryId':''").replace("'disableRotation':0", "'disableRotation':1"));

        // Google gets the whole share: 100 is stored even though 30 was served for Google.
        assertEquals(100, Prefs.getPrefInt(activity, "google_ad_ratio", 0));
        // Read with default -1, so 0 proves that a 0 was written.
        assertEquals(0, Prefs.getPrefInt(activity, "facebook_ad_ratio", -1));
        // Read with default true, so false proves that false was written.
        assertFalse(Prefs.getPrefBoolean(activity, "rotate_data", true));
    }

    /**
     * A non-numeric interstitialPosition stops the handler at that field: rate_us_count, which
     * comes before it, is stored, and update_app and the more-apps slots after it are not.
     */
    @Test
    public void nonNumericPositionSkipsTheRest() throws Exception {
        // Neither the date nor slot 1 changes, so launch polls its full 400 rounds before
        // returning.
        SplashActivity activity = launch(answer(3).replace("'interstitialPosition':'3'", "'interstitialPosition':'x'"));

        assertEquals(9, Prefs.getPrefInt(activity, "rate_us_count", 0));
        // 5 is read with default 0, so the app itself stored a 5; it is not the served 4.
        assertEquals(5, Prefs.getPrefInt(activity, "direct_position", 0));
        // The -1 default comes back, so update_app was never written.
        assertEquals(-1, Prefs.getPrefInt(activity, "update_app", -1));
        assertEquals(activity.getString(R.string.moreapps_default), text(activity, R.id.txt_moreapps_1));
    }

    /** Served apps in order, a bundled one for the missing slot, a tap opens the store. */
    @Test
    public void moreAppsFillInOrderAndOpenTheStore() throws Exception {
        // Two served apps for three slots.
        SplashActivity activity = launch(answer(2));

        assertSlot(activity, R.id.txt_moreapps_1, R.id.img_moreapps_1, "App 0", "pkg.app0");
        assertSlot(activity, R.id.txt_moreapps_2, R.id.img_moreapps_2, "App 1", "pkg.app1");
        // The third slot falls back to the third bundled app.
        assertSlot(activity, R.id.txt_moreapps_3, R.id.img_moreapps_3, activity.getString(R.string.moreapps_3), activity.getString(R.string.moreapps_package_3));
        activity.findViewById(R.id.img_moreapps_2).performClick();
        assertEquals("market://details?id=pkg.app1", startedUri(activity));

        // With no active network, a tap shows the no-connection toast and starts nothing.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.txt_moreapps_3).performClick();
        assertEquals(activity.getString(R.string.connection_not_available), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Five served apps: each slot shows one of them with the matching package, and no two slots
     * match. Which three appear is not fixed, so only membership and distinctness are checked.
     */
    @Test
    public void moreThanThreeAppsShowThreeDistinctOfThem() throws Exception {
        SplashActivity activity = launch(answer(5));

        Set<String> shown = new HashSet<>();
        for (int[] slot : new int[][]{{R.id.txt_moreapps_1, R.id.img_moreapps_1}, {R.id.txt_moreapps_2, R.id.img_moreapps_2}, {R.id.txt_moreapps_3, R.id.img_moreapps_3}}) {
            String title = text(activity, slot[0]);
            assertTrue(title, Arrays.asList("App 0", "App 1", "App 2", "App 3", "App 4").contains(title));
            // substring(4) turns 'App 3' into '3', which gives the package pkg.app3.
            assertSlot(activity, slot[0], slot[1], title, "pkg.app" + title.substring(4));
            shown.add(title);
        }
        assertEquals(3, shown.size());
    }

    /** Update type 1: a served version above the app's shows the dialog; Update opens the store, Cancel dismisses. */
    @Test
    public void updateDialogOpensStoreOrDismisses() throws Exception {
        // Served version 2 with update type 1 makes the update dialog appear.
        SplashActivity activity = launch(answer(3).replace("'versionCode':1", "'versionCode':2"));

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        // Update opens the store page of the app's own package.
        assertEquals("market://details?id=" + activity.getPackageName(), startedUri(activity));

        // Calling showUpdateDialog with type 1 reopens the dialog without another launch.
        activity.showUpdateDialog(activity, 1);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // With type 1, Cancel starts nothing and leaves the activity running.
        assertFalse(activity.isFinishing());
    }

    /** Update type 2: Update and Cancel both close the app (prefs cleared so the answer shows it again). */
    @Test
    public void forcedUpdateClosesTheAppEitherWay() throws Exception {
        // Version 2 with update type 2 for both launches.
        String json = answer(3).replace("'versionCode':1", "'versionCode':2").replace("'updateApp':1", "'updateApp':2");
        SplashActivity activity = launch(json);
        click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=" + activity.getPackageName(), startedUri(activity));
        // Update opens the store and also finishes the activity.
        assertTrue(activity.isFinishing());

        // Besides the stored update type, the clear removes the first launch's fetch date, which
        // would otherwise end launch's wait at once.
        activity.getSharedPreferences("tarot_prefs", Context.MODE_PRIVATE).edit().clear().commit();
        // The server already exists, so this launch only rewrites the served file.
        activity = launch(json);
        click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        // With type 2, Cancel also finishes the activity.
        assertTrue(activity.isFinishing());
    }

    /** The installed CrashHandler posts the report and hands the crash on once it is sent. */
    @Test
    public void uncaughtExceptionIsReportedToServer() throws Exception {
        // One-element arrays let the lambda below record values that the test reads afterwards.
        Throwable[] passedOn = new Throwable[1];
        boolean[] sentBefore = new boolean[1];
        // Installed before launch; the CrashHandler the activity installs hands the crash on to
        // this handler, as the assertSame below shows.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> {
            passedOn[0] = ex;
            // Records whether the report file already exists at hand-off; true shows that the
            // report was written before the crash was passed on.
            sentBefore[0] = reports.exists();
        });
        SplashActivity activity = launch(answer(3));
        // The activity replaced the default handler with its CrashHandler.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);

        RuntimeException crash = new RuntimeException("tarot test crash");
        // Called directly on the test thread, so no real thread dies.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertSame(crash, passedOn[0]);
        assertTrue(sentBefore[0]);
        String report = "";
        // Polls up to 20 s until the report text contains 'extra:', re-reading the file on every
        // round.
        for (int i = 0; i < 400 && !report.contains("extra:"); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
            report = reports.exists() ? new String(Files.readAllBytes(reports.toPath()), StandardCharsets.UTF_8) : "";
        }
        String packageName = activity.getPackageName();
        assertTrue(report, report.contains("app_name: " + activity.getString(R.string.app_name) + "(" + packageName + ")\n"));
        assertTrue(report, report.contains("package_name: " + packageName + "\n"));
        assertTrue(report, report.contains("mobile_make: " + Build.MANUFACTURER + ":" + Build.MODEL));
        assertTrue(report, report.contains("java.lang.RuntimeException: tarot test crash"));
        assertTrue(report, report.contains("version: 1.0\n"));
        assertTrue(report, report.contains("android_version: Android:" + Build.VERSION.RELEASE + "\n"));
        assertTrue(report, report.contains("sdk_version: " + Build.VERSION.SDK_INT + "\n"));
    }
}
