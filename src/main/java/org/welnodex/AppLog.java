package org.welnodex;

import android.util.Log;

/**
 * The library's log: every message goes to the system log under the caller's tag.
 */
class AppLog {

    static void log(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    static void log(String tag, Throwable throwable) {
        Log.w(tag, String.valueOf(throwable.getMessage()), throwable);
    }

    static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    static void error(String tag, Throwable throwable) {
        Log.e(tag, String.valueOf(throwable.getMessage()), throwable);
    }
}
