/*
 * Mirrors the app-data JSON answer so Gson can fill it: the top level carries the status and the
 * ads flag, and the nested types hold the ad ids, the Google-to-Facebook ratio, the app's tuning
 * values and the list of other apps.
 */
package com.sms.tarot.card.read.model;

import java.util.List;

/**
 * The app-data answer of the app's server, read by Gson. Field names are the JSON names.
 */
public class AppDataResponse {
    /**
     * 1 or 2: the data is valid; 3: the service is unavailable.
     */
    public int status;
    /**
     * 1 turns ads off.
     */
    public int adsDisabled;
    /**
     * This is null when the JSON has no data object, so readers must check it before use.
     */
    public Data data;

    public static class Data {
        public GoogleIds googleIds;
        public FacebookIds facebookIds;
        public AdRatio adRatio;
        /**
         * Gson leaves any int field that is absent from the JSON at 0, and any object or string
         * field at null.
         */
        public int rateUsCount;
        public int progressDelay;
        public int disableRotation;
        public int showProgress;
        public int reloadAdView;
        public String interstitialPosition;
        public String directPosition;
        public String rotatePosition;
        public String showAdAfterDays;
        public int updateApp;
        public String updateUrl;
        public int versionCode;
        public List<MoreApp> moreApps;
    }

    public static class GoogleIds {
        public String primaryId;
        public String secondaryId;
    }

    public static class FacebookIds {
        public String primaryId;
        public String secondaryId;
        public String tertiaryId;
    }

    public static class AdRatio {
        public int google;
        public int facebook;
    }

    public static class MoreApp {
        public String title;
        public String iconUrl;
        public String packageName;
    }
}
