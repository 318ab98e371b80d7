/*
 * Thin static wrappers over android.util.Log: log and logDebug both write at debug level, logInfo
 * writes at info, and the two error methods write at error level with the stack trace.
 */
package com.sms.tarot.card.read.utils;

import android.content.Context;
import android.util.Log;

/**
 * The app's logging, written to android.util.Log.
 */
public class Logger {
    private static final String TAG = "TarotCardReading";

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logDebug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void logInfo(String tag, String message) {
        Log.i(tag, message);
    }

    /**
     * This uses the fixed app tag, and String.valueOf turns a null message into the text null, so
     * Log always receives a string.
     */
    public static void logException(Throwable e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }

    /**
     * Logs an error met while working for the given context (its class names the log tag).
     */
    public static void error(Context context, String message, Throwable e) {
        Log.e(context.getClass().getSimpleName(), message, e);
    }
}
