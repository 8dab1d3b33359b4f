/*
 * Shows SettingsFragment as the whole screen by placing it in android.R.id.content.
 */
package org.welnodex;

import android.os.Bundle;

/**
 * The library's settings: holds SettingsFragment (welnodex_preferences).
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is only created on first creation, because on recreation the fragment
        // manager restores the fragment already shown.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }
}
