/*
 * A crash-manager listener that makes the HockeyApp SDK upload crash reports without asking the
 * user.
 */
package eu.mirinix.utils;

public class HockeyAppSetup extends net.hockeyapp.android.CrashManagerListener {
    @Override
    public boolean shouldAutoUploadCrashes() {
        return true;
    }
}
