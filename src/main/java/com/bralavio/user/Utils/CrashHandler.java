/*
 * Installs a lazily created singleton as the process-wide default uncaught-exception handler and
 * chains to whichever handler was the default when init ran. init must run early, and the Context
 * it keeps is used only to add the package name to the crash log line.
 */
package com.bralavio.user.Utils;

import android.content.Context;

import com.bralavio.user.Utils.log.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Default handler for uncaught exceptions: logs the stack trace (console and log file), then
 * hands the crash to the handler that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CrashHandler";
    private static CrashHandler instance;
    /**
     * The handler that init replaced; when none was set it stays null and the crash is only
     * logged.
     */
    private Thread.UncaughtExceptionHandler previous;
    private Context context;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Stops a second init from recording this handler as its own predecessor, which would
        // recurse forever on a crash.
        if (current != this) {
            previous = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter trace = new StringWriter();
        // The full trace, causes included, is collected into one string so it logs as a single
        // entry.
        ex.printStackTrace(new PrintWriter(trace));
        Logger.e(TAG, "crash in " + thread.getName() + " (" + (context == null ? "" : context.getPackageName())
                + "): " + trace);
        if (previous != null) {
            // Passing the crash on lets the earlier handler do its usual work; with none, nothing
            // here ends the process.
            previous.uncaughtException(thread, ex);
        }
    }
}
