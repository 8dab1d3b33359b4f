/*
 * Process-wide holder of one private SharedPreferences file. init creates it, and getInstance
 * returns null until init has run, so every reader depends on init being called first.
 */
package eu.mirinix.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Holds the app's own preferences file (account, points, offers, ad settings).
 * MyApplication calls init once per process before anything reads it.
 */
public class PrefsManager {
    private static PrefsManager instance;

    private final SharedPreferences prefs;

    private PrefsManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("moneymaker_prefs", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // Calling init again replaces the instance.
        instance = new PrefsManager(context);
    }

    public static PrefsManager getInstance() {
        return instance;
    }

    public SharedPreferences getPrefs() {
        return prefs;
    }
}
