/*
 * Supplies the app-data request: the URL is DeviceInfo's base URL with app_data appended, and the
 * parameters carry the package name and installed version code read through Prefs.
 */
package com.sms.tarot.card.read.api;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.sms.tarot.card.read.config.DeviceInfo;
import com.sms.tarot.card.read.utils.Prefs;

/**
 * The address and parameters of the app-data request.
 */
public class AdHelper {

    public static String getApiUrl(Context context) {
        return new DeviceInfo().getBaseUrl() + "app_data";
    }

    /**
     * The app's package name and installed version code.
     */
    public static RequestParams getRequestParams(Context context) {
        RequestParams params = new RequestParams();
        params.put("package_name", Prefs.getPackageName(context));
        // When the version code cannot be read, Prefs returns 0 and that is what is sent.
        params.put("version_code", Prefs.getVersionCode(context));
        return params;
    }
}
