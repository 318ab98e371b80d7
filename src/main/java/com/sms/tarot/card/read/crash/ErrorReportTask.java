/*
 * Posts a crash report to a server in the background. It takes the stack trace text as its first
 * argument and gathers the app name, package, device make and model, memory figures, app version
 * and Android version. It then sends these as a UTF-8 URL-encoded form to the address from
 * buildReportUrl. Each gathering step catches its own errors, so a failure leaves that field empty
 * or at an earlier value and the report is still sent. The server response is only logged and the
 * task yields null. CrashHandler runs it with execute(...).get(), so it waits for the task to
 * finish before the process ends.
 */
package com.sms.tarot.card.read.crash;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.params.HttpConnectionParams;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.sms.tarot.card.read.R;
import com.sms.tarot.card.read.config.DeviceInfo;
import com.sms.tarot.card.read.utils.Logger;
import com.sms.tarot.card.read.utils.Prefs;

import java.util.ArrayList;
import java.util.List;

public class ErrorReportTask extends AsyncTask {

    private Context context;

    public ErrorReportTask(Context context) {
        this.context = context;
    }

    /**
     * Joins the base URL and the report path from a new DeviceInfo, with no separator added
     * between them.
     */
    public static String buildReportUrl(Context context) {
        DeviceInfo deviceInfo = new DeviceInfo();
        return deviceInfo.getBaseUrl() + deviceInfo.getReportPath();
    }

    protected Void sendReport(String... messageParameters) {

        Logger.log("CustomExceptionHandler", "Sending to server...");

        // Every field starts empty, so the form can still be sent with whatever was gathered
        // before an error.
        String appName = "";
        String packageName = "";
        String androidVersion = "";
        String mobileMake = "";
        String exception = "";
        String versionName = "";
        String sdkVersion = "";

        try {
            appName = context.getString(R.string.app_name) + "(" + context.getPackageName() + ")";
            packageName = "" + Prefs.getPackageName(context);
            mobileMake = Build.MANUFACTURER + ": " + Build.MODEL;

            try {
                // Replaces the plain make and model with a version that also carries the stored
                // screen information and has no space after the colon; if reading it throws, the
                // earlier value stays.
                mobileMake = Build.MANUFACTURER + ":" + Build.MODEL + Prefs.getString(context, "screen_information", "");
            } catch (Exception screenInfoError) {
                Logger.logException(screenInfoError);
            }
            // Needs at least one parameter; with none, the index error jumps to the outer catch,
            // and the exception field and every later field stay empty.
            exception = messageParameters[0];

            try {
                String userAppMemoryInfo = "USER_APP_COUNT : " + Prefs.getUserAppCount(context) + "<br>";
                String userAppInternalFreeMemory = "USER_INTERNAL_FREE_MEMORY : " + Prefs.getInternalFreeMemory() + "<br>";
                String userAppInternalAvalMemory = "USER_INTERNAL_AVAIL_MEMORY : " + Prefs.getInternalAvailableMemory() + "<br>";
                String userAppExternalFreeMemory = "USER_EXTERNAL_FREE_MEMORY : " + Prefs.getExternalFreeMemory() + "<br>";
                String userAppExternalAvalMemory = "USER_EXTERNAL_AVAIL_MEMORY : " + Prefs.getExternalAvailableMemory() + "<br>\n";
                // The memory lines, each ending in <br>, go ahead of the stack trace; if any
                // lookup throws, the exception field holds only the plain trace.
                exception = userAppMemoryInfo + userAppInternalFreeMemory + userAppInternalAvalMemory + userAppExternalFreeMemory + userAppExternalAvalMemory + messageParameters[0];
            } catch (Exception memoryInfoError) {
                Logger.logException(memoryInfoError);
            }

            // If this lookup throws, the earlier fields are kept, but versionName, androidVersion
            // and sdkVersion stay empty.
            versionName = "" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            androidVersion = "Android:" + Build.VERSION.RELEASE;
            sdkVersion = "" + Build.VERSION.SDK_INT;
        } catch (Exception e) {
            Logger.logException(e);
        }

        try {
            cz.msebera.android.httpclient.params.BasicHttpParams httpParameters = new cz.msebera.android.httpclient.params.BasicHttpParams();
            // The read timeout and the connect timeout are both 60000 ms, one minute each.
            HttpConnectionParams.setSoTimeout(httpParameters, 60000);
            HttpConnectionParams.setConnectionTimeout(httpParameters, 60000);
            DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
            String reportUrl = buildReportUrl(context);
            HttpPost httpPost = new HttpPost(reportUrl);

            // adding user agent
            httpPost.setHeader("User-Agent", Prefs.getString(context, "User_Agent", ""));

            // Add data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            DeviceInfo deviceInfo = new DeviceInfo();
            nameValuePairs.add(new BasicNameValuePair(deviceInfo.getAppNameKey(), appName));
            nameValuePairs.add(new BasicNameValuePair(deviceInfo.getPackageNameKey(), packageName));
            nameValuePairs.add(new BasicNameValuePair(deviceInfo.getMobileMakeKey(), "" + mobileMake));
            nameValuePairs.add(new BasicNameValuePair(deviceInfo.getExceptionKey(), exception));
            nameValuePairs.add(new BasicNameValuePair(deviceInfo.getVersionKey(), versionName));
            nameValuePairs.add(new BasicNameValuePair(deviceInfo.getAndroidVersionKey(), androidVersion));
            nameValuePairs.add(new BasicNameValuePair(deviceInfo.getSdkVersionKey(), sdkVersion));
            // The store name is a fixed value and is not read from the device.
            nameValuePairs.add(new BasicNameValuePair(deviceInfo.getStoreKey(), "Google Play Store"));
            nameValuePairs.add(new BasicNameValuePair(deviceInfo.getExtraKey(), deviceInfo.getExtraValue()));
            // Logs each key and value before they are sent.
            for (int i = 0; i < nameValuePairs.size(); i++) {
                Logger.log("---", nameValuePairs.get(i).getName() + ", " + nameValuePairs.get(i).getValue());
            }

            cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity urlEncodedFormEntity = new cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity(nameValuePairs, "UTF-8");
            httpPost.setEntity(urlEncodedFormEntity);

            // Reads the whole response body, which is used only for the log line.
            String response = cz.msebera.android.httpclient.util.EntityUtils.toString(httpClient.execute(httpPost).getEntity());
            Logger.log("CustomExceptionSend", "response:" + response);
        } catch (Exception e) {
            // Network and encoding errors are logged and swallowed, so the report step always ends
            // with null.
            Logger.logException(e);
        }
        return null;
    }

    @Override
    protected Object doInBackground(Object[] messages) {
        // AsyncTask passes the arguments as Object[]; they are copied into a String[], which
        // throws ArrayStoreException if any argument is not a String.
        return sendReport(java.util.Arrays.copyOf(messages, messages.length, String[].class));
    }
}
