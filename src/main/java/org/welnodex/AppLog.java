/*
 * Sends log messages to logcat and, once setDirectory has been called, appends them to a file in
 * that directory. Each public method picks a level and logs to logcat first. It then hands a
 * one-line text to write, which does nothing while no file is set. Throwables go to the file with
 * their full stack trace.
 */
package org.welnodex;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The library's log: every message goes to the system log under the caller's tag and, once the
 * library has been handed a context, to its log file, which DeviceLogsUploaderService uploads.
 */
class AppLog {
    /**
     * SimpleDateFormat is not thread-safe; here it is used only inside the synchronized write.
     */
    private static final SimpleDateFormat TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    private static File file;

    /** The log file goes in the directory whose text files the logs upload sends (the files directory). */
    static void setDirectory(File directory) {
        file = new File(directory, "welnodex_log.txt");
    }

    static void log(String tag, String message) {
        Log.i(tag, String.valueOf(message));
        write("I", tag, String.valueOf(message));
    }

    static void log(String tag, Throwable throwable) {
        Log.w(tag, String.valueOf(throwable.getMessage()), throwable);
        write("W", tag, Log.getStackTraceString(throwable));
    }

    static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
        write("D", tag, String.valueOf(message));
    }

    static void error(String tag, Throwable throwable) {
        Log.e(tag, String.valueOf(throwable.getMessage()), throwable);
        write("E", tag, Log.getStackTraceString(throwable));
    }

    private static synchronized void write(String level, String tag, String message) {
        if (file != null) {
            // The file is opened in append mode and closed after each line, so entries from
            // earlier runs stay and each line is flushed as it is written.
            try (FileWriter out = new FileWriter(file, true)) {
                out.write(TIME.format(new Date()) + " " + level + "/" + tag + ": " + message + "\n");
            } catch (IOException e) {
                Log.w("AppLog", "Cannot write " + file, e);
            }
        }
    }
}
