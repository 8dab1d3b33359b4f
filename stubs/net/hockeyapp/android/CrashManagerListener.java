// Stand-in for HockeyApp's crash listener: shouldAutoUploadCrashes() says whether crash reports go out without asking.
package net.hockeyapp.android;

public class CrashManagerListener {

    public boolean shouldAutoUploadCrashes() {
        return false;
    }
}
