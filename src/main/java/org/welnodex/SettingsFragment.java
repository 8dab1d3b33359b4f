/*
 * Shows the preference screen from welnodex_preferences and opens the privacy policy page in
 * WebViewActivity when the privacy preference is tapped.
 */
package org.welnodex;

import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

public class SettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.welnodex_preferences);

        // The key must match a preference in welnodex_preferences; otherwise findPreference returns
        // null and the next line throws.
        Preference preference = findPreference("welnodex_privacy");
        preference.setOnPreferenceClickListener(this);
    }

    /**
     * Only the privacy preference registers this listener, so the argument is not checked. The
     * title comes from resources, and returning true marks the click as handled.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        WebViewActivity.start(getActivity(),
                getString(R.string.welnodex_settings_push_privacy_title),
                "http://offers-provider.example/privacy.php",
                false);
        return true;
    }
}
