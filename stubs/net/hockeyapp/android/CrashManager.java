// Stand-in for HockeyApp's crash manager: no HockeyApp server here; it keeps the listener and sends no report.
package net.hockeyapp.android;

import android.content.Context;

public class CrashManager {
    private static c_2 listener;

    public static void register(Context context, c_2 crashListener) {
        listener = crashListener;
    }
}
