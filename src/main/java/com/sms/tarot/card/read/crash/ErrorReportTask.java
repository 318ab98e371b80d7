package com.sms.tarot.card.read.crash;

import a.a.a.a.b.c.h;
import a.a.a.a.i.b.k;
import a.a.a.a.k.l;
import a.a.a.a.l.c;
import a.a.a.a.y;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.sms.tarot.card.read.R;
import com.sms.tarot.card.read.config.DeviceInfo;
import com.sms.tarot.card.read.utils.Logger;
import com.sms.tarot.card.read.utils.Prefs;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends a crash report as a UTF-8 form post to the DeviceInfo base URL plus report path, on an
 * AsyncTask background thread.
 */
public class ErrorReportTask extends AsyncTask {

    private Context context;

    public ErrorReportTask(Context context) {
        this.context = context;
    }

    public static String buildBaseUrl(Context context) {
        DeviceInfo deviceInfo = new DeviceInfo();
        return deviceInfo.getBaseUrl() + deviceInfo.getReportPath();
    }

    /**
     * messageParameters[0] is the stack trace. Each step catches its own errors, so a failure
     * still sends whatever was gathered, and unset fields stay empty strings. Always returns null.
     */
    protected Void sendReport(String... messageParameters) {

        Logger.log("CustomExceptionHandler", "Sending to server...");

        String app_name = "";
        String packageName = "";
        String android_url = "";
        String mobileMake = "";
        String exception = "";
        String fVersion = "";
        String sdkVersion = "";

        try {
            app_name = context.getString(R.string.app_name) + "(" + context.getPackageName() + ")";
            packageName = "" + Prefs.getPackageName(context);
            // Plain make and model are set first, so they remain if the screen-information read
            // below throws.
            mobileMake = Build.MANUFACTURER + ": " + Build.MODEL;

            try {
                mobileMake = Build.MANUFACTURER + ":" + Build.MODEL + Prefs.getString(context, "screen_information", "");
            } catch (Exception realmEx) {
                Logger.logException(realmEx);
            }
            // The raw trace is set before the memory stats, so if a stat call throws the report
            // still carries the trace alone.
            exception = messageParameters[0];

            try {
                String userAppMemoryInfo = "USER_APP_COUNT : " + Prefs.getUserAppCount(context) + "<br>";
                String userAppInternalFreeMemory = "USER_INTERNAL_FREE_MEMORY : " + Prefs.getInternalFreeMemory() + "<br>";
                String userAppInternalAvalMemory = "USER_INTERNAL_AVAIL_MEMORY : " + Prefs.getInternalAvailableMemory() + "<br>";
                String userAppExternalFreeMemory = "USER_EXTERNAL_FREE_MEMORY : " + Prefs.getExternalFreeMemory() + "<br>";
                String userAppExternalAvalMemory = "USER_EXTERNAL_AVAIL_MEMORY : " + Prefs.getExternalAvailableMemory() + "<br>\n";
                // The memory lines, each ending in <br>, go ahead of the trace in the same field.
                exception = userAppMemoryInfo + userAppInternalFreeMemory + userAppInternalAvalMemory + userAppExternalFreeMemory + userAppExternalAvalMemory + messageParameters[0];
            } catch (Exception memInfo) {
                Logger.logException(memInfo);
            }

            // If this lookup throws, the earlier fields are kept, but fVersion, android_url and
            // sdkVersion stay empty.
            fVersion = "" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            android_url = "Android:" + Build.VERSION.RELEASE;
            sdkVersion = "" + Build.VERSION.SDK_INT;
        } catch (Exception e) {
            Logger.logException(e);
        }

        try {
            a.a.a.a.l.b httpParameters = new a.a.a.a.l.b();
            c.c(httpParameters, 60000);
            c.a(httpParameters, 60000);
            k httpClient = new k(httpParameters);
            String accessString = buildBaseUrl(context);
            h httpPost = new h(accessString);

            // adding user agent
            httpPost.a("User-Agent", Prefs.getString(context, "User_Agent", ""));

            // Add data
            List<y> nameValuePairs = new ArrayList<y>();
            DeviceInfo deviceInfo = new DeviceInfo();
            nameValuePairs.add(new l(deviceInfo.getAppNameKey(), app_name));
            nameValuePairs.add(new l(deviceInfo.getPackageNameKey(), packageName));
            nameValuePairs.add(new l(deviceInfo.getMobileMakeKey(), "" + mobileMake));
            nameValuePairs.add(new l(deviceInfo.getExceptionKey(), exception));
            nameValuePairs.add(new l(deviceInfo.getVersionKey(), fVersion));
            nameValuePairs.add(new l(deviceInfo.getAndroidVersionKey(), android_url));
            nameValuePairs.add(new l(deviceInfo.getSdkVersionKey(), sdkVersion));
            nameValuePairs.add(new l(deviceInfo.getStoreKey(), "Google Play Store"));
            nameValuePairs.add(new l(deviceInfo.getExtraKey(), deviceInfo.getExtraValue()));
            for (int i = 0; i < nameValuePairs.size(); i++) {
                // Every key and value is logged before sending.
                Logger.log("---", nameValuePairs.get(i).a() + ", " + nameValuePairs.get(i).b());
            }

            a.a.a.a.b.b.a_2 urlEncodedFormEntity = new a.a.a.a.b.b.a_2(nameValuePairs, "UTF-8");
            httpPost.a(urlEncodedFormEntity);

            // The response is only logged; any failure in sending is caught below.
            String response = a.a.a.a.o.f.c(httpClient.a(httpPost).b());
            Logger.log("CustomExceptionSend", "response:" + response);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }

    @Override
    protected Object doInBackground(Object[] messages) {
        return sendReport((String[]) messages);
    }
}
