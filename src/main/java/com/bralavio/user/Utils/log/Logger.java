/*
 * Every public method calls write with one level: log, d and debug use DEBUG, i and info use INFO,
 * c uses VERBOSE, warn uses WARN, and e and error use ERROR. write prints to the console first.
 * While the static writeToFile flag is set, it then queues a timestamped line, so setWriteToFile
 * affects only later calls.
 */
package com.bralavio.user.Utils.log;

import android.util.Log;

import com.bralavio.user.Utils.DateUtils;

/**
 * Tagged logging for the whole app: each line goes to android.util.Log at its level and, through
 * LogExecutor and LogFileWriter, to the day's file under StoragePaths.logDir.
 */
public class Logger {
    /**
     * Shared by every caller on every thread. It starts true, so lines go to files until
     * setWriteToFile(false).
     */
    private static boolean writeToFile = true;

    public static void setWriteToFile(boolean write) {
        writeToFile = write;
    }

    private static void write(int level, String tag, String msg) {
        // A null message becomes "null" and a null tag becomes an empty tag, so Log.println always
        // gets non-null arguments. The file line uses the raw tag, so a null tag reads "null"
        // there.
        String text = msg == null ? "null" : msg;
        Log.println(level, tag == null ? "" : tag, text);
        if (writeToFile) {
            // The line has the form "<timestamp> I/Net: text" for an INFO call with tag "Net".
            String line = DateUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss.SSS")
                    + " " + levelName(level) + "/" + tag + ": " + text;
            try {
                // The file write runs on LogExecutor instead of the caller's thread. An exception
                // while queuing is swallowed.
                LogExecutor.execute(new LogFileWriter(line));
            } catch (Exception ignore) {
                // The console line above is already written.
            }
        }
    }

    private static String levelName(int level) {
        switch (level) {
            case Log.VERBOSE:
                return "V";
            case Log.DEBUG:
                return "D";
            case Log.INFO:
                return "I";
            case Log.WARN:
                return "W";
            // Any level not matched above, ASSERT included, is written as E.
            default:
                return "E";
        }
    }

    public static void log(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void d(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void debug(String tag, String msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void c(String tag, String msg) {
        write(Log.VERBOSE, tag, msg);
    }

    public static void i(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void info(String tag, String msg) {
        write(Log.INFO, tag, msg);
    }

    public static void warn(String tag, String msg) {
        write(Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        write(Log.ERROR, tag, msg);
    }

    public static void error(String tag, String msg) {
        write(Log.ERROR, tag, msg);
    }
}
