package com.sms.tarot.card.read.crash;

import android.app.Activity;

import com.sms.tarot.card.read.utils.Logger;
import com.sms.tarot.card.read.utils.Prefs;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * This Handler is called on FATAL crash in the app and sends exception to
 * server
 */
public class CrashHandler implements
        Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Activity activity;

    public CrashHandler(Activity activity) {
        // Stores whichever handler was the default at construction time, so this must be built
        // before it is installed as the default. Otherwise it would chain to itself.
        this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        this.activity = activity;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        final StringWriter result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        ex.printStackTrace(printWriter);
        String errorString = result.toString();
        printWriter.close();

        // The report is sent on another thread, and the default handler, which ends the process,
        // is called only once it is done.
        if (Prefs.isNetworkAvailable(activity)) {
            try {
                new ErrorReportTask(activity).execute(errorString).get();
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
        // Always passed on, so the usual crash handling still runs.
        defaultHandler.uncaughtException(thread, ex);
    }
}
