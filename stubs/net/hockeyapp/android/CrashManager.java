// Stand-in for HockeyApp's crash manager: no HockeyApp server here; it keeps the listener and sends no report.
package net.hockeyapp.android;

import android.content.Context;

public class CrashManager {
    private static CrashManagerListener listener;

    public static void register(Context context, CrashManagerListener crashListener) {
        listener = crashListener;
    }
}
