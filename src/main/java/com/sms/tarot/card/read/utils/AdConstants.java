/*
 * Holds only constants and static fields, with no methods: key strings that Prefs reads and
 * writes, default ad unit ids used when a key is unset, and process-wide copies of the server's
 * ids.
 */
package com.sms.tarot.card.read.utils;

/**
 * Preference keys of the ad settings and the default ad unit ids. The banner and interstitial id
 * keys are the keys SplashActivity stores the server's ids under, so an id the server sends is the
 * id the ads use.
 */
public class AdConstants {
    /**
     * The server's ads-disabled flag.
     */
    public static final String adsDisabledKey = "ads_disabled";
    /**
     * This is the same string as adsDisabledKey, so reads through either name see one stored flag.
     */
    public static final String NO_ADS_KEY = adsDisabledKey;
    /**
     * Set when the server answered that the service is unavailable.
     */
    public static final String noServiceKey = "no_service";

    public static final String googlePrimaryIdKey = "google_primary_id";
    public static final String googleSecondaryIdKey = "google_secondary_id";
    public static final String facebookPrimaryIdKey = "facebook_primary_id";
    public static final String facebookSecondaryIdKey = "facebook_secondary_id";
    public static final String facebookTertiaryIdKey = "facebook_tertiary_id";

    /**
     * Only the primary and secondary ids of each network map to a banner or an interstitial;
     * Facebook's tertiary id has no alias here.
     */
    public static final String GOOGLE_BANNER_ID = googlePrimaryIdKey;
    public static final String GOOGLE_INTERSTITIAL_ID = googleSecondaryIdKey;
    public static final String FACEBOOK_BANNER_ID = facebookPrimaryIdKey;
    public static final String FACEBOOK_INTERSTITIAL_ID = facebookSecondaryIdKey;

    /**
     * These are passed as getString defaults, so when no server id has been stored, these strings
     * themselves become the ad unit ids.
     */
    public static final String GOOGLE_BANNER_DEFAULT = "google_banner_default";
    public static final String GOOGLE_INTERSTITIAL_DEFAULT = "google_interstitial_default";
    public static final String FACEBOOK_BANNER_DEFAULT = "facebook_banner_default";
    public static final String FACEBOOK_INTERSTITIAL_DEFAULT = "facebook_interstitial_default";

    /**
     * The ids last received from the server in this process; empty until then.
     */
    public static String googlePrimaryId = "";
    /**
     * These fields are static and not persisted, so they return to empty whenever the process
     * restarts, while the stored keys survive.
     */
    public static String googleSecondaryId = "";
    public static String facebookPrimaryId = "";
    public static String facebookSecondaryId = "";
    public static String facebookTertiaryId = "";
}
