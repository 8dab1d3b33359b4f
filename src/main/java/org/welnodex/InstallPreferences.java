/*
 * Process-wide holder for the "rank_installs" SharedPreferences file that install and dialog state
 * share. The holder-class idiom creates the singleton lazily on first getInstance, and the prefs
 * object is fetched on the first getPreferences call.
 */
package org.welnodex;

import android.content.Context;
import android.content.SharedPreferences;

class InstallPreferences {

    public static InstallPreferences getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private SharedPreferences preferences;

    private void initPreferences(Context context) {
        preferences = context.getSharedPreferences("rank_installs", Context.MODE_PRIVATE);
    }

    private InstallPreferences() {
    }

    SharedPreferences getPreferences(Context context) {
        // Only the first non-null request uses its Context; later Contexts are ignored.
        if (preferences == null) {
            initPreferences(context);
        }

        return preferences;
    }

    private static class InstanceHolder {
        static final InstallPreferences INSTANCE = new InstallPreferences();
    }
}
