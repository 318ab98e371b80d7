/*
 * Returns the server's base URL and the fixed field names of the crash report through instance
 * getters, so callers create a DeviceInfo and ask it for each piece.
 */
package com.sms.tarot.card.read.config;

/**
 * Where the app's server is and the field names of the crash report posted to it.
 */
public class DeviceInfo {
    /**
     * The app's server on this machine.
     */
    private static final String BASE_URL = "http://localhost:8089/";

    /**
     * Paths such as app_data in AdHelper are appended to this value directly, so it has to keep
     * its trailing slash.
     */
    public String getBaseUrl() {
        return BASE_URL;
    }

    public String getReportPath() {
        return "crash_report";
    }

    public String getAppNameKey() {
        return "app_name";
    }

    public String getPackageNameKey() {
        return "package_name";
    }

    public String getMobileMakeKey() {
        return "mobile_make";
    }

    public String getExceptionKey() {
        return "exception";
    }

    public String getVersionKey() {
        return "version";
    }

    public String getAndroidVersionKey() {
        return "android_version";
    }

    public String getSdkVersionKey() {
        return "sdk_version";
    }

    public String getStoreKey() {
        return "store";
    }

    public String getExtraKey() {
        return "extra";
    }

    public String getExtraValue() {
        return "";
    }
}
