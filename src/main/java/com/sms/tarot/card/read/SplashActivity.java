/*
 * Builds the app's main menu screen and keeps the ad and promotion settings that other screens
 * read from preferences. onCreate wires the menu entries and counts launches. On the first run it
 * seeds default ad settings, and at most once a calendar day it schedules a server fetch two
 * seconds later. MetaDataResponseHandler writes the response into preferences and the static
 * AdConstants ids, may open the update dialog, and then calls loadMoreApps, which fills three
 * promotion slots from the cached response body or from bundled resources. Preferences are the
 * shared state: app_open_count drives the rate-us dialog, and update_app with update_version_code
 * drive the update dialog on later launches.
 */
package com.sms.tarot.card.read;

import cz.msebera.android.httpclient.Header;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sms.tarot.card.read.api.AdHelper;
import com.sms.tarot.card.read.crash.CrashHandler;
import com.sms.tarot.card.read.model.AppDataResponse;
import com.sms.tarot.card.read.utils.AdConstants;
import com.sms.tarot.card.read.utils.AdUtils;
import com.sms.tarot.card.read.utils.Logger;
import com.sms.tarot.card.read.utils.Prefs;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SplashActivity extends BaseAdActivity {
    /**
     * Set only for update type 1. Being static, it stays true across new instances of this
     * activity for as long as the class stays loaded, which stops onResume from reopening the
     * dialog.
     */
    public static boolean updateDialogShown = false;
    /**
     * Static guard, so rate_us_counter grows once while the class stays loaded rather than on
     * every onCreate.
     */
    static boolean counterIncremented = false;
    TextView policyText;
    LinearLayout todayDataLayout;
    Dialog rateUsDialog;
    Dialog backDialog;
    public ImageLoader imageLoader;
    /**
     * Holds the most recently built update dialog; each showUpdateDialog call replaces it.
     */
    private android.support.v7.app.AlertDialog updateDialog;
    private LinearLayout shareAppLayout;
    private LinearLayout rateUsLayout;
    private LinearLayout randomPatternsLayout;
    private LinearLayout adLayout;
    private ImageView moreApps1Image;
    private ImageView moreApps2Image;
    private ImageView moreApps3Image;
    private TextView moreApps1Text;
    private TextView moreApps2Text;
    private TextView moreApps3Text;
    /**
     * Posted from onCreate with a 2000 ms delay. Network is checked again when it runs, because
     * the connection can drop during the delay.
     */
    Runnable fetchRunnable = new Runnable() {
        @Override
        public void run() {
            if (Prefs.isNetworkAvailable(getHostActivity())) {
                fetchAppData();
            }
        }
    };
    /**
     * Shared by all six promotion views. loadMoreApps stores the target package name as each
     * view's tag, so this listener reads the target from the view and not from a slot index.
     */
    View.OnClickListener moreAppsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // These ad calls run before the tag is checked, so they happen on every tap, even on a
            // slot with no package.
            onBackAdCheck();
            rotateAd();
            // loadMoreApps only ever sets String tags here. A null tag returns at once, and an
            // empty string falls through without doing anything.
            String packageName = (String) view.getTag();
            if (packageName != null) {
                if (packageName.length() != 0) {
                    if (!Prefs.isNetworkAvailable(getHostActivity())) {
                        Prefs.showToast(getHostActivity(), getString(R.string.connection_not_available));
                    } else {
                        // Each of the six tagged views matches one of these branches, and every
                        // branch opens the tag's package the same way. A failure to open the store
                        // is logged and not shown to the user.
                        if (view == moreApps1Image || view == moreApps1Text) {
                            try {
                                Prefs.openPackageInStore(getHostActivity(), packageName);
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        } else if (view == moreApps2Image || view == moreApps2Text) {
                            try {
                                Prefs.openPackageInStore(getHostActivity(), packageName);
                            } catch (Exception e1) {
                                Logger.logException(e1);
                            }
                        } else if (view == moreApps3Image || view == moreApps3Text) {
                            try {
                                Prefs.openPackageInStore(getHostActivity(), packageName);
                            } catch (Exception e2) {
                                Logger.logException(e2);
                            }
                        }
                    }
                }
            } else {
                return;
            }
        }
    };
    /**
     * Indexes into the server's moreApps list: slot n shows moreApps.get(adOrder.get(n)). It lives
     * as long as this activity instance, across calls to loadMoreApps.
     */
    List<Integer> adOrder = new ArrayList<>();

    // Stores the app configuration returned by the server.
    private class MetaDataResponseHandler extends AsyncHttpResponseHandler {
        /**
         * Runs when the POST from fetchAppData succeeds. It decodes the body, keeps it only for
         * status 1 or 2, copies each setting into preferences and then refreshes the promotion
         * slots. Status 3 switches the no-service flag on instead.
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            try {
                // Written before the body is parsed, so an empty or unreadable body, or a status-3
                // reply, still counts as today's fetch, and onCreate will not request again until
                // the date changes.
                Prefs.putPrefString(getApplicationContext(), "LAST_META_DATE", Prefs.formatDate(new Date().getTime(), "dd-MM-yyyy"));
                // An UnsupportedEncodingException, like any other error in this method, ends up in
                // the catch at the bottom.
                String resString = new String(response, "UTF-8");
                if (resString.length() > 0) {
                    Logger.log(logTag, "UpdateAppData response:" + resString);
                    // An anonymous TypeToken subclass captures the response type for Gson.
                    Type type = new com.google.gson.reflect.TypeToken<AppDataResponse>() {
                    }
                            .getType();
                    AppDataResponse appDataResponse = new Gson().fromJson(resString, type);
                    // Only statuses 1 and 2 are applied. Status 3 is handled below. Any other
                    // status changes nothing except the date written above.
                    if (appDataResponse != null && (appDataResponse.status == 1 || appDataResponse.status == 2)) {
                        // The raw body is kept so loadMoreApps can rebuild the more-apps slots
                        // without a new request.
                        Prefs.putPrefString(getHostActivity(), "updateappdata", resString);
                        // Clears a no-service flag left by an earlier status-3 reply, so onCreate
                        // stops showing that message.
                        Prefs.putPrefBoolean(getHostActivity(), AdConstants.noServiceKey, false);
                        if (appDataResponse.adsDisabled == 1) {
                            Prefs.putPrefBoolean(getHostActivity(), AdConstants.adsDisabledKey, true);
                        } else {
                            Prefs.putPrefBoolean(getHostActivity(), AdConstants.adsDisabledKey, false);
                        }
                        Logger.log(logTag, "IsAdViewDisabled Call:" + Prefs.isAdViewDisabled(getHostActivity()));
                        // With no data object, only the two flags above change: no ids, ratios,
                        // update check or slot refresh.
                        if (appDataResponse.data != null) {

                            // Each id is replaced only when the server sends a non-empty value.
                            // Otherwise the stored preference and the static field keep their
                            // earlier values. The static field is updated too, so code running in
                            // this process sees the new id at once. A null id or ids object throws
                            // into the catch, and every step after it is skipped.
                            if (!appDataResponse.data.googleIds.primaryId.equals("")) {
                                Prefs.putPrefString(getHostActivity(), AdConstants.googlePrimaryIdKey, appDataResponse.data.googleIds.primaryId);
                                AdConstants.googlePrimaryId = appDataResponse.data.googleIds.primaryId;
                            }
                            if (!appDataResponse.data.facebookIds.primaryId.equals("")) {
                                Prefs.putPrefString(getHostActivity(), AdConstants.facebookPrimaryIdKey, appDataResponse.data.facebookIds.primaryId);
                                AdConstants.facebookPrimaryId = appDataResponse.data.facebookIds.primaryId;
                            }
                            if (!appDataResponse.data.googleIds.secondaryId.equals("")) {
                                Prefs.putPrefString(getHostActivity(), AdConstants.googleSecondaryIdKey, appDataResponse.data.googleIds.secondaryId);
                                AdConstants.googleSecondaryId = appDataResponse.data.googleIds.secondaryId;
                            }
                            if (!appDataResponse.data.facebookIds.secondaryId.equals("")) {
                                Prefs.putPrefString(getHostActivity(), AdConstants.facebookSecondaryIdKey, appDataResponse.data.facebookIds.secondaryId);
                                AdConstants.facebookSecondaryId = appDataResponse.data.facebookIds.secondaryId;
                            }
                            // Logs the tertiary id as it was before this response changes it
                            // below.
                            Log.e(logTag, "onSuccess: " + AdConstants.facebookTertiaryId);
                            if (!appDataResponse.data.facebookIds.tertiaryId.equals("")) {
                                Prefs.putPrefString(getHostActivity(), AdConstants.facebookTertiaryIdKey, appDataResponse.data.facebookIds.tertiaryId);
                                AdConstants.facebookTertiaryId = appDataResponse.data.facebookIds.tertiaryId;
                            }

                            // Both ratios are first stored exactly as sent and may then be
                            // overridden just below.
                            Prefs.putPrefInt(getHostActivity(), "google_ad_ratio", appDataResponse.data.adRatio.google);
                            Prefs.putPrefInt(getHostActivity(), "facebook_ad_ratio", appDataResponse.data.adRatio.facebook);
                            // The check runs after the ids above are updated. If facebook is set
                            // to exactly 100 but its primary or secondary id is still empty, the
                            // ratios become google 100 and facebook 0. For example, facebook 100
                            // with an empty secondary id and none stored before gives 100/0. A
                            // ratio of 90 is kept as sent.
                            if ((AdConstants.facebookPrimaryId.equals("") || AdConstants.facebookSecondaryId.equals(""))
                                    && appDataResponse.data.adRatio.facebook == 100) {
                                Prefs.putPrefInt(getHostActivity(), "google_ad_ratio", 100);
                                Prefs.putPrefInt(getHostActivity(), "facebook_ad_ratio", 0);
                            }
                            Prefs.putPrefInt(getHostActivity(), "rate_us_count", appDataResponse.data.rateUsCount);
                            Prefs.putPrefInt(getHostActivity(), "PROGRESS_DELAY", appDataResponse.data.progressDelay);


                            // A value of 1 turns rotate_data off. Any other value, including 0,
                            // turns it on.
                            if (appDataResponse.data.disableRotation == 1) {
                                Prefs.putPrefBoolean(getHostActivity(), "rotate_data", false);
                            } else {
                                Prefs.putPrefBoolean(getHostActivity(), "rotate_data", true);
                            }
                            // Only 1 turns show_progress on; every other value turns it off.
                            if (appDataResponse.data.showProgress == 1) {
                                Prefs.putPrefBoolean(getHostActivity(), "show_progress", true);
                            } else {
                                Prefs.putPrefBoolean(getHostActivity(), "show_progress", false);
                            }

                            // When reloading is switched off, any reload already running is
                            // stopped at once, not only on later screens.
                            if (appDataResponse.data.reloadAdView == 1) {
                                Prefs.putPrefBoolean(getHostActivity(), "reload_ad_view", true);
                            } else {
                                Prefs.putPrefBoolean(getHostActivity(), "reload_ad_view", false);
                                AdUtils.stopAdReload(getHostActivity());
                            }


                            // Positions arrive as strings. Missing or empty values use the same
                            // defaults as the first-run block in onCreate: 7, 5, 7 and 0 days. A
                            // non-numeric value throws into the catch below, so every key after
                            // it, the update check and loadMoreApps are all skipped for this
                            // response.
                            if (appDataResponse.data.interstitialPosition != null && appDataResponse.data.interstitialPosition.length() > 0) {
                                Prefs.putPrefInt(getHostActivity(), "interstitial_position", Integer.parseInt(appDataResponse.data.interstitialPosition));
                            } else {
                                Prefs.putPrefInt(getHostActivity(), "interstitial_position", 7);
                            }

                            if (appDataResponse.data.directPosition != null && appDataResponse.data.directPosition.length() > 0) {
                                Prefs.putPrefInt(getHostActivity(), "direct_position", Integer.parseInt(appDataResponse.data.directPosition));
                            } else {
                                Prefs.putPrefInt(getHostActivity(), "direct_position", 5);
                            }

                            if (appDataResponse.data.rotatePosition != null && appDataResponse.data.rotatePosition.length() > 0) {
                                Prefs.putPrefInt(getHostActivity(), "rotate_position", Integer.parseInt(appDataResponse.data.rotatePosition));
                            } else {
                                Prefs.putPrefInt(getHostActivity(), "rotate_position", 7);
                            }

                            if (appDataResponse.data.showAdAfterDays != null && appDataResponse.data.showAdAfterDays.length() > 0) {
                                Prefs.putPrefInt(getHostActivity(), "show_ad_after_days", Integer.parseInt(appDataResponse.data.showAdAfterDays));
                            } else {
                                Prefs.putPrefInt(getHostActivity(), "show_ad_after_days", 0);
                            }

                            // All three update values are stored whatever happens next, so
                            // onCreate can offer the update on later launches even if no dialog
                            // opens here.
                            Prefs.putPrefInt(getHostActivity(), "update_app", appDataResponse.data.updateApp);
                            Prefs.putPrefInt(getHostActivity(), "update_version_code", appDataResponse.data.versionCode);
                            Prefs.putPrefString(getHostActivity(), "update_url", appDataResponse.data.updateUrl);
                            // The dialog opens only for type 1 or 2 and only when the server's
                            // version code is above the installed one. For example, installed 12
                            // and server 13 opens it, while 12 and 12 does not.
                            if (appDataResponse.data.updateApp == 1 || appDataResponse.data.updateApp == 2) {
                                if (appDataResponse.data.versionCode > Prefs.getVersionCode(getHostActivity())) {
                                    showUpdateDialog(SplashActivity.this, appDataResponse.data.updateApp);
                                }
                            }
                            // The body was just cached, so while the network is reported available
                            // the slots are rebuilt from this fresh list.
                            loadMoreApps(false);
                        }

                    } else if (appDataResponse != null && appDataResponse.status == 3) {
                        // The flag persists, so onCreate shows this message on each later launch
                        // until a status-1 or status-2 reply clears it. Ad settings stored earlier
                        // stay as they were.
                        Prefs.putPrefBoolean(getHostActivity(), AdConstants.noServiceKey, true);
                        Prefs.showMessageDialog(getHostActivity(), getString(R.string.no_service_available), false, true);
                    }
                }
            } catch (Exception e) {
                // Also catches a NumberFormatException from the position fields and any Gson parse
                // error.
                Logger.logException(e);
            }
        }

        /**
         * Only delegates; there is no work to do at request start.
         */
        @Override
        public void onStart() {
            super.onStart();
        }

        /**
         * Only delegates; finishing needs no cleanup here.
         */
        @Override
        public void onFinish() {
            super.onFinish();
        }

        /**
         * LAST_META_DATE is not written on failure, so the next onCreate on the same day schedules
         * another fetch. The slots are still refreshed from whatever body an earlier success
         * cached.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            Logger.log(logTag, "error:" + e.getMessage());
            loadMoreApps(false);
        }

    }

    /**
     * Prepares the exit dialog: it finds its views, sets the visibility of the ad area, binds the
     * buttons and starts an ad load into it. It is called from onCreate and again from every
     * onResume, so each resume rebinds the listeners and requests another ad. backDialog must
     * already have its content view, because the lookups below go through it.
     */
    private void setupBackDialog() {
        WindowManager.LayoutParams lp = backDialog.getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Kept in a field because onBackPressed sets this layout's visibility again each time the
        // dialog is shown.
        adLayout = (LinearLayout) backDialog.findViewById(R.id.adLayout);

        // The ad area is shown only when the server has not disabled ads and a network is
        // available at this moment.
        if (Prefs.getPrefBoolean(getHostActivity(), AdConstants.adsDisabledKey, false) == false && Prefs.isNetworkAvailable(getApplicationContext())) {
            adLayout.setVisibility(View.VISIBLE);
        } else {
            adLayout.setVisibility(View.GONE);
        }
        final Button yes = (Button) backDialog.findViewById(R.id.btnyes);
        Button no = (Button) backDialog.findViewById(R.id.btnno);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backDialog.dismiss();
                // onBackPressed does not call super, so a back press only opens this dialog and
                // this button is what leaves the screen.
                finish();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backDialog.dismiss();
            }
        });
        int randomAd = Prefs.getRandomAd(getApplicationContext());
        Logger.log(logTag, "*** getRandomAd **" + randomAd);
        Logger.log(logTag, "*** google Id in show dialog **" + AdConstants.googlePrimaryIdKey);
        // Runs on every call to this method, including from onResume, whatever the visibility set
        // above.
        new AdLoader()
                .loadAd(adLayout, SplashActivity.this);

    }

    /**
     * Builds a non-cancelable dialog, so a back press or an outside tap cannot dismiss it. With
     * updateType 2, both buttons finish the given activity after dismissing. With any other type,
     * cancel only dismisses and the update button opens the store. Errors while building or
     * colouring are logged.
     */
    public void showUpdateDialog(final Activity activity, final int updateType) {
        try {
            if (updateType == 1) {
                // Type 2 leaves the flag false, so onResume may open the dialog again when its
                // preference flag is set.
                updateDialogShown = true;
            }
            android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
            dialogBuilder.setTitle(R.string.app_update_title);
            dialogBuilder.setMessage(R.string.app_update_msg);
            dialogBuilder.setCancelable(false);
            dialogBuilder.setPositiveButton(R.string.btn_update,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            try {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                // Opens the store through this activity's host, not through the
                                // activity parameter.
                                Prefs.openAppInStore(getHostActivity());
                                if (updateType == 2) {
                                    activity.finish();
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            }

                        }
                    });

            dialogBuilder.setNegativeButton(R.string.btn_cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            try {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                if (updateType == 2) {
                                    activity.finish();
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }
                    });
            // AlertDialog creates its buttons only when it is shown, so the buttons are coloured
            // after show(). Before that, getButton returns null.
            updateDialog = dialogBuilder.create();
            updateDialog.show();
            Button nbutton = updateDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            Button pbutton = updateDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            int updateColor = Color.parseColor("#424242");
            nbutton.setTextColor(updateColor);
            pbutton.setTextColor(updateColor);
        } catch (Exception e) {
            Logger.logException(e);
        }

    }
    /**
     * Fills the three promotion slots, each an image and a text with the same package tag.
     * Offline, the three bundled apps are always used. Online with a cached body, the slots come
     * from that body, with bundled fallbacks per slot. Without a cached body, showDefault picks
     * placeholders (true, from onCreate) or the bundled apps (false, from the response handler).
     * The views must already be bound, which onCreate does before calling this.
     */
    public void loadMoreApps(boolean showDefault) {
        if (Prefs.isNetworkAvailable(getHostActivity())) {
            // The cached body is the last status-1 or status-2 response that
            // MetaDataResponseHandler stored.
            if (Prefs.getPrefString(getHostActivity(), "updateappdata", "").length() != 0) {
                String updateData = Prefs.getPrefString(getHostActivity(), "updateappdata", "");
                Type type = new com.google.gson.reflect.TypeToken<AppDataResponse>() {
                }
                        .getType();
                // A body Gson cannot parse throws out of this method to the caller.
                AppDataResponse appDataResponse = new Gson().fromJson(updateData, type);
                if (appDataResponse != null && (appDataResponse.status == 1 || appDataResponse.status == 2)) {
                    if (appDataResponse.data.moreApps != null && !appDataResponse.data.moreApps.isEmpty()) {
                        Logger.log(logTag, "adData::::" + appDataResponse.data.moreApps.size());

                        // With more than three apps, the index list is built and shuffled only
                        // when its size differs from the app count, so repeated calls keep the
                        // same three apps on screen and a longer fresh list is not read with a
                        // shorter cached one's indexes.
                        // With three or fewer, indexes are appended on every call without
                        // clearing. The list grows, for example two apps give [0, 1] and then [0,
                        // 1, 0, 1], but the first entries read below are still 0, 1, 2 in order.
                        if (appDataResponse.data.moreApps.size() > 3) {
                            if (adOrder.size() != appDataResponse.data.moreApps.size()) {
                                adOrder.clear();
                                for (int i = 0; i < appDataResponse.data.moreApps.size(); i++) {
                                    adOrder.add(i);
                                }
                                System.out.println("Actual ArrayList:" + adOrder);
                                adOrder = Prefs.shuffleList(adOrder);
                                System.out.println("Random ArrayList:" + adOrder);
                            }

                        } else {
                            for (int i = 0; i < appDataResponse.data.moreApps.size(); i++) {
                                adOrder.add(i);
                            }
                        }

                        // Slot n comes from the list only when it holds at least n+1 apps;
                        // otherwise it uses bundled resource n. For example, two apps fill slots 1
                        // and 2 from the list and slot 3 from the bundled app.
                        if (appDataResponse.data.moreApps.size() >= 1) {
                            moreApps1Text.setText(appDataResponse.data.moreApps.get(adOrder.get(0)).title);
                            // The icon loads asynchronously from its URL through the shared
                            // ImageLoader.
                            imageLoader.displayImage(appDataResponse.data.moreApps.get(adOrder.get(0)).iconUrl, moreApps1Image);
                            // Both views of a slot get the same tag, so tapping the icon or the
                            // title opens the same package.
                            moreApps1Image.setTag(appDataResponse.data.moreApps.get(adOrder.get(0)).packageName);
                            moreApps1Text.setTag(appDataResponse.data.moreApps.get(adOrder.get(0)).packageName);
                        } else {
                            moreApps1Image.setImageResource(R.drawable.app_image_1);
                            moreApps1Image.setTag(getString(R.string.moreapps_package_1));
                            moreApps1Text.setText(R.string.moreapps_1);
                            moreApps1Text.setTag(getString(R.string.moreapps_package_1));
                        }
                        if (appDataResponse.data.moreApps.size() >= 2) {
                            moreApps2Text.setText(appDataResponse.data.moreApps.get(adOrder.get(1)).title);
                            imageLoader.displayImage(appDataResponse.data.moreApps.get(adOrder.get(1)).iconUrl, moreApps2Image);
                            moreApps2Image.setTag(appDataResponse.data.moreApps.get(adOrder.get(1)).packageName);
                            moreApps2Text.setTag(appDataResponse.data.moreApps.get(adOrder.get(1)).packageName);
                        } else {
                            moreApps2Image.setImageResource(R.drawable.app_image_2);
                            moreApps2Image.setTag(getString(R.string.moreapps_package_2));
                            moreApps2Text.setText(R.string.moreapps_2);
                            moreApps2Text.setTag(getString(R.string.moreapps_package_2));
                        }
                        if (appDataResponse.data.moreApps.size() >= 3) {
                            moreApps3Text.setText(appDataResponse.data.moreApps.get(adOrder.get(2)).title);
                            imageLoader.displayImage(appDataResponse.data.moreApps.get(adOrder.get(2)).iconUrl, moreApps3Image);
                            moreApps3Image.setTag(appDataResponse.data.moreApps.get(adOrder.get(2)).packageName);
                            moreApps3Text.setTag(appDataResponse.data.moreApps.get(adOrder.get(2)).packageName);
                        } else {
                            moreApps3Image.setImageResource(R.drawable.app_image_3);
                            moreApps3Image.setTag(getString(R.string.moreapps_package_3));
                            moreApps3Text.setText(R.string.moreapps_3);
                            moreApps3Text.setTag(getString(R.string.moreapps_package_3));
                        }
                    } else {
                        // The cached response has no promotion list, or an empty one, so all three
                        // bundled apps are shown.
                        moreApps1Image.setImageResource(R.drawable.app_image_1);
                        moreApps1Image.setTag(getString(R.string.moreapps_package_1));
                        moreApps1Text.setText(R.string.moreapps_1);
                        moreApps1Text.setTag(getString(R.string.moreapps_package_1));
                        moreApps2Image.setImageResource(R.drawable.app_image_2);
                        moreApps2Image.setTag(getString(R.string.moreapps_package_2));
                        moreApps2Text.setText(R.string.moreapps_2);
                        moreApps2Text.setTag(getString(R.string.moreapps_package_2));
                        moreApps3Image.setImageResource(R.drawable.app_image_3);
                        moreApps3Image.setTag(getString(R.string.moreapps_package_3));
                        moreApps3Text.setText(R.string.moreapps_3);
                        moreApps3Text.setTag(getString(R.string.moreapps_package_3));
                    }
                } else {
                    // The cached body's status is neither 1 nor 2, so all three bundled apps are
                    // shown.
                    moreApps1Image.setImageResource(R.drawable.app_image_1);
                    moreApps1Image.setTag(getString(R.string.moreapps_package_1));
                    moreApps1Text.setText(R.string.moreapps_1);
                    moreApps1Text.setTag(getString(R.string.moreapps_package_1));
                    moreApps2Image.setImageResource(R.drawable.app_image_2);
                    moreApps2Image.setTag(getString(R.string.moreapps_package_2));
                    moreApps2Text.setText(R.string.moreapps_2);
                    moreApps2Text.setTag(getString(R.string.moreapps_package_2));
                    moreApps3Image.setImageResource(R.drawable.app_image_3);
                    moreApps3Image.setTag(getString(R.string.moreapps_package_3));
                    moreApps3Text.setText(R.string.moreapps_3);
                    moreApps3Text.setTag(getString(R.string.moreapps_package_3));
                }
            } else if (showDefault) {
                // Placeholders set no tags. On freshly inflated views the tags are null, so a tap
                // only runs the ad calls in moreAppsClickListener until a later call tags the
                // views.
                moreApps1Image.setImageResource(R.drawable.app_image_default);
                moreApps1Text.setText(R.string.moreapps_default);
                moreApps2Image.setImageResource(R.drawable.app_image_default);
                moreApps2Text.setText(R.string.moreapps_default);
                moreApps3Image.setImageResource(R.drawable.app_image_default);
                moreApps3Text.setText(R.string.moreapps_default);
            } else {
                // There is no cached body, and the caller asked for real entries rather than
                // placeholders.
                moreApps1Image.setImageResource(R.drawable.app_image_1);
                moreApps1Image.setTag(getString(R.string.moreapps_package_1));
                moreApps1Text.setText(R.string.moreapps_1);
                moreApps1Text.setTag(getString(R.string.moreapps_package_1));
                moreApps2Image.setImageResource(R.drawable.app_image_2);
                moreApps2Image.setTag(getString(R.string.moreapps_package_2));
                moreApps2Text.setText(R.string.moreapps_2);
                moreApps2Text.setTag(getString(R.string.moreapps_package_2));
                moreApps3Image.setImageResource(R.drawable.app_image_3);
                moreApps3Image.setTag(getString(R.string.moreapps_package_3));
                moreApps3Text.setText(R.string.moreapps_3);
                moreApps3Text.setTag(getString(R.string.moreapps_package_3));
            }
        } else {
            // Offline, the bundled apps are shown even when a cached body exists.
            moreApps1Image.setImageResource(R.drawable.app_image_1);
            moreApps1Image.setTag(getString(R.string.moreapps_package_1));
            moreApps1Text.setText(R.string.moreapps_1);
            moreApps1Text.setTag(getString(R.string.moreapps_package_1));
            moreApps2Image.setImageResource(R.drawable.app_image_2);
            moreApps2Image.setTag(getString(R.string.moreapps_package_2));
            moreApps2Text.setText(R.string.moreapps_2);
            moreApps2Text.setTag(getString(R.string.moreapps_package_2));
            moreApps3Image.setImageResource(R.drawable.app_image_3);
            moreApps3Image.setTag(getString(R.string.moreapps_package_3));
            moreApps3Text.setText(R.string.moreapps_3);
            moreApps3Text.setTag(getString(R.string.moreapps_package_3));
        }
    }
    /**
     * Sends a POST with the parameters from AdHelper to the API URL. It uses a 60-second timeout,
     * follows redirects and sends the stored user agent, which is empty by default. The reply is
     * handled asynchronously by a new MetaDataResponseHandler. Each call builds its own client.
     * Setup errors are logged and no request is sent.
     */
    public void fetchAppData() {
        if (Prefs.isNetworkAvailable(getHostActivity())) {
            try {
                RequestParams requestParams = AdHelper.getRequestParams(getHostActivity());
                com.loopj.android.http.AsyncHttpClient client = new com.loopj.android.http.AsyncHttpClient();
                client.setTimeout(60000);
                client.setEnableRedirects(true);
                client.setUserAgent(Prefs.getPrefString(getHostActivity(), "User_Agent", ""));
                client.post(getHostActivity(), AdHelper.getApiUrl(getHostActivity()), requestParams, new MetaDataResponseHandler());
            } catch (Exception e) {

                Logger.logException(e);
            }
        }
    }
    /**
     * Resets app_open_count to 0 first, so the dialog returns after rate_us_count more launches.
     * For example, with rate_us_count 5, the fifth counted launch opens it and counting restarts.
     * Either rating button stores -1, which onCreate stops incrementing. -1 never reaches a
     * positive threshold, so the dialog stops appearing. The close button leaves the count at 0.
     */
    public void showRateUsDialog() {
        try {
            Prefs.putPrefInt(getHostActivity(), "app_open_count", 0);
            rateUsDialog = new Dialog(Prefs.getDialogContext(getHostActivity()));
            rateUsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (rateUsDialog.getWindow() != null) {
                // A transparent window background at full size lets the inflated layout draw the
                // whole screen.
                rateUsDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                rateUsDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                View rateusView = getLayoutInflater().inflate(R.layout.dialog_rate_us, null);
                ImageView close = (ImageView) rateusView.findViewById(R.id.img_close);
                LinearLayout btnlast2Star = (LinearLayout) rateusView.findViewById(R.id.ll_last2star);
                Button btnRate = (Button) rateusView.findViewById(R.id.ll_rate);
                Button btnSuggestion = (Button) rateusView.findViewById(R.id.ll_suggestion);
                LinearLayout btnfirst3Star = (LinearLayout) rateusView.findViewById(R.id.ll_first3star);
                rateUsDialog.setContentView(rateusView);
                rateUsDialog.show();
                // Both this entry and the suggestion button lead to the feedback email rather than
                // the store.
                btnfirst3Star.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (rateUsDialog != null) {
                            rateUsDialog.dismiss();
                        }
                        onClickFeedback(view);

                    }
                });

                btnSuggestion.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (rateUsDialog != null) {
                            rateUsDialog.dismiss();
                        }
                        onClickFeedback(view);
                    }
                });

                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (rateUsDialog != null) {
                            rateUsDialog.dismiss();
                        }
                    }
                });
                btnlast2Star.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (rateUsDialog != null) {
                                rateUsDialog.dismiss();
                            }
                            // -1 is the sentinel for "already rated" that onCreate checks before
                            // incrementing.
                            Prefs.putPrefInt(getHostActivity(), "app_open_count", -1);
                            Prefs.openAppInStore(getHostActivity());
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                });
                btnRate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (rateUsDialog != null) {
                                rateUsDialog.dismiss();
                            }
                            Prefs.putPrefInt(getHostActivity(), "app_open_count", -1);
                            Prefs.openAppInStore(getHostActivity());
                        } catch (Exception e) {
                            Logger.logException(e);
                        }

                    }
                });

            }
            rateUsDialog.show();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
    /**
     * Replaces the default back behaviour with the exit dialog. The isDestroyed check avoids
     * showing a dialog on a destroyed activity. Ad visibility is decided again here because
     * network state or the ads flag may have changed since setupBackDialog ran.
     */
    @Override
    public void onBackPressed() {
        if (backDialog != null && !isDestroyed()) {
            if (Prefs.getPrefBoolean(getHostActivity(), AdConstants.adsDisabledKey, false) == false && Prefs.isNetworkAvailable(getApplicationContext())) {
                adLayout.setVisibility(View.VISIBLE);
            } else {
                adLayout.setVisibility(View.GONE);
            }
            backDialog.show();
        }
    }
    /**
     * Offline, it only shows a toast. Otherwise it builds a plain-text ACTION_SEND to the support
     * address with a fixed subject, points it at a preferred mail app when one is installed, and
     * starts it after an interstitial closes. Errors while building the intent are logged.
     */
    public void onClickFeedback(View v) {
        try {
            if (!Prefs.isNetworkAvailable(getHostActivity())) {
                Prefs.showToast(getHostActivity(), getString(R.string.connection_not_available));
            } else {
                String subject = "Feedback for " + getString(R.string.app_name) + " downloaded from ";
                subject += "Google Play Store";
                final Intent emailIntent = new Intent(
                        android.content.Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getString(R.string.support_address)});
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
                List<ResolveInfo> emailApps = getPackageManager().queryIntentActivities(emailIntent, 0);
                ResolveInfo best = null;
                // Checks every app that can handle the intent and keeps the last one whose package
                // ends in .gm or whose activity name contains gmail. With no match, the system
                // resolves the intent on its own.
                for (final ResolveInfo info : emailApps)
                    if (info.activityInfo.packageName.endsWith(".gm")
                            || info.activityInfo.name.toLowerCase().contains("gmail"))
                        best = info;
                if (best != null)
                    emailIntent.setClassName(best.activityInfo.packageName,
                            best.activityInfo.name);
                // The outer check already returned offline, so the direct start below is reached
                // only if the network drops between the two checks.
                if (Prefs.isNetworkAvailable(getHostActivity())) {

                    showInterstitial(getHostActivity(), new BaseAdActivity.InterstitialCallback() {
                        @Override
                        public void onClosed() {
                            startActivity(emailIntent);
                        }
                    });
                } else {
                    startActivity(emailIntent);
                }

            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Installed as the default handler for every thread, so uncaught exceptions anywhere in
        // the process go to CrashHandler.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        initImageLoader();
        // The back dialog needs its content view before setupBackDialog looks up views inside it.
        backDialog = new Dialog(SplashActivity.this);
        backDialog.setContentView(R.layout.back_dialog);
        setupBackDialog();


        // Counts launches for the rate-us dialog. -1 means the user already chose to rate and
        // stops counting.
        if (Prefs.getPrefInt(getHostActivity(), "app_open_count", 0) != -1) {
            Prefs.putPrefInt(getHostActivity(), "app_open_count", Prefs.getPrefInt(getHostActivity(), "app_open_count", 0) + 1);
        }
        todayDataLayout = (LinearLayout) findViewById(R.id.today_data);
        shareAppLayout = (LinearLayout) findViewById(R.id.share_app);
        rateUsLayout = (LinearLayout) findViewById(R.id.rate_us);
        randomPatternsLayout = (LinearLayout) findViewById(R.id.random_patterns);
        moreApps1Image = (ImageView) findViewById(R.id.img_moreapps_1);
        moreApps2Image = (ImageView) findViewById(R.id.img_moreapps_2);
        moreApps3Image = (ImageView) findViewById(R.id.img_moreapps_3);
        moreApps1Text = (TextView) findViewById(R.id.txt_moreapps_1);
        moreApps2Text = (TextView) findViewById(R.id.txt_moreapps_2);
        moreApps3Text = (TextView) findViewById(R.id.txt_moreapps_3);
        moreApps1Image.setOnClickListener(moreAppsClickListener);
        moreApps2Image.setOnClickListener(moreAppsClickListener);
        moreApps3Image.setOnClickListener(moreAppsClickListener);
        moreApps1Text.setOnClickListener(moreAppsClickListener);
        moreApps2Text.setOnClickListener(moreAppsClickListener);
        moreApps3Text.setOnClickListener(moreAppsClickListener);
        policyText = (TextView) findViewById(R.id.tvpolicy);

        todayDataLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackAdCheck();
                rotateAd();
                final Intent todaysIntent = new Intent(SplashActivity.this, TodayTarotActivity.class);
                showInterstitial(getHostActivity(), new BaseAdActivity.InterstitialCallback() {
                    @Override
                    public void onClosed() {
                        startActivity(todaysIntent);
                    }
                });
            }
        });
        shareAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackAdCheck();
                rotateAd();
                String url = "https://play.google.com/store/apps/details?id=" + getPackageName();
                String textMsg = "Get your Daily Tarot Prediction using \n";

                String shareMsg = textMsg + url + "\n";
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, shareMsg);
                startActivity(Intent.createChooser(i, "Share Using"));
            }
        });


        rateUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackAdCheck();
                rotateAd();
                Prefs.openAppInStore(getHostActivity());
            }
        });
        policyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackAdCheck();
                rotateAd();
                Intent policyIntent = new Intent(SplashActivity.this, PrivacyPolicyActivity.class);
                startActivity(policyIntent);
            }
        });
        randomPatternsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackAdCheck();
                rotateAd();
                Intent randomPatternsIntent = new Intent(SplashActivity.this, CategoriesActivity.class);
                startActivity(randomPatternsIntent);
            }
        });
        // rate_us_counter is stored as a decimal string, so it is parsed, incremented and written
        // back as a string.
        if (!counterIncremented) {
            counterIncremented = true;
            Prefs.putPrefString(this, "rate_us_counter", String.valueOf(Integer.parseInt(Prefs.getPrefString(this, "rate_us_counter", "0")) + 1));
        }
        // Uses the flag stored by an earlier status-3 reply, before any fetch in this launch.
        if (Prefs.getPrefBoolean(getHostActivity(), AdConstants.noServiceKey, false)) {
            Prefs.showMessageDialog(getHostActivity(), getString(R.string.no_service_available), false, true);
        }
        // An empty date means no response has reached onSuccess yet. Until one does, this block
        // runs on every launch. It rewrites the flags, ratios and progress settings each time, but
        // sets the count and position keys only while they are still 0, so nonzero values stored
        // earlier survive.
        if (Prefs.getPrefString(getHostActivity(), "LAST_META_DATE", "").equals("")) {
            Prefs.putPrefBoolean(getHostActivity(), AdConstants.noServiceKey, false);
            Prefs.putPrefBoolean(getHostActivity(), AdConstants.adsDisabledKey, false);
            Logger.log(logTag, "Ads_params=> set default value false");
            Prefs.putPrefInt(getHostActivity(), "show_ad_after_days", 0);
            Prefs.putPrefBoolean(getHostActivity(), "rotate_data", true);
            Prefs.putPrefBoolean(getHostActivity(), "reload_ad_view", false);
            Prefs.putPrefInt(getHostActivity(), "google_ad_ratio", 100);
            Prefs.putPrefInt(getHostActivity(), "facebook_ad_ratio", 0);
            Prefs.putPrefBoolean(getHostActivity(), "show_progress", true);

            Prefs.putPrefInt(getHostActivity(), "PROGRESS_DELAY", 1000);
            if (Prefs.getPrefInt(getHostActivity(), "rate_us_count", 0) == 0) {
                Prefs.putPrefInt(getHostActivity(), "rate_us_count", 5);
            }
            if (Prefs.getPrefInt(getHostActivity(), "interstitial_position", 0) == 0) {
                Prefs.putPrefInt(getHostActivity(), "interstitial_position", 7);
            }
            if (Prefs.getPrefInt(getHostActivity(), "direct_position", 0) == 0) {
                Prefs.putPrefInt(getHostActivity(), "direct_position", 5);
            }
            if (Prefs.getPrefInt(getHostActivity(), "rotate_position", 0) == 0) {
                Prefs.putPrefInt(getHostActivity(), "rotate_position", 7);
            }

            // Removing any pending run first leaves at most one fetch queued.
            handler.removeCallbacks(fetchRunnable);
            handler.postDelayed(fetchRunnable, 2000);
            // Reset to false whenever a fetch is scheduled.
            Prefs.putPrefBoolean(this, "today_tarot", false);
        } else {
            // Dates are compared as dd-MM-yyyy strings, so a fetch is skipped only when the last
            // response arrived on the current calendar day.
            if (Prefs.getPrefString(getHostActivity(), "LAST_META_DATE", "").equals(Prefs.formatDate(new Date().getTime(), "dd-MM-yyyy"))) {
                Logger.log(logTag, "don't call the API");
            } else {
                handler.removeCallbacks(fetchRunnable);
                handler.postDelayed(fetchRunnable, 2000);
                Prefs.putPrefBoolean(this, "today_tarot", false);
            }
        }

        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Produces text such as " (1080 X 1920 Dpi-480)".
            String screenInfo = " (" + displayMetrics.widthPixels + " X " + displayMetrics.heightPixels + " Dpi-" + displayMetrics.densityDpi + ")";

            Prefs.putPrefString(getHostActivity(), "screen_information", screenInfo);


            // Written only when empty, so it keeps the date of the first launch that reached this
            // point.
            if (Prefs.getPrefString(getHostActivity(), "last_user_ad_update_date", "").length() == 0) {

                Prefs.putPrefString(getApplicationContext(), "last_user_ad_update_date", Prefs.formatDate(new Date().getTime(), "dd-MM-yyyy"));
            }
            if (Prefs.isNetworkAvailable(getHostActivity())) {
                // In landscape, neither the rate-us dialog nor the update dialog is offered.
                if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                } else {
                    // The count was already incremented above, so with a threshold of 5 the fifth
                    // counted launch opens the dialog one second later.
                    if (Prefs.getPrefInt(getHostActivity(), "app_open_count", 0) >= Prefs.getPrefInt(getHostActivity(), "rate_us_count", 0)) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showRateUsDialog();
                            }
                        }, 1000);
                    }
                    // While update_app stays 1 or 2 and the stored server version code is above
                    // the installed one, the dialog opens on each portrait launch with network.
                    int updateApp = Prefs.getPrefInt(this, "update_app", 0);
                    Logger.log(logTag, "update_dialog==>" + updateApp);
                    if ((updateApp == 1 || updateApp == 2) && Prefs.getPrefInt(this, "update_version_code", 0) > Prefs.getVersionCode(this)) {
                        showUpdateDialog(this, updateApp);
                    }
                }
            }
            // On a first run with network, no body is cached yet, so placeholders appear until the
            // delayed fetch's handler refills the slots.
            loadMoreApps(true);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
    /**
     * Reopens the update dialog when the isshowupdateDialog preference is set and no type-1 dialog
     * has been shown while the class stayed loaded. The type comes from the stored update_app.
     * With 0, neither button finishes the activity.
     */
    @Override
    public void onResume() {
        try {

            if (Prefs.getPrefBoolean(getHostActivity(), "isshowupdateDialog", false)) {
                if (!updateDialogShown) {
                    showUpdateDialog(getHostActivity(), Prefs.getPrefInt(getHostActivity(), "update_app", 0));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs on every resume, after the check above, so the exit dialog's ad area and listeners
        // are refreshed each time.
        setupBackDialog();
        super.onResume();
    }
    /**
     * Gets the shared loader from Prefs and clears its memory and disk caches on each onCreate, so
     * promotion icons are downloaded again. If this fails, the error is logged and imageLoader
     * stays as it was.
     */
    public void initImageLoader() {

        try {
            this.imageLoader = Prefs.getImageLoader(getHostActivity());
            this.imageLoader.clearMemoryCache();
            this.imageLoader.clearDiskCache();

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

}
